/*
 * Binds the fail-page widgets and launches system settings screens from the held activity. The
 * setters fill the info text, button label and error list. The two open methods start either the
 * Wi-Fi network picker or the data roaming settings. When the picker returns, handleActivityResult
 * may open the main screen and finish the current activity, depending on the request code and
 * result.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.networkmaster.R;
import com.jb.networkmaster.homepage.MainActivity;

import java.util.List;

/**
 * Binds the fail page. initViews looks up the views, so it must run before any setter.
 */
public class ScanFailView implements ScanResultContracts.FailView {
    private Activity activity;
    private View rootView;
    private ListView errorList;
    private Button chooseButton;
    private TextView infoText;

    public ScanFailView(Activity act, View view) {
        activity = act;
        rootView = view;
    }

    @Override
    public void initViews() {
        errorList = (ListView) ViewFinder.find(rootView, R.id.lv_error_info);
        chooseButton = (Button) ViewFinder.find(rootView, R.id.btn_choose_other_WiFi);
        infoText = (TextView) ViewFinder.find(rootView, R.id.tv_wifi_info);
    }

    @Override
    public void setChooseListener(View.OnClickListener listener) {
        chooseButton.setOnClickListener(listener);
    }

    @Override
    public void setWifiInfo(String name, boolean hasMeasuredSpeed) {
        // A measured speed hides the name: true gives empty text, false shows the name as given.
        infoText.setText(hasMeasuredSpeed ? "" : name);
    }

    @Override
    public void setChooseButtonText(String title) {
        chooseButton.setText(title);
    }

    @Override
    public void showErrorItems(List<String> items) {
        // Dividers are removed by nulling the drawable and also zeroing the height. A new adapter
        // is built on each call, replacing the old one.
        errorList.setDivider(null);
        errorList.setDividerHeight(0);
        errorList.setAdapter(new ScanErrorAdapter(items));
    }

    @Override
    public void openWifiSettings() {
        // 进入Wi-Fi设置
        WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        // If the Wi-Fi service is unavailable, nothing is launched.
        if (wifiManager != null) {
            boolean isWifiEnabled = wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
            // Enabled Wi-Fi opens the picker with request code 1 and extras named for showing the
            // button bar and moving on after connecting. Any other Wi-Fi state opens the bare
            // picker with request code 2.
            if (isWifiEnabled) {
                Intent intent = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
                intent.putExtra("extra_prefs_show_button_bar", true);
                intent.putExtra("wifi_enable_next_on_connect", true);
                // 选择网络成功返回后跳回App首页
                activity.startActivityForResult(intent, 1);
            } else {
                Intent intent = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
                activity.startActivityForResult(intent, 2);
            }
        }
    }

    @Override
    public void openDataRoamingSettings() {
        Intent intent = new Intent("android.settings.DATA_ROAMING_SETTINGS");
        activity.startActivity(intent);
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 1 leaves for the main screen only on RESULT_OK, so cancelling the picker
        // keeps this page open.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // 用户选择了其他Wi-Fi,回到App首页
                activity.startActivity(new Intent(activity, MainActivity.class));
                // Finishing removes this page, so going back does not return to it.
                activity.finish();
            }
        }
        if (requestCode == 2) {
            // Wi-Fi未开启时的选择页返回，无论结果都跳回App首页
            activity.startActivity(new Intent(activity, MainActivity.class));
            activity.finish();
        }
    }

}
