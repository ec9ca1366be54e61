/*
 * One of the three rate-prompt dialogs. It inflates its own layout, forwards yes and no clicks to
 * the ScoreDialog listener and logs them, and marks each show with a PreferenceStore flag, so the
 * first show is reported with a different type from later ones.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jb.networkmaster.R;
import com.jb.networkmaster.TheApplication;

public class RateFeedbackDialog extends ScoreDialog {

    private final String tag = "RateFeedbackDialog";

    private TextView noButton;
    private TextView yesButton;

    public RateFeedbackDialog(Activity context) {
        super(context);
    }

    /**
     * Runs from the ScoreDialog constructor, before this class's field initializers, so noButton
     * and yesButton must stay without initializers or they would be reset after being set here.
     * The layout is inflated with the application context, and neither click handler dismisses the
     * dialog.
     */
    @Override
    void initViews() {
        View view = LayoutInflater.from(TheApplication.getAppContext()).inflate(R.layout.dialog_gosecurity_feedback, null);
        noButton = (TextView) view.findViewById(R.id.googleplay_feedback_rate_no_btn);
        yesButton = (TextView) view.findViewById(R.id.googleplay_feedback_rate_yes_btn);
        setContentView(view);
        bindClicks();
    }



    /**
     * The flag is read before it is set, so the first show logs type 1 and every later show logs
     * type 2; the flag is kept in PreferenceStore rather than in the dialog.
     */
    @Override
    public void show() {
        super.show();
        PreferenceStore preferenceStore = PreferenceStore.getInstance(activity);
        logShow("score_win2_show", preferenceStore.getBoolean("key_is_show_dialog_two", false) ? laterShowType : firstShowType);
        preferenceStore.putBoolean("key_is_show_dialog_two", true);
    }

    private void bindClicks() {
        // The yes button reports onYesClick and logs 4; the no button reports onNoClick and logs 3.
        // Quick repeat clicks are dropped before either.
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickThrottle.isFastClick(v)) {
                    return;
                }
                if (listener != null) {
                    listener.onYesClick();
                }
                logClick(4);
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickThrottle.isFastClick(v)) {
                    return;
                }
                if (listener != null) {
                    listener.onNoClick();
                }
                logClick(3);
            }
        });
    }
}
