package unnamed;

public interface PrivacyContract {

    interface View{}

    /**
     * Implemented by PrivacyPresenter; View declares nothing.
     */
    interface Presenter {
        void setJoinUserExperience(boolean join);

        void confirmAgreement();

        boolean isAgreed();

        void release();
    }
}
