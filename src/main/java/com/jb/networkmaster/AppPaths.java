/*
 * Builds the app's storage paths once, at class load: a "networkmaster" folder under external
 * storage, and a "log" subfolder whose path ends in a slash.
 */
package com.jb.networkmaster;

import android.os.Environment;

import java.io.File;

public class AppPaths {
    public static final String externalStorageDir = Environment.getExternalStorageDirectory().getPath();
    public static final String appDir;
    /**
     * Log directory
     */
    public static final String logDir;

    static {
        appDir = externalStorageDir + File.separator + "networkmaster";
        logDir = appDir + "/log/";
    }
}
