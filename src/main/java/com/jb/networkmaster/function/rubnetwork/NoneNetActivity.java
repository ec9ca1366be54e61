/*
 * No-network screen. After the layout is inflated it looks up its views and wires its buttons. The
 * back button closes the screen. The check button opens the system Wi-Fi settings. The logo, the
 * three tips and the check button then slide and fade in, each 60 ms after the one before.
 */
package com.jb.networkmaster.function.rubnetwork;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.networkmaster.BaseActivity;
import com.jb.networkmaster.R;

import unnamed.BezierInterpolator;
import unnamed.ViewFinder;

public class NoneNetActivity extends BaseActivity {
    private TextView tip1Text;
    private TextView tip2Text;
    private TextView tip3Text;
    private Button checkButton;
    private ImageButton backButton;
    private ImageView logoImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_none_net);
        // initViews must run first, because the listeners and the animation both use the fields it
        // fills.
        initViews();
        setClickListeners();
        animateViewsIn();
    }

    public void initViews() {
        tip1Text = (TextView)ViewFinder.findView(this, R.id.activity_none_net_tip1);
        tip2Text = (TextView)ViewFinder.findView(this, R.id.activity_none_net_tip2);
        tip3Text = (TextView)ViewFinder.findView(this, R.id.activity_none_net_tip3);
        logoImage = (ImageView)ViewFinder.findView(this, R.id.activity_none_net_logo);
        checkButton = (Button) ViewFinder.findView(this, R.id.activity_none_net_check_btu);
        backButton = (ImageButton) ViewFinder.findView(this, R.id.activity_none_net_back_btu);
    }

    private void setClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished here, so going back from the settings screen returns
                // to it.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
    }

    private AnimationSet createEnterAnimation() {
        AnimationSet animationSet = new AnimationSet( getApplicationContext(), null );
        // The view moves up from one parent height below its place while its alpha goes from 0 to
        // 1, both over 1500 ms. Fill-after keeps the end state once the animation is done.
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
        // The back button is not listed, so it appears without animation. The offsets run 0, 60,
        // 120, 180 and 240 ms.
        View[] views = { logoImage , tip1Text , tip2Text , tip3Text, checkButton };

        for ( int i = 0; i < views.length; i++ ) {
            View view = views[i];
            // The view is set visible before animating, in case the layout hides it.
            view.setVisibility( View.VISIBLE );
            AnimationSet animationSet = createEnterAnimation();
            animationSet.setStartOffset( i * 60 );
            view.startAnimation( animationSet );
        }
    }
}
