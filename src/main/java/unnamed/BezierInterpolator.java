/*
 * Wraps the support library's PathInterpolatorCompat, built once from the four control values, and
 * passes every input straight to it.
 */
package unnamed;

import android.support.v4.view.animation.PathInterpolatorCompat;
import android.view.animation.Interpolator;

/**
 * Cubic bezier easing through (0,0), (x1,y1), (x2,y2), (1,1), as in CSS cubic-bezier().
 * Usable for view animations and for animators.
 */
public class BezierInterpolator implements Interpolator {

    private final Interpolator curve;

    public BezierInterpolator(float x1, float y1, float x2, float y2) {
        curve = PathInterpolatorCompat.create(x1, y1, x2, y2);
    }

    @Override
    public float getInterpolation(float input) {
        // Input and output run from 0 to 1 along the curve; for example, (0.25, 0.1, 0.25, 1)
        // gives the CSS "ease" curve.
        return curve.getInterpolation(input);
    }
}
