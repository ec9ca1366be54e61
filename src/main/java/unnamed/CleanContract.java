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

        void showStartupDialog(ScoreDialog.ScoreDialogListener listener);

        void showConnectionTipDialog(ScoreDialog.ScoreDialogListener listener);

        void showSpeedTipDialog(ScoreDialog.ScoreDialogListener listener);

        void dismissStartupDialog();

        void dismissConnectionTipDialog();

        void dismissSpeedTipDialog();

        void openMenuFeedback();

        boolean hasUsageAccess();
    }

    interface CleanListener{

        void updateStats(long now);

        void updateStats();
    }

}
