package unnamed;

public interface PrivacyContract {

    interface PrivacyPresenterContract{}

    /**
     * Implemented by PrivacyPresenter; PrivacyPresenterContract declares nothing.
     */
    interface PrivacyView {
        void setJoinUserExperience(boolean b);

        void agreePrivacy();

        boolean isPrivacyAgreed();

        void notifyPrivacyChanged();
    }
}
