/*
 * Empty service: onBind returns null, so no client can bind to it and it only ever runs by being
 * started.
 */
package com.jb.networkmaster.function.daemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The daemon's assistant service in the ":assistant" process, paired with AssistantReceiver in
 * TheApplication's daemon config. Being started is its whole job: it keeps that process alive.
 */
public class AssistantService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
