/*
 * Does no work: onReceive returns at once for every broadcast, using neither the context nor the
 * intent.
 */
package com.jb.networkmaster.function.daemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DaemonReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts are received but ignored.
    }
}
