package io.wecloud.message;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import unnamed.PushMessage;

/**
 * Stand-in for the push SDK's ClientService, which is not available. Without a push server nothing
 * calls its callbacks; they are here for the app's subclass to override.
 */
public class ClientService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected void a(Context context, String value) {
    }

    protected void a(Context context, int code) {
    }

    protected void a() {
    }

    protected void b() {
    }

    public void a(Context context, long messageId, String title, String content, String extra,
                  int flag, String payload, int msgType) {
    }

    protected void a(PushMessage pushMessage) {
    }
}
