/*
 * Shows the About screen with the app name and a formatted version name, and opens the privacy
 * page when its text is tapped. onCreate sets the layout, then binds the back button and the title
 * so both close the screen, then fills in the text. The activity itself is the click listener only
 * for the privacy view. Taps on that view pass through a throttle that drops repeats closer than
 * 300 ms.
 */
package com.jb.networkmaster.function.menu;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jb.networkmaster.BaseActivity;
import com.jb.networkmaster.R;
import com.jb.networkmaster.function.privacy.PrivacyHelper;

import unnamed.AppInfoUtils;
import unnamed.ViewFinder;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    /**
     * One throttle per activity, so the time of the last accepted tap carries over from one
     * privacy tap to the next.
     */
    private final ClickThrottle clickThrottle = new ClickThrottle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        bindBackListeners();
        initInfo();
    }

    private void bindBackListeners() {
        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.tv_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initInfo() {
        ((TextView) findViewById(R.id.tv_app_name)).setText(AppInfoUtils.getAppName(this, getPackageName()));
        ((TextView) findViewById(R.id.tv_app_version)).setText(String.format(getString(R.string.about_app_version), AppInfoUtils.getVersionName(this)));
        ViewFinder.findView(this, R.id.tv_privacy).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_privacy:
                if (clickThrottle.isRapidClick()) {
                    return;
                }
                PrivacyHelper.openAboutPage(this);
                break;
            default:
                break;
        }
    }

    private class ClickThrottle {

        private long lastClickTime;

        public boolean isRapidClick() {
            final long currentMs = System.currentTimeMillis();
            final long durationMs = currentMs - lastClickTime;
            // lastClickTime starts at 0, so the first tap gives a huge duration and is accepted.
            // With taps at 1000 and 1200 ms, the second has duration 200 and is dropped. A zero or
            // negative gap, as when the clock moves back, counts as accepted.
            final boolean isRapid = durationMs < 300 && durationMs > 0;
            // Only accepted taps move the reference time. After taps at 1000 and 1200 ms, a tap at
            // 1350 ms is measured from 1000, giving 350, and goes through.
            if (!isRapid) {
                lastClickTime = currentMs;
            }
            return isRapid;
        }
    }
}
