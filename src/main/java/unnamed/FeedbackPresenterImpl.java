/*
 * Presenter that sends feedback by handing a mail intent to the view. It checks that a view is
 * still attached and that a network is available. It then builds the body through the info object,
 * adds the recipient from resources and starts the mail activity. The view's content is cleared
 * only once that activity has started.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.jb.networkmaster.R;
import com.jb.networkmaster.TheApplication;

/**
 * Sends the menu feedback by mail: the category label is the subject, the content label plus the
 * message (with FeedbackUtils' app and device lines) the body, and R.string.feedback_email the
 * recipient.
 */
public class FeedbackPresenterImpl implements FeedbackContract.FeedbackPresenter {

    private FeedbackContract.FeedbackView mView;
    private FeedbackContract.FeedbackInfo mInfo;

    public FeedbackPresenterImpl(FeedbackContract.FeedbackView view, FeedbackContract.FeedbackInfo info) {
        mView = view;
        mInfo = info;
    }

    /**
     * Called when the screen is left. Nothing is pending, so the view is just let go.
     */
    @Override
    public void detachView() {
        // Once the view is released, sendFeedback returns at once and nothing is shown.
        mView = null;
    }

    /**
     * The caller passes the message first and the category label second.
     */
    @Override
    public void sendFeedback(String message, String category) {
        // This guards against a send that arrives after detachView.
        if (mView == null) {
            return;
        }
        // Without a network the mail could not go out: ask the user to check it.
        if (!mInfo.isFeedbackEnabled()) {
            mView.showCheckNetwork();
            return;
        }
        // The content label is joined straight onto the message with no separator, and formatText
        // then adds its lines after both.
        String body = mInfo.formatText(mInfo.getContentLabel() + message);
        // The application context is used, so the address does not depend on the attached view.
        String address = TheApplication.getAppContext().getString(R.string.feedback_email);
        Intent intent = mInfo.buildMailIntent(body, category, address);
        try {
            mView.startActivity(intent);
            // The text is cleared only after the mail activity started, so the user keeps what
            // they typed when no app can take the intent.
            mView.clearContent();
        } catch (ActivityNotFoundException e) {
            // No mail app takes SENDTO mailto:
            mView.showNoMailApp();
        }
    }
}
