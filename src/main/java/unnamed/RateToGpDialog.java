/*
 * One of the three rate-prompt dialogs. It inflates its layout, hands yes and no clicks to the
 * ScoreDialog listener along with a logged event, and tells its first show apart from later ones
 * through a flag in PreferenceStore.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jb.networkmaster.R;
import com.jb.networkmaster.TheApplication;

public class RateToGpDialog extends ScoreDialog {

    private final String tag = "RateToGpDialog";

    private TextView noButton;
    private TextView yesButton;

    public RateToGpDialog(Activity context) {
        super(context);
    }

    /**
     * Invoked inside the ScoreDialog constructor, ahead of this class's field initializers; giving
     * noButton or yesButton an initializer would reset them after this method sets them. The
     * layout comes from the application context, and the handlers bound here don't dismiss the
     * dialog.
     */
    @Override
    void initViews() {
        View view = LayoutInflater.from(TheApplication.getAppContext()).inflate(R.layout.dialog_gosecurity_love, null);
        noButton = (TextView) view.findViewById(R.id.googleplay_love_rate_no_btn);
        yesButton = (TextView) view.findViewById(R.id.googleplay_love_rate_yes_btn);
        setContentView(view);
        bindClicks();
    }

    /**
     * Because the flag is checked before it is written, the first show logs type 1 and each later
     * show logs type 2; the flag is stored in PreferenceStore and outlives this instance.
     */
    @Override
    public void show() {
        super.show();
        PreferenceStore preferenceStore = PreferenceStore.getInstance(activity);
        logShow("score_win3_show", preferenceStore.getBoolean("key_is_show_dialog_third", false) ? laterShowType : firstShowType);
        preferenceStore.putBoolean("key_is_show_dialog_third", true);
    }

    private void bindClicks() {
        // No reports onNoClick with code 5; yes reports onYesClick with code 6. Rapid repeat clicks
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
                logClick(5);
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
                logClick(6);
            }
        });
    }
}
