/*
 * Detects MIUI by reading one Android system property through reflection, and caches the answer
 * for the life of the process.
 */
package unnamed;

import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Tells whether the device runs MIUI, whose notification shade wants its own icon.
 */
public class MiuiDeviceChecker {

    private static Boolean miui;

    /**
     * MIUI sets the system property ro.miui.ui.version.name.
     */
    public static synchronized boolean isMiui() {
        // Null only before the first call; synchronized keeps two threads from both reading the
        // property, so it is read at most once.
        if (miui == null) {
            miui = !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
        }
        return miui;
    }

    private static String getSystemProperty(String key) {
        try {
            // SystemProperties is hidden API, so it is reached by name. Any failure, from a
            // missing class to a denied call, yields null, and isMiui treats null as not MIUI.
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
