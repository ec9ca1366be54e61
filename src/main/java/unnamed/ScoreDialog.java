/*
 * Base for the three rate-prompt dialogs. It creates the click throttle and then calls the
 * subclass's initViews, holds the listener that button clicks and the back key report to, and
 * sends show and click statistics events.
 */
package unnamed;

import android.app.Activity;

public abstract class ScoreDialog extends BaseDialog {
    protected ClickThrottle clickThrottle;
    protected ScoreDialogListener listener;

    protected final int firstShowType = 1;
    protected final int laterShowType = 2;

    public ScoreDialog(Activity context) {
        super(context);
        clickThrottle = new ClickThrottle();
        // Called after clickThrottle is set, so the handlers that initViews creates can use it.
        initViews();
    }

    abstract void initViews();

    /**
     * Dismissing with back reports onCancel.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (listener != null) {
            listener.onCancel();
        }
    }

    protected void logShow(String event, int type) {
        StatEvent statEvent = StatEvent.create();
        statEvent.operation = event;
        statEvent.param = String.valueOf(type);
        StatisticsReporter.report(statEvent);
    }

    /**
     * A single event name serves every button, and the value tells them apart: 1 and 2 come from
     * RateGuideDialog, 3 and 4 from RateFeedbackDialog, 5 and 6 from RateToGpDialog.
     */
    protected void logClick(int value){
        StatEvent statEvent = StatEvent.create();
        statEvent.operation = "score_button_cli";
        statEvent.param = String.valueOf(value);
        StatisticsReporter.report(statEvent);
    }

    public void setListener(ScoreDialogListener listener) {
        this.listener = listener;
    }

    public interface ScoreDialogListener{
        void onCancel();

        void onYesClick();

        void onNoClick();
    }
}
