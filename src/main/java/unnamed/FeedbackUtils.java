/*
 * Appends a version line and the device model and Android release to user text, giving the body of
 * a feedback mail.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Builds the body of the feedback mail: the user's text followed by the app and device lines that
 * help to answer it.
 */
public class FeedbackUtils {

    public static String format(Context ctx, String text) {
        StringBuilder sb = new StringBuilder();
        sb.append(text);
        sb.append("\n\n");
        // These stay null and 0 when the app's own package cannot be found, which gives the line
        // "Version=null (0)".
        String versionName = null;
        int versionCode = 0;
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            versionName = pi.versionName;
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The version code goes in parentheses after the name, for example "Version=1.2 (12)".
        sb.append("Version=").append(versionName).append(" (").append(versionCode).append(")");
        sb.append("\nPhoneModel=").append(Build.MODEL);
        sb.append("\nAndroidVersion=").append(Build.VERSION.RELEASE);
        return sb.toString();
    }
}
