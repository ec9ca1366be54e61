/*
 * Sets an activity's status bar color on API 21 and later. On older versions, or when the
 * requested color is pure white, nothing happens and the bar keeps its current color.
 */
package com.jb.networkmaster.function.flowmanagement.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;

public class StatusBarUtils {

    private static final int scrimColor = Color.parseColor("#20000000");

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (color != Color.WHITE) {
                activity.getWindow().setStatusBarColor(color);
            }
        }
    }
}
