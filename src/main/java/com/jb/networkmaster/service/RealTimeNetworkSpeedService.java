/*
 * Runs a real-time speed notifier as a started service that is controlled by command intents.
 * Callers build an intent with buildCommandIntent and start the service with it. onStartCommand
 * reads the integer command and either starts the notifier or cancels its notification. The
 * notifier exists from onCreate until onDestroy, where it is stopped and released, so commands
 * only reach it between those two calls.
 */
package com.jb.networkmaster.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;

import unnamed.Logger;
import unnamed.RealtimeSpeedNotifier;

public class RealTimeNetworkSpeedService extends Service {

    private static final String TAG = "RealTimeNetworkSpeedService";

    private static final String EXTRA_KEY_CMD = "extra_key_command";
    private static final String EXTRA_KEY_EXTRA_BUNDLE = "extra_key_custom_extra";

    public static final int COMMAND_START = 1;
    public static final int COMMAND_STOP = 2;

    private RealtimeSpeedNotifier mSpeedMonitor;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log(TAG, "RealTimeNetworkSpeedService.onCreate");
        mSpeedMonitor = new RealtimeSpeedNotifier(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        Logger.log(TAG, "RealTimeNetworkSpeedService.onDestroy");

        if (mSpeedMonitor != null) {
            mSpeedMonitor.stop();
            mSpeedMonitor = null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // An intent without a command reads as 0, which matches neither case, so the intent is
            // ignored.
            int cmd = intent.getIntExtra(EXTRA_KEY_CMD, 0);

            switch (cmd) {
                case COMMAND_START:
                    mSpeedMonitor.start();
                    break;

                case COMMAND_STOP:
                    // Stopping only hides the notification; the notifier itself is stopped when
                    // the service is destroyed.
                    mSpeedMonitor.cancelNotification();
                    break;
            }
        }
        // START_STICKY has the system recreate the service after it is killed, possibly with a
        // null intent, which the check above skips.
        return START_STICKY;
    }

    public static Intent buildCommandIntent(Context context, int cmd, @Nullable Bundle extraBundle) {
        Intent intent = new Intent(context, RealTimeNetworkSpeedService.class);
        intent.putExtra(RealTimeNetworkSpeedService.EXTRA_KEY_CMD, cmd);

        if (extraBundle != null) {
            intent.putExtra(RealTimeNetworkSpeedService.EXTRA_KEY_EXTRA_BUNDLE, extraBundle);
        }

        return intent;
    }
}
