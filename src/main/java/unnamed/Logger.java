/*
 * Static logging front end. Every level method goes through write(), which does nothing unless
 * enabled is set. When it is set, write() prints to Logcat and passes the same line to
 * LogManager's file.
 */
package unnamed;

import android.util.Log;

/**
 * Static logging facade. Writes to android.util.Log (and to LogManager's file) while enabled;
 * off by default.
 */
public class Logger {

    private static final String DEFAULT_TAG = "networkmaster";

    /**
     * Public so it can be switched at run time. While it is false, no message is formatted or
     * written.
     */
    public static boolean enabled = false;

    public static void d(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void debug(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void info(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void warn(String tag, String msg) {
        write(Log.WARN, tag, msg);
    }

    public static void verbose(String tag, String msg) {
        write(Log.VERBOSE, tag, msg);
    }

    public static void log(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    private static void write(int priority, String tag, String msg) {
        if (!enabled) {
            return;
        }
        // A null message becomes "null", and a null tag falls back to DEFAULT_TAG for Logcat only.
        // LogManager receives the tag as it was passed.
        String text = msg == null ? "null" : msg;
        Log.println(priority, tag == null ? DEFAULT_TAG : tag, text);
        LogManager.getInstance().write(tag, text);
    }
}
