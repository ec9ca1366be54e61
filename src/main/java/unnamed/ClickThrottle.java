/*
 * Per-instance throttle: each call compares the current time and view with the last accepted tap,
 * and records the tap only when it is accepted.
 */
package unnamed;

import android.view.View;

/**
 * Drops repeated taps: a tap on the same view within 300 ms of the last accepted tap is a fast
 * click and should be ignored.
 */
public class ClickThrottle {

    private static final long INTERVAL = 300;

    private long lastClickTime;
    private int lastViewId = View.NO_ID;
    private View lastView;

    public ClickThrottle() {
    }

    /**
     * @return true when the tap should be dropped
     */
    public boolean isFastClick(View view) {
        final long now = System.currentTimeMillis();
        final long duration = now - lastClickTime;
        // Two views count as the same when they are the same object or share an id other than
        // NO_ID, so a recreated view with the same id is still throttled.
        final boolean sameView = view == lastView
                || (view != null && view.getId() != View.NO_ID && view.getId() == lastViewId);
        // Dropped taps leave lastClickTime unchanged, so the window counts from the last accepted
        // tap: of taps at 0, 200 and 350 ms, only the one at 200 is dropped. A negative duration,
        // from the clock moving back, is never treated as fast.
        if (sameView && duration >= 0 && duration < INTERVAL) {
            return true;
        }
        lastClickTime = now;
        lastView = view;
        lastViewId = view == null ? View.NO_ID : view.getId();
        return false;
    }
}
