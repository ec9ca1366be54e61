/*
 * Passes each privacy choice straight to PrivacyHelper's static methods, and on release posts a
 * PrivacyChangedEvent through TheApplication.
 */
package unnamed;

import com.jb.networkmaster.TheApplication;
import com.jb.networkmaster.function.privacy.PrivacyHelper;

public class PrivacyPresenter implements PrivacyContract.Presenter{

    private PrivacyContract.View view;

    public PrivacyPresenter(PrivacyContract.View view){
        this.view = view;
    }

    @Override
    public void setJoinUserExperience(boolean join) {
        PrivacyHelper.setJoinUserExperience(join);
    }

    @Override
    public void confirmAgreement() {
        PrivacyHelper.setPrivacyAgreed();
    }

    @Override
    public boolean isAgreed() {
        return PrivacyHelper.isPrivacyAgreed();
    }

    @Override
    public void release() {
        // Posts the event whether or not anything changed.
        TheApplication.postEvent(new PrivacyChangedEvent());
    }
}
