package unnamed;

import android.content.Intent;

/**
 * FeedbackInfo supplies labels and the mail intent. FeedbackView shows the outcome of sending and
 * starts activities. FeedbackPresenter handles sending.
 */
public interface FeedbackContract {
    interface FeedbackInfo {
        boolean isFeedbackEnabled();

        String getCommonLabel();

        String getSuggestionLabel();

        String getProblemLabel();

        String getForceInstallLabel();

        String formatText(String text);

        String getContentLabel();

        Intent buildMailIntent(String body, String subject,
                               String address);
    }

    interface FeedbackView {
        void showCheckNetwork();

        void showNoMailApp();

        void clearContent();

        void startActivity(Intent intent);
    }

    interface FeedbackPresenter {
        void detachView();

        /**
         * Message and category are passed separately and end up in the mail intent extras.
         */
        void sendFeedback(String message, String category);
    }
}
