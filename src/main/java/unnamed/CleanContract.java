package unnamed;

/**
 * Contracts of the rate prompt: its stored state, the screen that shows its dialogs, and the
 * manager the screen notifies on each resume.
 */
public interface CleanContract {

    /**
     * Stored rate-prompt state (RatePrefs).
     */
    interface CleanView {

        boolean isRated();

        boolean isExitPrompted();

        void setExitPrompted(boolean val);

        void markRated();

        long getFirstInstallTime();

        long getLastRateTime();

        void setLastRateTime(long time);

        boolean isPopShown();

        void markPopShown();

        int getAppearTimes();

        void setAppearTimes(int times);
    }

    /**
     * Listeners are typed as ScoreDialog.ScoreDialogListener, so subscribers receive onCancel,
     * onYesClick and onNoClick.
     */
    interface CleanPresenter {

        void showRateGuideDialog(ScoreDialog.ScoreDialogListener listener);

        void showRateFeedbackDialog(ScoreDialog.ScoreDialogListener listener);

        void showRateToGpDialog(ScoreDialog.ScoreDialogListener listener);

        void dismissRateGuideDialog();

        void dismissRateFeedbackDialog();

        void dismissRateToGpDialog();

        void openMenuFeedback();

        boolean openStorePage();
    }

    interface CleanListener{

        void checkRatePrompt(long now);

        void checkRatePrompt();
    }

}
