/*
 * Dialog built in its constructor from dialog_confirm; the setters only change the texts and
 * visibility of the views found there. The listener is read when an event happens, so it can be
 * set or replaced at any time. Cancel and confirm call dismiss, which does not fire the cancel
 * listener, so they report only their own callback. The close button, back and, when enabled, a
 * touch outside all go through cancel, which reaches onClose through the OnCancelListener.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.jb.networkmaster.R;

/**
 * Title, message, a cancel and a confirm button, and a close button. Confirm reports onConfirm,
 * cancel onCancel, and the close button or back onClose; each also dismisses the dialog.
 */
public class ConfirmDialog extends BaseDialog {

    private TextView titleText;
    private TextView messageText;
    private TextView cancelButton;
    private TextView confirmButton;
    private DialogCallbacks.DialogButtonListener listener;

    /**
     * @param cancelOnTouchOutside whether a touch outside the card closes the dialog
     */
    public ConfirmDialog(Activity activity, boolean cancelOnTouchOutside) {
        super(activity);
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.dialog_confirm);
        setCanceledOnTouchOutside(cancelOnTouchOutside);
        titleText = (TextView) findViewById(R.id.tv_confirm_dialog_title);
        messageText = (TextView) findViewById(R.id.tv_confirm_dialog_message);
        cancelButton = (TextView) findViewById(R.id.tv_confirm_dialog_cancel);
        confirmButton = (TextView) findViewById(R.id.tv_confirm_dialog_confirm);

        findViewById(R.id.tv_confirm_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses cancel rather than dismiss so that the OnCancelListener below reports
                // onClose.
                cancel();
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // With no listener set, the dialog just closes.
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so the callback can show
                // another dialog without this one still on screen.
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    public void setTitleText(int resId) {
        titleText.setText(resId);
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    public void setCancelText(int resId) {
        cancelButton.setText(resId);
    }

    public void setConfirmText(int resId) {
        confirmButton.setText(resId);
    }

    public void hideCancelButton() {
        // GONE removes the button from the layout, so it also takes no space.
        cancelButton.setVisibility(View.GONE);
    }

    public void setButtonListener(DialogCallbacks.DialogButtonListener listener) {
        this.listener = listener;
    }
}
