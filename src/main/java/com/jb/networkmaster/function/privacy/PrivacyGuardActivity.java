/*
 * Acts as a base screen that opens PrivacyActivity when no agreement is stored. The check runs in
 * onCreate unless the launching intent sets extra_need_check_agree_privacy to false. A subscriber
 * is registered on the app event bus in onCreate and unregistered in onDestroy. When a
 * PrivacyChangedEvent arrives on the main thread and agreement is still missing, the screen
 * finishes itself.
 */
package com.jb.networkmaster.function.privacy;

import android.content.Intent;
import android.os.Bundle;

import com.jb.networkmaster.BaseActivity;
import com.jb.networkmaster.TheApplication;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.PrivacyChangedEvent;

/**
 * 未同意隐私声明时打开隐私页
 *
 */
public class PrivacyGuardActivity extends BaseActivity {

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        TheApplication.getEventBus().register( mEventSubscriber );

        Intent intent = getIntent();
        // The check stays on when there is no intent or the extra is missing.
        boolean needCheckPrivacy = true;
        if ( intent != null ) {
            needCheckPrivacy = intent.getBooleanExtra( "extra_need_check_agree_privacy", true );
        }

        if ( needCheckPrivacy ) {
            checkPrivacyAgreement();
        }

    }

    @Override
    protected void onDestroy() {
        TheApplication.getEventBus().unregister( mEventSubscriber );
        super.onDestroy();
    }

    private void checkPrivacyAgreement() {
        if ( !PrivacyHelper.isPrivacyAgreed() ) {
            Intent privacyIntent = new Intent( PrivacyGuardActivity.this, PrivacyActivity.class );
            startActivity( privacyIntent );
        }
    }

    /**
     * The field initializer runs before onCreate, so the subscriber already exists when it is
     * registered.
     */
    private final Object mEventSubscriber = new PrivacyEventSubscriber();

    public class PrivacyEventSubscriber {
        @Subscribe ( threadMode = ThreadMode.MAIN )
        public void onEventMainThread( PrivacyChangedEvent event ) {
            if ( !PrivacyHelper.isPrivacyAgreed() ) {
                finish();
            }
        }
    }

}
