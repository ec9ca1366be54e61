package com.sytadex.go.feedback.crash;

/**
 * Stand-in for the feedback SDK's crash configuration, which is not available. It keeps the folder
 * that crash reports are written to; the app sets it (ending in a separator) when it installs its
 * crash handler.
 */
public class CrashConfig {
    private static CrashConfig instance;

    public String reportDir;

    public static synchronized CrashConfig getInstance() {
        if (instance == null) {
            instance = new CrashConfig();
        }
        return instance;
    }
}
