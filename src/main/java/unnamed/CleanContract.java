package unnamed;

/**
 * Contracts between the cleaning screen and its presenter.
 */
public interface CleanContract {

    interface CleanView {

        /**
         * 设置进度
         * @param processPercent
         */
        void setProgress(int processPercent);

        void showCleanedSize(long size);

        /**
         * 设置清理按钮可用状态
         * @param available
         */
        void setButtonEnabled(boolean available);

        /**
         * 获取清理的大小
         */
        long getCleanedSize();

        long getCleanSize();

        /**
         * 是否扫描结束
         */
        boolean isScanFinished();

        int getCount();

        /**
         * 显示正在扫描
         */
        void showScanning();

        /**
         * 显示清理完成
         */
        void showCleanDone();

        /**
         * 是否还有可清理项
         */
        boolean hasCleanable();

        boolean isCleaning();
    }

    /**
     * Listeners are typed as ScoreDialog.ScoreDialogListener, so subscribers receive onYes, onNo
     * and onLater.
     */
    interface CleanPresenter {

        void start();

        void setListener(ScoreDialog.ScoreDialogListener listener);

        void cancel();

        /**
         * 清理方法
         */
        void clean();

        void removeListener(ScoreDialog.ScoreDialogListener listener);

        void addListener(ScoreDialog.ScoreDialogListener listener);

        /**
         * 重置扫描状态，重新扫描
         */
        void reset();

        boolean isRunning();
    }

    interface CleanListener{

        /**
         * 清理完成回调
         * @param size
         */
        void onCleaned(long size);

        /**
         * 清理是否已取消
         */
        boolean isCancelled();
    }

}
