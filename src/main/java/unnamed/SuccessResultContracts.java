package unnamed;

import android.view.View;

/**
 * View and data contracts for the scan-success page.
 */
public class SuccessResultContracts {
    interface SuccessResultView {
        void setEnabled(boolean enable);
        void setSelected(boolean selected);
        void setVisible(boolean visible);
        void setLoading(boolean enable);
        void setProgress(long progress);
        void setDuration(long duration);

        void setButtonListener(View.OnClickListener listener);

        boolean isReady();
        void showDone();
        void showError();
        void reset();
        void showPage();
    }

    interface SuccessResultData {
        boolean isShowing();
        boolean isUploading();
        boolean isDownloading();
        boolean isPaused();
        boolean isFinished();

        void prepare();
        void stop();

        /**
         * Times are returned as long values. This contract does not fix their unit.
         */
        long getRemainingTime();
        long getElapsedTime();

    }
}
