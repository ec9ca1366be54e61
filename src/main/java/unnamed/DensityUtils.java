/*
 * Converts dp to pixels using the display density.
 */
package unnamed;

import android.content.Context;

/**
 * dp to px conversion.
 */
public class DensityUtils {

    public static int dp2px(float dp, Context context) {
        final float density = context.getResources().getDisplayMetrics().density;
        // Rounds half away from zero. For example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dp * density + (dp >= 0 ? 0.5f : -0.5f));
    }
}
