/*
 * Shows the user-agreement screen and records the user's consent. The start button, the statement
 * and the join container begin hidden, and 400 ms after creation every listed view is made visible
 * and slides and fades in, each 60 ms after the one before. Tapping start passes the checkbox
 * state to the presenter, confirms agreement, releases the presenter and finishes. The two text
 * links open pages through PrivacyHelper. The presenter is released on start, on back and in
 * onDestroy alike, so tapping start and then being destroyed calls release twice.
 */
package com.jb.networkmaster.function.privacy;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jb.networkmaster.BaseActivity;
import com.jb.networkmaster.R;
import com.jb.networkmaster.TheApplication;

import unnamed.BezierInterpolator;
import unnamed.PrivacyContract;
import unnamed.PrivacyPresenter;

/**
 * 用户协议页
 *
 */
public class PrivacyActivity extends BaseActivity
        implements View.OnClickListener, PrivacyContract.View {

    /**
     * Created in onCreate before any listener is attached, so the click and back handlers can use
     * it without a null check.
     */
    private PrivacyContract.Presenter mPresenter;

    private TextView mPrivacyTv;
    private TextView mStartButton;
    private View mIcon;
    private View mName;
    private TextView mStatement;

    private View mJoinUepLayout;
    private CheckBox mJoinUepCb;
    private TextView mJoinUepTv;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_privacy );

        mPresenter = new PrivacyPresenter( this );

        mPrivacyTv = (TextView) findViewById( R.id.private_policy_tv );
        mStartButton = (TextView) findViewById( R.id.start_btn );
        // These three views start INVISIBLE and only become visible in animateViewsIn; the icon,
        // name and privacy text keep whatever visibility the layout gives them.
        mStartButton.setVisibility( View.INVISIBLE );
        mIcon = findViewById( R.id.icon );
        mName = findViewById( R.id.name );
        mStatement = (TextView) findViewById( R.id.declaration );
        mStatement.setVisibility( View.INVISIBLE );

        mJoinUepLayout = findViewById( R.id.join_uep_container );
        mJoinUepLayout.setVisibility( View.INVISIBLE );
        mJoinUepCb = (CheckBox) findViewById( R.id.join_uep_cb );
        // The experience-program choice defaults to joined; its state is read only when the start
        // button is tapped.
        mJoinUepCb.setChecked( true );
        mJoinUepTv = (TextView) findViewById( R.id.join_uep_tv );
        mJoinUepTv.setOnClickListener( this );

        mPrivacyTv.setOnClickListener( this );
        mStartButton.setOnClickListener( this );

        // setPolicyState is only called with true, so the privacy text is always selected and the
        // start button is always enabled.
        setPolicyState( true );

        // The runnable is posted to the main thread after 400 ms, while initTexts below runs at
        // once, so every text is set before any hidden view is shown.
        TheApplication.postToMainDelayed( new Runnable() {
            @Override
            public void run() {
                animateViewsIn();
            }
        }, 400L );

        initTexts();
    }

    @Override
    public void onClick( View v ) {
        // Picks the action by which of the three registered views was clicked; a click on any
        // other view does nothing.
        if ( v.equals( mPrivacyTv ) ) {
            openPrivacyPolicy();
        } else if ( v.equals( mJoinUepTv ) ) {
            openUepPage();
        } else if ( v.equals( mStartButton ) ) {
            // The join choice is stored first, then agreement is confirmed, then the presenter is
            // released, all before the screen closes.
            mPresenter.setJoinUserExperience( mJoinUepCb.isChecked() );
            mPresenter.confirmAgreement();
            mPresenter.release();
            finish();
        }

    }

    public void initTexts() {
        mStatement.setText( R.string.law_one_setting_about );
        mStartButton.setText( R.string.private_start );
        // Html.fromHtml renders the markup in the string resources; the click is handled on the
        // whole text view, not on a link span.
        mPrivacyTv.setText( Html.fromHtml( getString( R.string.privacy_start_by_agree_policy ) ) );
        mJoinUepTv.setText( Html.fromHtml( getString( R.string.private_join_uep ) ) );
    }

    @Override
    protected void onDestroy() {
        mPresenter.release();
        super.onDestroy();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    public void onBackPressed() {
        // Without agreement the screen just finishes; with agreement the default back handling
        // runs. The presenter is released in both cases.
        if ( !mPresenter.isAgreed() ) {
            finish();
        } else {
            super.onBackPressed();
        }

        mPresenter.release();
    }

    private void setPolicyState( boolean selected ) {
        mPrivacyTv.setSelected( selected );
        mStartButton.setEnabled( selected );
    }

    private void openPrivacyPolicy() {
        PrivacyHelper.openAboutPage( PrivacyActivity.this );
    }

    private void openUepPage() {
        PrivacyHelper.openUepPlanPage( PrivacyActivity.this );
    }


    private AnimationSet createEnterAnimation() {
        // A new set is built for each view because each view gets its own start offset. The view
        // moves up from one parent height below its place while its alpha goes from 0 to 1, both
        // over 1500 ms. Fill-after keeps the end state.
        AnimationSet animationSet = new AnimationSet( getApplicationContext(), null );
        TranslateAnimation translateAnimation = new TranslateAnimation( TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 1f, TranslateAnimation.RELATIVE_TO_PARENT, 0f );
        translateAnimation.setDuration( 1500 );
        AlphaAnimation alphaAnimation = new AlphaAnimation( 0f, 1f );
        alphaAnimation.setDuration( 1500 );
        animationSet.addAnimation( translateAnimation );
        animationSet.addAnimation( alphaAnimation );
        animationSet.setInterpolator( new BezierInterpolator( 0.00f, 1f, 0.0f, 1f ) );
        animationSet.setFillAfter( true );
        return animationSet;
    }

    private void animateViewsIn() {
        // The array order sets the stagger: the view at index i starts i * 60 ms late, so the
        // statement at index 5 starts 300 ms after the icon.
        View[] views = { mIcon, mName, mStartButton, mJoinUepLayout, mPrivacyTv, mStatement };

        for ( int i = 0; i < views.length; i++ ) {
            View view = views[i];
            // The view is set visible before its animation starts so that the views hidden in
            // onCreate are drawn while they move.
            view.setVisibility( View.VISIBLE );
            AnimationSet animationSet = createEnterAnimation();
            animationSet.setStartOffset( i * 60 );
            view.startAnimation( animationSet );
        }
    }


}
