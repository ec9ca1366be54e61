/*
 * Static volatile flags record a pending trigger that any instance can consume. checkRatePrompt
 * consumes the trigger and applies the limits kept behind the prefs object; if they allow it, it
 * records the showing and then asks the view to show the guide dialog. Three listener fields chain
 * the dialogs: each answer first dismisses its own dialog, then may open the next dialog, the
 * store page or feedback. Only a yes in the store dialog marks the app as rated, so the other
 * answers leave later prompts possible within the limits.
 */
package unnamed;

/**
 * Rate-prompt manager of the home screen. A boost result page or a successful Wi-Fi scan arms the
 * prompt; the next home resume shows RateGuideDialog when the app is active, not rated yet, and
 * RatePrefs' limits allow it. Its answers lead on to RateToGpDialog or RateFeedbackDialog.
 */
public class BoostStateManager implements CleanContract.CleanListener {

    private static final long DAY_MILLIS = 86400000L;
    /**
     * The prompt appears at most this many times.
     */
    private static final int MAX_APPEAR_TIMES = 3;

    /**
     * While this is false, checks return without consuming a pending trigger.
     */
    private static volatile boolean active = true;
    private static volatile boolean resultShown;
    private static volatile boolean scanSucceeded;

    private final CleanContract.CleanPresenter view;
    private final CleanContract.CleanView prefs;

    public BoostStateManager(CleanContract.CleanPresenter view, CleanContract.CleanView prefs) {
        this.view = view;
        this.prefs = prefs;
    }

    public static void setActive(boolean isActive) {
        active = isActive;
    }

    public static void setResultShown(boolean shown) {
        resultShown = shown;
    }

    public static void setScanSucceeded(boolean succeeded) {
        scanSucceeded = succeeded;
    }

    @Override
    public void checkRatePrompt() {
        checkRatePrompt(System.currentTimeMillis());
    }

    /**
     * A trigger is used by the first check after it, whether or not the prompt shows.
     */
    @Override
    public void checkRatePrompt(long now) {
        if (!active || !(resultShown || scanSucceeded)) {
            return;
        }
        // The trigger is cleared before the limits are checked, so a trigger blocked by a limit is
        // lost, not kept for later.
        resultShown = false;
        scanSucceeded = false;
        if (prefs.isRated() || !isPromptAllowed(now)) {
            return;
        }
        // The show is recorded before the dialog appears, so a dialog closed with back still
        // counts toward MAX_APPEAR_TIMES.
        prefs.markPopShown();
        prefs.setLastRateTime(now);
        prefs.setAppearTimes(prefs.getAppearTimes() + 1);
        view.showRateGuideDialog(guideListener);
    }

    /**
     * Not within a day of the install, not within a day of the last prompt, and not more often
     * than MAX_APPEAR_TIMES.
     */
    private boolean isPromptAllowed(long now) {
        // Example: with the install at hour 0, a check at hour 20 is refused and a check at hour
        // 30 passes this test.
        if (now - prefs.getFirstInstallTime() < DAY_MILLIS) {
            return false;
        }
        // Before the first prompt isPopShown is false, so the last prompt time is not consulted.
        if (prefs.isPopShown() && now - prefs.getLastRateTime() < DAY_MILLIS) {
            return false;
        }
        // Once appearTimes reaches 3, the prompt never shows again.
        return prefs.getAppearTimes() < MAX_APPEAR_TIMES;
    }

    /**
     * RateGuideDialog: yes (onYesClick) asks for a store rating, no (onNoClick) offers feedback,
     * back (onCancel) closes it.
     */
    private final ScoreDialog.ScoreDialogListener guideListener = new ScoreDialog.ScoreDialogListener() {
        @Override
        public void onCancel() {
            view.dismissRateGuideDialog();
        }

        @Override
        public void onYesClick() {
            view.dismissRateGuideDialog();
            // rateToGpListener is read here only on a click, after construction has assigned all
            // three listener fields.
            view.showRateToGpDialog(rateToGpListener);
        }

        @Override
        public void onNoClick() {
            view.dismissRateGuideDialog();
            view.showRateFeedbackDialog(feedbackListener);
        }
    };

    /**
     * RateToGpDialog: yes (onYesClick) marks the app rated and opens its store page.
     */
    private final ScoreDialog.ScoreDialogListener rateToGpListener = new ScoreDialog.ScoreDialogListener() {
        @Override
        public void onCancel() {
            view.dismissRateToGpDialog();
        }

        @Override
        public void onYesClick() {
            view.dismissRateToGpDialog();
            prefs.markRated();
            view.openStorePage();
        }

        @Override
        public void onNoClick() {
            view.dismissRateToGpDialog();
        }
    };

    /**
     * RateFeedbackDialog: yes (onYesClick) opens the feedback screen.
     */
    private final ScoreDialog.ScoreDialogListener feedbackListener = new ScoreDialog.ScoreDialogListener() {
        @Override
        public void onCancel() {
            view.dismissRateFeedbackDialog();
        }

        @Override
        public void onYesClick() {
            view.dismissRateFeedbackDialog();
            view.openMenuFeedback();
        }

        @Override
        public void onNoClick() {
            view.dismissRateFeedbackDialog();
        }
    };
}
