/*
 * Mediates between the fail-page view and data contracts. attach stores both and has the view look
 * up its widgets. refresh copies the data into the view and registers this object as the button's
 * click listener, and release drops both references. forwardActivityResult, getIssueTypes and
 * onClick use the stored references without null checks, so they rely on a successful attach and
 * must not run after release.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.jb.networkmaster.R;

import java.util.List;

public class ScanFailPresenter implements View.OnClickListener {
    private ScanResultContracts.FailView view;
    private ScanResultContracts.FailData model;

    /**
     * Both are kept, and the views looked up, only when neither is null. Otherwise it returns false
     * and leaves earlier state unchanged.
     */
    public boolean attach(ScanResultContracts.FailView scanView, ScanResultContracts.FailData data) {
        boolean loaded = false;
        if (scanView != null && data != null) {
            view = scanView;
            model = data;
            view.initViews();
            loaded = true;
        }
        return loaded;
    }

    public boolean refresh() {
        boolean refreshed = false;
        if (this.view != null && this.model != null) {
            this.view.setChooseListener(this);
            // The name is passed only when connected, else an empty string. The view then blanks
            // it whenever a speed was measured, so the name shows only when connected and no speed
            // was measured.
            this.view.setWifiInfo(this.model.isWifiConnected() ? this.model.getWifiName() : "", this.model.hasMeasuredSpeed());
            this.view.setChooseButtonText(this.model.getButtonText());
            this.view.showErrorItems(this.model.getResultItems());
            refreshed = true;
        }
        return refreshed;
    }

    public void forwardActivityResult(int requestCode, int resultCode, Intent intent) {
        this.view.handleActivityResult(requestCode, resultCode, intent);
    }

    public void release() {
        if (this.view != null) this.view = null;
        if (this.model != null) this.model = null;
    }

    public List getIssueTypes() {
        return this.model.getIssueTypes();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_choose_other_WiFi:
                // This uses the same flag as the button label: connected opens the Wi-Fi picker,
                // not connected opens data roaming settings.
                if (this.model.isWifiConnected()) {
                    this.view.openWifiSettings();
                } else {
                    this.view.openDataRoamingSettings();
                }

                break;
        }
        // The choice is reported on every click, after the switch.
        this.model.reportChoice();
    }
}
