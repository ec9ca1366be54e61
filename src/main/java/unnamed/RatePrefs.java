/*
 * Keeps the rate-prompt state behind CleanContract.CleanView in PreferenceStore. It stores whether
 * the app was rated, whether the exit prompt and the popup were shown, the last rate time and the
 * appearance count, and it reads the first install time.
 */
package unnamed;

import com.jb.networkmaster.TheApplication;

public class RatePrefs implements CleanContract.CleanView {
    /**
     * Fetched once when the object is built, from the application context.
     */
    private PreferenceStore prefs = PreferenceStore.getInstance(TheApplication.getAppContext());

    @Override
    public boolean isRated() {
        return prefs.getBoolean("key_rate_success", false);
    }

    @Override
    public boolean isExitPrompted() {
        return prefs.getBoolean("key_rate_stimeexit", false);
    }

    @Override
    public void setExitPrompted(boolean val) {
        prefs.putBoolean("key_rate_stimeexit", val);
    }

    @Override
    public void markRated() {
        prefs.putBoolean("key_rate_success", true);
    }

    @Override
    public long getFirstInstallTime() {
        // There is no setter here. A missing key reads as the current time, so an unstored install
        // time looks as if the app were just installed.
        return prefs.getLong("key_first_install_time", System.currentTimeMillis());
    }

    @Override
    public long getLastRateTime() {
        // A missing key returns now, so the time since the last rating reads as zero.
        return prefs.getLong("key_rate_last", System.currentTimeMillis());
    }

    @Override
    public void setLastRateTime(long time) {
        prefs.putLong("key_rate_last", time);
    }

    @Override
    public boolean isPopShown() {
        return prefs.getBoolean("key_rate_ispop", false);
    }

    @Override
    public void markPopShown() {
        prefs.putBoolean("key_rate_ispop", true);
    }

    @Override
    public int getAppearTimes() {
        // A count that was never stored reads as 0.
        return prefs.getInt("key_rate_appeartimes", 0);
    }

    @Override
    public void setAppearTimes(int times) {
        prefs.putInt("key_rate_appeartimes", times);
    }
}
