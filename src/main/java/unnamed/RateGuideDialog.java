/*
 * One of the three rate-prompt dialogs. It builds its view from its own layout, passes no and yes
 * clicks to the ScoreDialog listener with a statistics event for each, and uses a PreferenceStore
 * flag to report its first show apart from later ones.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jb.networkmaster.R;
import com.jb.networkmaster.TheApplication;

public class RateGuideDialog extends ScoreDialog {

    private final String tag = "RateGuideDialog";

    private TextView noButton;
    private TextView yesButton;

    public RateGuideDialog(Activity context) {
        super(context);
    }

    /**
     * Called by the ScoreDialog constructor before this subclass's field initializers run, so the
     * button fields must have no initializer or they would overwrite the views found here.
     * Inflation uses the application context, and the handlers leave dismissing to others.
     */
    @Override
    void initViews() {
        View view = LayoutInflater.from(TheApplication.getAppContext()).inflate(R.layout.dialog_gosecurity_cheers, null);
        noButton = (TextView) view.findViewById(R.id.googleplay_cheers_rate_no_btn);
        yesButton = (TextView) view.findViewById(R.id.googleplay_cheers_rate_yes_btn);
        setContentView(view);
        bindClicks();
    }

    private void bindClicks() {
        // No reports onNoClick with code 1; yes reports onYesClick with code 2. Quick repeat clicks
        // are ignored.
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickThrottle.isFastClick(v)) {
                    return;
                }
                if (listener != null) {
                    listener.onNoClick();
                }
                logClick(1);
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickThrottle.isFastClick(v)) {
                    return;
                }
                if (listener != null) {
                    listener.onYesClick();
                }
                logClick(2);
            }
        });
    }

    /**
     * Reads the flag, then sets it, so only the first show reports type 1 and later shows report
     * type 2; the flag lives in PreferenceStore, not in this instance.
     */
    @Override
    public void show() {
        super.show();
        PreferenceStore preferenceStore = PreferenceStore.getInstance(activity);
        logShow("score_win1_show", preferenceStore.getBoolean("key_is_show_dialog_one", false) ? laterShowType : firstShowType);
        preferenceStore.putBoolean("key_is_show_dialog_one", true);
    }
}
