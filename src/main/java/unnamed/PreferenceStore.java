package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Simple wrapper of {@link SharedPreferences}
 */
public class PreferenceStore {
    /**
     * Shared by getInstance. The constructor is public too, and each instance keeps its own cache.
     */
    private static PreferenceStore instance;

    private Context context;
    /**
     * Holds every value read or written through this instance and never evicts. Cached getters do
     * not see later changes made outside this instance; the NoCache methods read the file
     * directly.
     */
    private HashMap<String, Object> cache = new HashMap<String, Object>();
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private String defaultValue = "";

    public PreferenceStore(Context context) {
        this.context = context;
        try {
            prefs = this.context.getSharedPreferences("default_cfg", Context.MODE_APPEND);
            editor = prefs.edit();
        } catch (Exception e) {
            prefs = null;
            editor = null;
            e.printStackTrace();
        }
    }

    public static PreferenceStore getInstance(Context context) {
        // The first context wins; later calls ignore theirs.
        if (instance == null) {
            instance = new PreferenceStore(context);
        }
        return instance;
    }

    /**
     * Retrieve a boolean value from the preferences.
     *
     * @param key      The name of the preference to retrieve.
     * @return Returns the preference value if it exists, or defValue. Throws ClassCastException if there is a preference with this name that is not a Boolean.
     */
    public boolean getBoolean(String key, boolean defValue) {
        boolean ret = defValue;
        if (cache.containsKey(key)) {
            // The cast follows the caller's type, so a key last written by putString and then read
            // with getBoolean throws ClassCastException.
            ret = (Boolean) cache.get(key);
        } else if (prefs != null) {
            ret = prefs.getBoolean(key, defValue);
            // The default is cached too when the key is absent. After a first getBoolean("k",
            // true), a later getBoolean("k", false) still returns true.
            cache.put(key, ret);
        }
        return ret;
    }

    /**
     * Retrieve an int value from the preferences.
     *
     * @param key      The name of the preference to retrieve.
     * @return Returns the preference value if it exists, or defValue. Throws ClassCastException if there is a preference with this name that is not a Int.
     */
    public int getInt(String key, int defValue) {
        int ret = defValue;
        if (cache.containsKey(key)) {
            ret = (Integer) cache.get(key);
        } else if (prefs != null) {
            ret = prefs.getInt(key, defValue);
            cache.put(key, ret);
        }
        return ret;
    }

    /**
     * Retrieve an int value directly from the shared preferences, bypassing the cache.
     *
     * @param key      The name of the preference to retrieve.
     * @return Returns the preference value if it exists, or defValue. Throws ClassCastException if there is a preference with this name that is not a Int.
     */
    public int getIntNoCache(String key, int defValue) {
        // Reads the file each time, so a value written by another instance is seen.
        int ret = defValue;
        if (prefs != null) {
            ret = prefs.getInt(key, defValue);
        }
        return ret;
    }

    /**
     * Retrieve a long value from the preferences.
     *
     * @param key      The name of the preference to retrieve.
     * @return Returns the preference value if it exists, or defValue. Throws ClassCastException if there is a preference with this name that is not a Long.
     */
    public long getLong(String key, long defValue) {
        long ret = defValue;
        if (cache.containsKey(key)) {
            ret = (Long) cache.get(key);
        } else if (prefs != null) {
            ret = prefs.getLong(key, defValue);
            cache.put(key, ret);
        }
        return ret;
    }

    /**
     * Retrieve a String value from the preferences.
     *
     * @param key      The name of the preference to retrieve.
     * @return Returns the preference value if it exists, or defValue. Throws ClassCastException if there is a preference with this name that is not a String.
     */
    public String getString(String key, String defValue) {
        String ret = defValue;
        if (cache.containsKey(key)) {
            ret = (String) cache.get(key);
        } else if (prefs != null) {
            ret = prefs.getString(key, defValue);
            // A null defValue for an absent key caches null, and later calls return null whatever
            // default they pass.
            cache.put(key, ret);
        }
        return ret;
    }


    /**
     * Set a boolean value in the preferences.
     *
     * @param key The name of the preference to modify.
     * @param val The new value for the preference.
     */
    public void putBoolean(String key, boolean val) {
        if (prefs != null && editor != null) {
            editor.putBoolean(key, val);
            // commit writes synchronously before returning. Its result is not checked, and the
            // cache is updated either way.
            editor.commit();
            cache.put(key, val);
        }
    }

    /**
     * Set a int value in the preferences.
     *
     * @param key The name of the preference to modify.
     * @param val The new value for the preference.
     */
    public void putInt(String key, int val) {
        if (prefs != null && editor != null) {
            editor.putInt(key, val);
            editor.commit();
            cache.put(key, val);
        }
    }

    /**
     * Set a long value in the preferences.
     *
     * @param key The name of the preference to modify.
     * @param val The new value for the preference.
     */
    public void putLong(String key, long val) {
        if (prefs != null && editor != null) {
            editor.putLong(key, val);
            editor.commit();
            cache.put(key, val);
        }
    }

    /**
     * Set a String value in the preferences.
     *
     * @param key The name of the preference to modify.
     * @param val The new value for the preference.
     */
    public void putString(String key, String val) {
        if (prefs != null && editor != null) {
            editor.putString(key, val);
            editor.commit();
            cache.put(key, val);
        }
    }

    /**
     * Checks whether the preferences contains a preference.
     *
     * @param key The name of the preference to check.
     * @return Returns true if the preference exists in the preferences, otherwise false.
     */
    public boolean contains(String key) {
        boolean ret = false;
        // Checks the file only, so a default cached by a getter does not make this true.
        if (prefs != null) {
            ret = prefs.contains(key);
        }
        return ret;
    }

    /**
     * Retrieve a long value directly from the shared preferences, bypassing the cache.
     *
     * @param key      The name of the preference to retrieve.
     * @return Returns the preference value if it exists, or defValue. Throws ClassCastException if there is a preference with this name that is not a Long.
     */
    public long getLongNoCache(String key, long defValue) {
        long ret = defValue;
        if (prefs != null) {
            ret = prefs.getLong(key, defValue);
        }
        return ret;
    }
}
