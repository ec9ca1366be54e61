/*
 * Decides from stored preferences whether a new update check is due and whether the update prompt
 * should show. isCheckNeeded and checkUpdate share update_check_time. isNoticeNeeded compares the
 * stored version code with the installed one, then applies the forced, cancel and later flags in
 * that order.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import com.jb.networkmaster.TheApplication;

/**
 * Update state kept in the preferences. The newest version code ("update_version_code"), its
 * detail text ("update_version_detail"), the way ("update_way", 1 = forced) and the store URL
 * ("update_gp_url") are what an update server would have stored; the app names no such server, so
 * checkUpdate only records when it ran.
 */
public class UpdateChecker {

    /**
     * 86400000 ms is 24 hours.
     */
    private static final long CHECK_INTERVAL = 86400000L;
    /**
     * After "later" the prompt waits this long before it shows again.
     */
    private static final long LATER_INTERVAL = 86400000L;

    public static boolean isCheckNeeded() {
        long lastCheck = prefs().getLong("update_check_time", 0L);
        // With no stored time, lastCheck is 0, so the first call returns true.
        return System.currentTimeMillis() - lastCheck >= CHECK_INTERVAL;
    }

    public void checkUpdate() {
        prefs().putLong("update_check_time", System.currentTimeMillis());
    }

    /**
     * A newer version than the running one is known, and the user has neither cancelled nor put
     * the prompt off within the last day. The forced way always asks.
     */
    public static boolean isNoticeNeeded() {
        PreferenceStore prefs = prefs();
        // The default 0 means no known version, which is never newer. getRunningVersionCode
        // returns 0 when it fails, and then any stored code above 0 counts as newer.
        if (prefs.getInt("update_version_code", 0) <= getRunningVersionCode()) {
            return false;
        }
        // The forced check comes before cancel and later, so those flags cannot hide a forced
        // update; the default way 2 is not forced.
        if (prefs.getInt("update_way", 2) == 1) {
            return true;
        }
        if (prefs.getBoolean("update_version_cancel", false)) {
            return false;
        }
        // Example: later pressed at time T gives false at T + 23 h and true again from T + 24 h.
        return !prefs.getBoolean("update_version_later", false)
                || System.currentTimeMillis() - prefs.getLong("update_version_later_time", 0L) >= LATER_INTERVAL;
    }

    private static int getRunningVersionCode() {
        Context context = TheApplication.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private static PreferenceStore prefs() {
        return PreferenceStore.getInstance(TheApplication.getAppContext());
    }
}
