/*
 * Shows the screen that follows setup. It displays a monthly total read from the preference store,
 * closes when the back button is pressed, and plays a staggered slide-up and fade-in on six views.
 * onCreate looks up every view first, then fills in the total, then starts one animator set per
 * view. Each set comes from createEntranceAnimation, with a delay that grows with the view's
 * position in the array.
 */
package com.jb.networkmaster.function.flowmanagement.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.networkmaster.BaseActivity;
import com.jb.networkmaster.R;
import com.jb.networkmaster.function.flowmanagement.view.StatusBarUtils;

import unnamed.BezierInterpolator;
import unnamed.PreferenceStore;
import unnamed.SpeedFormatter;

public class FlowSetUpFinishActivity extends BaseActivity {

    public ImageButton backButton;

    public TextView totalTrafficView;

    private TextView description1View,description2View;

    private LinearLayout trafficLineLayout;
    private TextView finishTextView;
    private ImageView imageView;
    private LinearLayout titleLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_flow_set_up_finish);

        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.flow_blue_1c72b4));

        titleLayout = (LinearLayout) findViewById(R.id.flow_set_up_finish_title);
        imageView = (ImageView) findViewById(R.id.flow_set_up_img);
        trafficLineLayout = (LinearLayout) findViewById(R.id.flow_set_up_traffic_line);
        finishTextView = (TextView) findViewById(R.id.flow_set_up_finish);
        description1View = (TextView) findViewById(R.id.flow_set_finish_des1);
        description2View = (TextView) findViewById(R.id.flow_set_finish_des2);
        totalTrafficView = (TextView) findViewById(R.id.flow_set_up_finish_total_traffic);

        // The stored long, which is 0 when the key is absent, is formatted into a string array.
        // Element 0 has its commas removed and is joined directly to element 1, and a single space
        // follows.
        String[] formattedTotal = SpeedFormatter.format((double) PreferenceStore.getInstance(this).getLong("month_total_traffic", 0));
        totalTrafficView.setText(String.format("%s ", formattedTotal[0].replace(",","")+formattedTotal[1]));

        backButton = (ImageButton) findViewById(R.id.flow_set_finish_iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Array order sets the entrance order: the title starts first and the second description
        // last.
        View[] views = new View[]{titleLayout, imageView, trafficLineLayout, finishTextView, description1View, description2View};
        int count = views.length;

        for (int i = 0; i < count; i++) {
            AnimatorSet animatorSet = createEntranceAnimation(views[i]);
            // Delays step by 100 ms from 220 ms, so index 0 starts at 220 ms and index 5 at 720
            // ms. Each view therefore starts moving well before the previous view's 1500 ms
            // animation ends.
            animatorSet.setStartDelay(220 + 100 * i);
            animatorSet.start();
        }
    }

    /**
     * Builds a 1500 ms set but does not start it; the caller sets the delay and starts it. The set
     * slides the view from 500 px below its laid-out position up to that position while fading
     * alpha from 0 to 1.
     */
    private AnimatorSet createEntranceAnimation(final View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator translateYAnim = ObjectAnimator.ofFloat(view, "translationY",500, 0);
        translateYAnim.setDuration(1500);
        translateYAnim.setInterpolator(new AccelerateInterpolator(0.5f));
        translateYAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Visibility is forced to VISIBLE only when the slide actually starts, after the
                // start delay, so the view is shown even if the layout hid it.
                view.setVisibility(View.VISIBLE);
            }
        });
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view, "alpha", 0f,1f);
        alphaAnim.setDuration(1500);
        animatorSet.setInterpolator(new BezierInterpolator(0,1f, 0, 1f));
        animatorSet.play(alphaAnim).with(translateYAnim);
        return animatorSet;
    }

}
