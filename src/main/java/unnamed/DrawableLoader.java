/*
 * Loads drawables and colours and builds notifications, picking the right API call for the running
 * Android version.
 */
package unnamed;

import android.app.Notification;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;

/**
 * Resource loading that works on every API level.
 */
public class DrawableLoader {

    public static Drawable load(Context context, int resId) {
        // ContextCompat chooses the theme-aware call on newer API levels and the older Resources
        // call otherwise.
        return ContextCompat.getDrawable(context, resId);
    }

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    @SuppressWarnings("deprecation")
    public static Notification buildNotification(Notification.Builder builder) {
        // build() exists from API 16, and older versions only have the deprecated
        // getNotification().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return builder.build();
        }
        return builder.getNotification();
    }
}
