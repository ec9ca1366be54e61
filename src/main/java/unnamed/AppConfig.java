/*
 * Holds static flags computed once from the platform version when the class loads, plus a
 * per-install user id kept in PreferenceStore.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import java.util.UUID;

/**
 * App-wide switches that depend on the platform version, and the stable user id.
 */
public class AppConfig {

    /** Running processes are listed from /proc (getRunningAppProcesses is limited from 21 on). */
    public static boolean useProcessList = Build.VERSION.SDK_INT >= 21;
    /** PackageStats reports externalCacheSize and getPackageSizeInfo is public (API 11+). */
    public static final boolean HAS_EXTERNAL_CACHE_STATS = Build.VERSION.SDK_INT >= 11;
    /** Caches are cleaned by deleting the Android/data/<pkg>/cache directories (API 23+). */
    public static final boolean CLEAN_CACHE_DIRS_DIRECTLY = Build.VERSION.SDK_INT >= 23;

    private static final String KEY_USER_ID = "key_user_id";

    /**
     * @return an id made once per install and kept in the app's preferences (PreferenceStore)
     */
    public static synchronized String getUserId(Context context) {
        // The method is synchronized on the class, so two callers cannot both see null and store
        // different ids.
        PreferenceStore prefs = PreferenceStore.getInstance(context);
        String id = prefs.getString(KEY_USER_ID, null);
        // The first call creates a random UUID and stores it; every later call reads the stored
        // value back.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.putString(KEY_USER_ID, id);
        }
        return id;
    }
}
