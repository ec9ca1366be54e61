/*
 * Supplies the feedback screen's labels from the application context's string resources and builds
 * the email intent. Each getter looks its string up again on every call.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

import com.jb.networkmaster.R;
import com.jb.networkmaster.TheApplication;

public class FeedbackInfoImpl implements FeedbackContract.FeedbackInfo {
    @Override
    public boolean isFeedbackEnabled() {
        return DeviceUtils.isFeedbackEnabled(TheApplication.getAppContext());
    }

    @Override
    public String getCommonLabel() {
        return TheApplication.getAppContext().getResources().getString(R.string.activity_setting_feedback_common);
    }

    @Override
    public String getSuggestionLabel() {
        return TheApplication.getAppContext().getResources().getString(R.string.activity_setting_feedback_suggestion);
    }

    @Override
    public String getProblemLabel() {
        return TheApplication.getAppContext().getResources().getString(R.string.activity_setting_feedback_problem);
    }

    @Override
    public String getForceInstallLabel() {
        return TheApplication.getAppContext().getResources().getString(R.string.activity_setting_feedback_forceinstall);
    }

    public String formatText(String text) {
        return FeedbackUtils.format(TheApplication.getAppContext(), text);
    }

    public String getContentLabel() {
        return TheApplication.getAppContext().getResources().getString(R.string.feedback_content);
    }

    @Override
    public Intent buildMailIntent(String message, String subject, String email) {
        Intent sendIntent = new Intent("android.intent.action.SEND");
        sendIntent.setType("message/rfc822");
        // NEW_TASK lets the intent be started from a Context that is not an Activity.
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendIntent.putExtra("android.intent.extra.TEXT", message);
        sendIntent.putExtra("android.intent.extra.SUBJECT", subject);

        Uri uri = Uri.parse("mailto:" + email);
        sendIntent.setAction("android.intent.action.SENDTO");
        sendIntent.setData(uri);

        return sendIntent;
    }
}
