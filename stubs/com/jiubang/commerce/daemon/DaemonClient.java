package com.jiubang.commerce.daemon;

import android.app.Service;

/**
 * Stand-in for the keep-alive daemon SDK's DaemonClient, which is not available. It starts nothing;
 * it keeps the last service and assist service class it was given.
 */
public class DaemonClient {
    private static DaemonClient instance;

    public Service service;
    public Class<?> assistServiceClass;

    public static synchronized DaemonClient getInstance() {
        if (instance == null) {
            instance = new DaemonClient();
        }
        return instance;
    }

    public void registerAssistService(Service service, Class<?> assistServiceClass) {
        this.service = service;
        this.assistServiceClass = assistServiceClass;
    }
}
