/*
 * Reads the current process's memory figures through ActivityManager so they can be added to crash
 * reports.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Process;

/**
 * Reads this process's memory figures for crash reports.
 */
public class MemoryInfoReader {

    private final Context context;

    public MemoryInfoReader(Context context) {
        this.context = context;
    }

    /**
     * @return this process's memory info, or null when it cannot be read
     */
    public Debug.MemoryInfo getMemoryInfo() {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only this process's id is asked for, so the result holds at most one entry.
            Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(new int[]{Process.myPid()});
            if (infos != null && infos.length > 0) {
                return infos[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
