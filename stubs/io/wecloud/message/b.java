package io.wecloud.message;

import android.content.Context;

/**
 * Stand-in for the push SDK's entry point (io.wecloud.message.b), which is not available. It
 * connects to no push server; it keeps the context it was started with.
 */
public class b {
    public static Context context;

    public static void a(Context ctx) {
        context = ctx;
    }
}
