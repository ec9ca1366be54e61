/*
 * Declares the two package-private interfaces the fail page is split into. FailData supplies
 * texts, flags and issue codes, and FailView receives them and launches settings screens.
 * ScanFailPresenter is the shown code that calls across them.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import java.util.List;

public class ScanResultContracts {
    // 数据类
    interface FailData {
        List<String> getResultItems();
        String getButtonText();
        /**
         * Raw list type; FailResultData fills it with Integer codes, one per result item.
         */
        List getIssueTypes();
        boolean isWifiConnected();
        String getWifiName();
        boolean hasMeasuredSpeed();
        void reportChoice();
    }

    // 界面类
    interface FailView {
        /**
         * Must run before the other view methods, which use the widgets it looks up.
         */
        void initViews();
        void setChooseListener(View.OnClickListener listener);
        /**
         * ScanFailPresenter passes hasMeasuredSpeed() as the second argument.
         */
        void setWifiInfo(String wifiName, boolean hasMeasuredSpeed);
        void setChooseButtonText(String title);
        void showErrorItems(List<String> items);
        void handleActivityResult(int requestCode, int resultCode, Intent intent);
        void openWifiSettings();
        void openDataRoamingSettings();
    }
}
