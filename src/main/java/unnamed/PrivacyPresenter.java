package unnamed;

import com.jb.networkmaster.TheApplication;
import com.jb.networkmaster.function.privacy.PrivacyHelper;

/**
 * Forwards each call to PrivacyHelper; the privacy state lives there, not in this object.
 */
public class PrivacyPresenter implements PrivacyContract.PrivacyView{

    private PrivacyContract.PrivacyPresenterContract view;

    public PrivacyPresenter(PrivacyContract.PrivacyPresenterContract view){
        this.view = view;
    }

    @Override
    public void setJoinUserExperience(boolean bJoin) {
        PrivacyHelper.setJoinUserExperience(bJoin);
    }

    @Override
    public void agreePrivacy() {
        PrivacyHelper.setPrivacyAgreed();
    }

    @Override
    public boolean isPrivacyAgreed() {
        return PrivacyHelper.isPrivacyAgreed();
    }

    /**
     * Posts an event so other parts of the app can react to the change.
     */
    @Override
    public void notifyPrivacyChanged() {
        TheApplication.postEvent(new PrivacyChangedEvent());
    }
}
