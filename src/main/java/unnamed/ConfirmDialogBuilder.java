/*
 * Builds and shows a two-button confirmation dialog from the dialog_consent layout. The setters
 * only record values, and nothing touches the layout until show() is called. show() inflates the
 * layout, applies each value that was set and leaves the layout's own text and colour for each one
 * that wasn't. It then routes the dialog's two buttons and its cancel event to one optional
 * DialogButtonListener, and finally sizes the window. Each builder reads its fields when show()
 * runs, so a later setter call only affects the next show().
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jb.networkmaster.R;

/**
 * Collects a title, message and two button texts, then shows them in a dialog. The positive
 * button reports onPositiveClick, the negative one onNegativeClick, and back or a touch outside
 * onCancelClick.
 */
public class ConfirmDialogBuilder {

    private final Activity activity;
    /**
     * Defaults to wrapping the content; it is applied as the window width after the dialog is
     * shown.
     */
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Null until setDrawables is called, and show() then leaves the title's compound drawables
     * alone.
     */
    private Drawable[] titleDrawables;
    private int titleRes;
    /**
     * Boxed so that null can mean "keep the layout's colour", since every int is a valid colour.
     */
    private Integer titleColor;
    /**
     * Zero means no message resource was set, so the layout's text stays.
     */
    private int messageRes;
    private Integer messageColor;
    /**
     * Unlike the title and message, the button texts always have a resource, so show() sets them
     * unconditionally.
     */
    private int positiveRes = R.string.common_ok;
    private int negativeRes = R.string.common_cancel;
    /**
     * May stay null, and every callback checks for that before calling.
     */
    private DialogCallbacks.DialogButtonListener listener;

    public ConfirmDialogBuilder(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param width the dialog's width in pixels
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Compound drawables of the title; each must already have its bounds.
     */
    public void setDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        titleDrawables = new Drawable[]{left, top, right, bottom};
    }

    public void setTitle(int resId) {
        titleRes = resId;
    }

    public void setTitleColor(int color) {
        titleColor = color;
    }

    public void setMessage(int resId) {
        messageRes = resId;
    }

    public void setMessageColor(int color) {
        messageColor = color;
    }

    public void setPositiveText(int resId) {
        positiveRes = resId;
    }

    public void setNegativeText(int resId) {
        negativeRes = resId;
    }

    public void setButtonListener(DialogCallbacks.DialogButtonListener listener) {
        this.listener = listener;
    }

    public void show() {
        final BaseDialog dialog = new BaseDialog(activity);
        dialog.setContentView(R.layout.dialog_consent);
        // A touch outside the dialog cancels it, which reaches the OnCancelListener below and so
        // onCancelClick.
        dialog.setCanceledOnTouchOutside(true);

        TextView title = (TextView) dialog.findViewById(R.id.tv_consent_title);
        // Zero is never a valid resource id, so it marks "not set".
        if (titleRes != 0) {
            title.setText(titleRes);
        }
        if (titleDrawables != null) {
            title.setCompoundDrawables(titleDrawables[0], titleDrawables[1], titleDrawables[2], titleDrawables[3]);
        }
        if (titleColor != null) {
            title.setTextColor(titleColor);
        }
        TextView message = (TextView) dialog.findViewById(R.id.tv_consent_message);
        if (messageRes != 0) {
            message.setText(messageRes);
        }
        if (messageColor != null) {
            message.setTextColor(messageColor);
        }

        TextView positive = (TextView) dialog.findViewById(R.id.tv_consent_positive);
        positive.setText(positiveRes);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() does not fire the OnCancelListener, so a button tap reports only
                // onPositiveClick and never onCancelClick as well.
                dialog.dismiss();
                if (listener != null) {
                    listener.onPositiveClick();
                }
            }
        });
        TextView negative = (TextView) dialog.findViewById(R.id.tv_consent_negative);
        negative.setText(negativeRes);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with the positive button, dismissing here reports only onNegativeClick.
                dialog.dismiss();
                if (listener != null) {
                    listener.onNegativeClick();
                }
            }
        });
        // This listener runs on back or on a touch outside, not on the button dismissals above.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (listener != null) {
                    listener.onCancelClick();
                }
            }
        });

        // The window is sized after show(). The height always wraps the content, and only the
        // width comes from setWidth.
        dialog.show();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
