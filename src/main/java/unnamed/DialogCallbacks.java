/*
 * Holds a single listener type for the app's dialogs, with do-nothing defaults for both families
 * of button callbacks.
 */
package unnamed;

/**
 * Button callbacks of the app's dialogs. ConfirmDialogBuilder calls the positive, negative and
 * cancel trio; ConfirmDialog calls the confirm, cancel and close trio. A listener overrides only
 * the ones it needs.
 */
public class DialogCallbacks {

    /**
     * Abstract only so that it has to be subclassed. Each method is empty, so an unhandled button
     * simply does nothing.
     */
    public static abstract class DialogButtonListener {

        public void onPositiveClick() {
        }

        public void onNegativeClick() {
        }

        public void onCancelClick() {
        }

        public void onConfirm() {
        }

        public void onCancel() {
        }

        public void onClose() {
        }
    }
}
