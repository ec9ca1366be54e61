/*
 * Displays the outcome of a Wi-Fi check stored in a WiFiScanResultBean. The bean arrives under the
 * "result" key of the "WiFiState" bundle extra; if either is missing, a default failed bean is
 * used instead. The bean's success flag picks the theme, the action bar colour and which result
 * fragment fills the container, and each fragment receives the same bundle as arguments. Leaving
 * through the on-screen back icon or the hardware back key uploads an exit event whose operation
 * name also depends on success. Activity results are forwarded to whichever fragment occupies the
 * container.
 */
package com.jb.networkmaster.function.wifiscanresult;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jb.networkmaster.BaseActivity;
import com.jb.networkmaster.R;

import unnamed.BoostStateManager;
import unnamed.FailResultFragment;
import unnamed.StatEvent;
import unnamed.StatisticsReporter;
import unnamed.SuccessResultFragment;
import unnamed.ViewFinder;

public class WiFiScanResultActivity extends BaseActivity {

    private ImageView mBackView;
    private LinearLayout mActionBar;
    private WiFiScanResultBean mWiFiScanResultBean;
    private Bundle mResultBundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Becomes true when the intent has no "WiFiState" bundle or that bundle holds no "result"
        // parcelable.
        boolean errorBundle = false;
        Intent intent = getIntent();
        mResultBundle = intent.getBundleExtra("WiFiState");
        if (mResultBundle != null) {
            mWiFiScanResultBean =
                    mResultBundle.getParcelable("result");
            if (mWiFiScanResultBean == null) {
                errorBundle = true;
            }
        } else {
            errorBundle = true;
        }

        if (errorBundle) {
            mWiFiScanResultBean = createDefaultBean();
            // A fresh bundle is built so the fragments still find a bean under "result" in their
            // arguments when the intent supplied none.
            mResultBundle = new Bundle();
            mResultBundle.putParcelable(
                    "result", mWiFiScanResultBean);
        }
        // The theme must be set before super.onCreate and setContentView so that the inflated
        // layout picks it up.
        setTheme(mWiFiScanResultBean.getSuccess() ? R.style.AppTheme_NoActionBar :
                R.style.AppTheme_NoActionBar_yellow);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_scan_result);

        // Must run before setBackClickListener and the show methods, which dereference mBackView
        // and mActionBar.
        initViews();

        setBackClickListener();
        boolean succeed = mWiFiScanResultBean.getSuccess();
        if (succeed) {
            showSuccessView();
        } else {
            showFailedView();
        }
    }

    private void showSuccessView() {
        mActionBar.setBackgroundColor(getResources().getColor(R.color.wifi_scan_success_bg));
        SuccessResultFragment successResultFragment = new SuccessResultFragment();
        successResultFragment.setArguments(mResultBundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fl_scan_result, successResultFragment);
        // This flag is set only on the success path and before the transaction is committed; the
        // fail path leaves it untouched.
        BoostStateManager.setScanSucceeded(true);
        fragmentTransaction.commit();
    }

    private void showFailedView() {
        mActionBar.setBackgroundColor(getResources().getColor(R.color.wifi_scan_failed_bg));

        FailResultFragment failResultFragment = new FailResultFragment();
        failResultFragment.setArguments(mResultBundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fl_scan_result, failResultFragment);
        fragmentTransaction.commit();
    }

    private void initViews() {
        mBackView = (ImageView) ViewFinder.findView(this, R.id.ib_back);
        mActionBar = (LinearLayout) ViewFinder.findView(this, R.id.ll_scan_result_actionBar);
    }

    /**
     * set back click listener
     */
    private void setBackClickListener() {
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Success is read when the click happens, and this icon's exits are tagged "1" so
                // they can be told apart from the hardware back key's "2".
                if (mWiFiScanResultBean.getSuccess()) {
                    reportResultExit("1");
                } else {
                    reportFaultExit("1");
                }
                WiFiScanResultActivity.this.finish();
            }
        });
    }

    private void reportResultExit(String entrance) {
        StatEvent event = StatEvent.create();
        event.operation = "detect_result_exit";
        event.entrance = entrance;
        StatisticsReporter.upload(event);
    }

    private void reportFaultExit(String entrance) {
        StatEvent event = StatEvent.create();
        event.operation = "detect_fault_exit";
        event.entrance = entrance;
        StatisticsReporter.upload(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is reported. The call still falls through to super, so the default
        // back handling runs after the event is uploaded.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWiFiScanResultBean.getSuccess()) {
                reportResultExit("2");
            } else {
                reportFaultExit("2");
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fail page starts the Wi-Fi picker from this activity, so its result is handed on here.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_scan_result);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * With success false the default bean always leads to the fail view. It is marked connected
     * but not detected, with speed 0.
     */
    public WiFiScanResultBean createDefaultBean() {
        WiFiScanResultBean wiFiScanResultBean = new WiFiScanResultBean();
        wiFiScanResultBean.setConnected(true);
        wiFiScanResultBean.setSuccess(false);
        wiFiScanResultBean.setSpeed(0);
        wiFiScanResultBean.setDetected(false);
        wiFiScanResultBean.setFailed(false);
        return wiFiScanResultBean;
    }
}
