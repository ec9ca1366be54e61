/*
 * Base activity that owns at most one broadcast receiver and unregisters it in onDestroy, before
 * the platform's own teardown runs.
 */
package com.jb.networkmaster;

import android.content.BroadcastReceiver;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's pages. A page may keep one broadcast receiver in {@link #receiver};
 * it is unregistered when the page is destroyed.
 */
public class BaseActivity extends AppCompatActivity {

    protected BroadcastReceiver receiver;

    /**
     * Clearing the field after unregistering makes a later call do nothing, so a page can release
     * early and onDestroy will not unregister twice.
     */
    protected void releaseReceiver() {
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        releaseReceiver();
        super.onDestroy();
    }
}
