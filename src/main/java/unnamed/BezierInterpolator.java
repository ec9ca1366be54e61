package unnamed;

import android.view.animation.Interpolator;

/**
 * Cubic bezier easing through (0,0), (x1,y1), (x2,y2), (1,1), as in CSS cubic-bezier().
 * Usable for view animations and for animators.
 */
public class BezierInterpolator implements Interpolator {

    private static final int NEWTON_STEPS = 8;
    private static final float EPSILON = 1e-5f;

    private final float x1;
    private final float y1;
    private final float x2;
    private final float y2;

    public BezierInterpolator(float x1, float y1, float x2, float y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    @Override
    public float getInterpolation(float input) {
        if (input <= 0f) {
            return 0f;
        }
        if (input >= 1f) {
            return 1f;
        }
        return bezier(solveT(input), y1, y2);
    }

    /** Finds t with x(t) = x: Newton steps, then bisection if they do not converge. */
    private float solveT(float x) {
        float t = x;
        for (int i = 0; i < NEWTON_STEPS; i++) {
            float error = bezier(t, x1, x2) - x;
            if (Math.abs(error) < EPSILON) {
                return t;
            }
            float slope = slope(t, x1, x2);
            if (Math.abs(slope) < 1e-6f) {
                break;
            }
            t -= error / slope;
        }
        float low = 0f;
        float high = 1f;
        t = x;
        while (high - low > EPSILON) {
            float value = bezier(t, x1, x2);
            if (Math.abs(value - x) < EPSILON) {
                return t;
            }
            if (value < x) {
                low = t;
            } else {
                high = t;
            }
            t = (low + high) / 2f;
        }
        return t;
    }

    private static float bezier(float t, float p1, float p2) {
        float u = 1f - t;
        return 3f * u * u * t * p1 + 3f * u * t * t * p2 + t * t * t;
    }

    private static float slope(float t, float p1, float p2) {
        float u = 1f - t;
        return 3f * u * u * p1 + 6f * u * t * (p2 - p1) + 3f * t * t * (1f - p2);
    }
}
