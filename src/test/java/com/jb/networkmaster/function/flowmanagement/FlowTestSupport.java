/*
 * Shared fixtures for the traffic tests, reached through static imports. UidCounters replaces the
 * TrafficStats per-uid methods with a static map that tests fill through setCounters; this takes
 * effect only in test classes that list it in @Config(shadows). The other helpers install packages
 * into the shadow PackageManager, set the active network, store a plan the way the form does, and
 * insert or look up day rows through TrafficDao. Because the map is static, reset must run before
 * each test that uses counters.
 */
package com.jb.networkmaster.function.flowmanagement;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import unnamed.DateFormatter;
import unnamed.PreferenceStore;
import unnamed.TrafficDao;
import unnamed.TrafficItem;

/** Shared set-up for the traffic tests: per-uid counters, packages, network, plan and rows. */
public final class FlowTestSupport {

    /**
     * Units are binary: 1MB is 1,048,576 bytes and 1GB is 1024MB, so the amounts shown as MB or GB
     * come out as whole numbers.
     */
    static final long MB = 1024L * 1024L;
    static final long GB = 1024L * MB;

    private FlowTestSupport() {
    }

    /** Per-uid byte counters; Robolectric's own TrafficStats shadow reports none. */
    @Implements(TrafficStats.class)
    public static class UidCounters {
        /**
         * Maps a uid to {received, sent} totals. It is shared by every test in the JVM and emptied
         * only by reset.
         */
        static final Map<Integer, long[]> COUNTERS = new HashMap<Integer, long[]>();

        @Implementation
        protected static long getUidRxBytes(int uid) {
            // A uid with no entry reports 0 bytes in both directions.
            long[] c = COUNTERS.get(uid);
            return c == null ? 0 : c[0];
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            long[] c = COUNTERS.get(uid);
            return c == null ? 0 : c[1];
        }
    }

    /**
     * Sets cumulative totals, as the real counters report them, not increments; the monitor books
     * the difference from its last reading.
     */
    static void setCounters(int uid, long rx, long tx) {
        UidCounters.COUNTERS.put(uid, new long[]{rx, tx});
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void reset() {
        UidCounters.COUNTERS.clear();
    }

    /** Installs a package; an app with an icon is listed on its own, one without is a system app. */
    static void install(String packageName, int uid, String label, boolean withIcon) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        info.applicationInfo.nonLocalizedLabel = label;
        // Icon 0 is how the reports tell a system app from one listed on its own.
        info.applicationInfo.icon = withIcon ? android.R.drawable.sym_def_app_icon : 0;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** type: ConnectivityManager.TYPE_MOBILE / TYPE_WIFI, or -1 for no network. */
    static void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type clears the active network; any other type becomes a connected
        // NetworkInfo of that type.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** A plan as the form stores it: prefs and Settings.System. */
    static void setPlan(long total, int startDay, long unrecorded) {
        // Writes the same keys to PreferenceStore and Settings.System, because code under test
        // reads from both.
        PreferenceStore prefs = PreferenceStore.getInstance(app());
        prefs.putBoolean("flow_set_up", true);
        prefs.putLong("month_total_traffic", total);
        prefs.putInt("record_start_day", startDay);
        prefs.putLong("unrecord_used_traffic", unrecorded);
        Settings.System.putLong(app().getContentResolver(), "month_total_traffic", total);
        Settings.System.putInt(app().getContentResolver(), "record_start_day", startDay);
        Settings.System.putLong(app().getContentResolver(), "unrecord_used_traffic", unrecorded);
    }

    /** Writes a day row as the monitor service does. */
    static void addRow(Date day, String packageName, String appName, long mobileRx, long mobileTx,
                       long wifiRx, long wifiTx) {
        TrafficItem item = new TrafficItem();
        item.packageName = packageName;
        item.appName = appName;
        // The row keeps only the formatted day, so rows given different times on the same day
        // share one date.
        item.date = DateFormatter.format(day);
        item.mobileRx = mobileRx;
        item.mobileTx = mobileTx;
        item.wifiRx = wifiRx;
        item.wifiTx = wifiTx;
        // Each call inserts a new row; a package can end up with several rows for one day, which
        // the reports add together.
        new TrafficDao(app()).insertItem(item);
    }

    static TrafficItem todayRow(String packageName) {
        // Returns the first of today's rows for the package, or null when it has none.
        for (TrafficItem item : new TrafficDao(app()).getItemsForDate(new Date())) {
            if (packageName.equals(item.packageName)) {
                return item;
            }
        }
        return null;
    }
}
