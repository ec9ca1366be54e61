package com.jiubang.commerce.daemon;

import android.content.Context;

/**
 * Stand-in for the keep-alive daemon SDK's entry point (com.jiubang.commerce.daemon.a), which is not
 * available. It starts no daemon process; it only keeps what the app hands it, so the app runs.
 */
public class a {
    private static a instance;

    /** The configuration given by a(b). */
    public b config;
    /** The base context given by a(Context). */
    public Context context;
    /** Set by b(), the call that precedes the configuration. */
    public boolean prepared;

    public static synchronized a a() {
        if (instance == null) {
            instance = new a();
        }
        return instance;
    }

    public void b() {
        prepared = true;
    }

    public void a(b config) {
        this.config = config;
    }

    public void a(Context base) {
        this.context = base;
    }
}
