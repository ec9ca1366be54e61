/*
 * Static helpers for the current process name, installed apps, version and labels, one shared
 * toast, and view intents for the store page and for URLs. Package manager failures become empty
 * lists, the package name or an empty string instead of exceptions. Intents started from a context
 * that is not an activity get FLAG_ACTIVITY_NEW_TASK, which the platform requires outside an
 * activity.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;
import android.widget.Toast;

import com.jb.networkmaster.TheApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * App, package and process helpers.
 */
public class AppInfoUtils {

    private static final String STORE_URL = "market://details?id=com.jb.networkmaster";
    private static final String STORE_PACKAGE = "com.android.vending";

    /**
     * The toast currently shown; showToast replaces it and cancelToast clears it.
     */
    private static Toast sToast;

    /**
     * @return the name of the current process, or null if it is not listed
     */
    public static String getProcessName(Context context) {
        // Finds this process by matching its pid against the system's list of running app
        // processes.
        int pid = Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == pid) {
                return process.processName;
            }
        }
        return null;
    }

    public static boolean isNetworkAvailable(Context context) {
        // Both network checks delegate to DeviceUtils.hasNetwork and give the same answer.
        return DeviceUtils.hasNetwork(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return DeviceUtils.hasNetwork(context);
    }

    public static void showToast(Context context, int resId) {
        // Cancelling the previous toast first makes a new message replace it at once instead of
        // queueing behind it.
        if (sToast != null) {
            sToast.cancel();
        }
        // The application context keeps the stored toast from holding on to an activity.
        sToast = Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT);
        sToast.show();
    }

    /**
     * Cancels a toast still showing when a page goes away.
     */
    public static void cancelToast(Activity activity) {
        if (sToast != null) {
            sToast.cancel();
            sToast = null;
        }
    }

    /**
     * Opens this app's store page.
     *
     * @return whether the store page was started
     */
    public static boolean openStorePage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_URL));
        // Because the intent is limited to the store package, startActivity throws
        // ActivityNotFoundException when that app is missing, and the method returns false.
        intent.setPackage(STORE_PACKAGE);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static List<PackageInfo> getInstalledPackages(Context context) {
        try {
            // Any runtime failure of the package manager gives an empty list, so callers can
            // iterate the result without a null check.
            return context.getPackageManager().getInstalledPackages(0);
        } catch (RuntimeException e) {
            return new ArrayList<PackageInfo>();
        }
    }

    public static List<ApplicationInfo> getInstalledApps(Context context) {
        try {
            return context.getPackageManager().getInstalledApplications(0);
        } catch (RuntimeException e) {
            return new ArrayList<ApplicationInfo>();
        }
    }

    /**
     * @return the app's label, or the package name when it is not installed
     */
    public static String getAppName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            // String.valueOf turns the CharSequence label into a String.
            return String.valueOf(pm.getApplicationLabel(info));
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Gives an empty string when the app's own package cannot be found.
            return "";
        }
    }

    public static String getString(int resId) {
        // Uses the application context, so it works without an activity or a context argument.
        return TheApplication.getAppContext().getString(resId);
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // A URL that no app can open is only printed; the caller gets no signal.
            e.printStackTrace();
        }
    }
}
