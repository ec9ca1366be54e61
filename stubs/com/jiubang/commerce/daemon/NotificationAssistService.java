package com.jiubang.commerce.daemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the keep-alive daemon SDK's NotificationAssistService, which is not available: a
 * plain service that does nothing and cannot be bound.
 */
public class NotificationAssistService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
