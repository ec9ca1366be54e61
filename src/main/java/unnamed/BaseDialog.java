/*
 * Dialog base that applies R.style.HomeDialogTheme and keeps the activity for subclasses.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;

import com.jb.networkmaster.R;

/**
 * Untitled dialog on a transparent window; its layout draws its own card.
 */
public class BaseDialog extends Dialog {

    protected Activity activity;

    public BaseDialog(Activity activity) {
        super(activity, R.style.HomeDialogTheme);
        this.activity = activity;
    }
}
