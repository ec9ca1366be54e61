package unnamed;

import android.content.Intent;

/**
 * FeedbackInfo supplies labels and the mail intent. FeedbackView shows the forms and starts
 * activities. FeedbackPresenter handles sending.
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
        void showCommonQuestions();

        void showSuggestionForm();

        void showProblemForm();

        void startActivity(Intent intent);
    }

    interface FeedbackPresenter {
        void onSendClicked();

        /**
         * Subject and content are passed separately and end up in the mail intent extras.
         */
        void sendFeedback(String subject, String content);
    }
}
