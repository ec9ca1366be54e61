/*
 * Thin wrappers over findViewById for activities and views.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * View lookup helpers.
 */
public class ViewFinder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, int id) {
        // The cast is unchecked, so a wrong T fails with ClassCastException where the caller
        // assigns the result; an id that is not found gives null.
        return (T) root.findViewById(id);
    }

    public static View findView(Activity activity, int id) {
        return activity.findViewById(id);
    }

    public static View findView(View root, int id) {
        return root.findViewById(id);
    }
}
