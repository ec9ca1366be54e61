/*
 * Shows the "already at best" result screen. An entrance animation shrinks the top panel from full
 * screen height down to 258 dp while the icon rises into place. The icon then slides horizontally
 * from a centred position back to its layout position, and finally the description is shown and
 * starts scrolling. The try button opens RubNetWorkActivity and is hidden when there is no
 * network. A boost_scan_show event with value "2" is reported on creation.
 */
package com.jb.networkmaster.function.networkoptimization;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.networkmaster.R;
import com.jb.networkmaster.common.ui.AutoScrollTextView;
import com.jb.networkmaster.function.rubnetwork.RubNetWorkActivity;

import unnamed.StatisticsReporter;
import unnamed.StatEvent;
import unnamed.Logger;
import unnamed.DeviceUtils;
import unnamed.DensityUtils;

/**
 * 当前已是最佳状态。
 */
public class NetBestResultActivity extends AppCompatActivity {

    private LinearLayout topLayout;
    private AutoScrollTextView resultDescribe;
    private TextView describeTitle;
    private TextView describeContent;
    private ImageView netBestIcon;
    private ImageView optimizationIcon;
    private Button tryButton;
    private ImageButton backButton;
    /**
     * Read in onCreate before initViews, because setTopLayoutHeight uses it while the entrance
     * animator runs.
     */
    private int screenHeight;
    private float translationX;
    /**
     * Both the animator's start value and the divisor in setTopLayoutHeight, so value /
     * startOffset runs from 1 down to 0.
     */
    private int startOffset = 400;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_best_result);

        screenHeight = getScreenHeight();
        initViews();
        Logger.log("NetBestResultActivity", "当前已是最佳化结果显示统计");
        reportStats();
    }

    private void initViews() {
        topLayout = (LinearLayout) findViewById(R.id.ll_top);
        resultDescribe = (AutoScrollTextView) findViewById(R.id.tv_result_describe);
        resultDescribe.setVisibility(View.INVISIBLE);
        describeTitle = (TextView) findViewById(R.id.tv_describe_title);
        describeContent = (TextView) findViewById(R.id.tv_describe_content);
        netBestIcon = (ImageView) findViewById(R.id.iv_net_best);
        optimizationIcon = (ImageView) findViewById(R.id.iv_optimization_show);
        tryButton = (Button) findViewById(R.id.btn_try);
        backButton = (ImageButton) findViewById(R.id.iv_back);
        if (!DeviceUtils.hasNetwork(this)) {
            tryButton.setVisibility(View.GONE);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NetBestResultActivity.this, RubNetWorkActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // startEntranceAnimation only builds and returns the animator; it is started here.
        startEntranceAnimation().start();
    }

    public Animator startEntranceAnimation() {
        // View positions are known only after layout, so the offset is computed in this callback.
        // The listener removes itself so the offset is computed once.
        optimizationIcon.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                optimizationIcon.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Offset = half screen width − left − x. For example, width 1080, left 300 and x
                // 300 give 540 − 300 − 300 = −60.
                translationX = getScreenWidth() / 2 - optimizationIcon.getLeft() - optimizationIcon.getX();
                optimizationIcon.setTranslationX(translationX);
            }
        });
        // Keyframes 400 → 200 → 0 over 1000 ms.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(startOffset, startOffset / 2, 0);
        valueAnimator.setDuration(1000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = Math.abs((int) animation.getAnimatedValue());
                // The same value drives the panel height and the icon's vertical offset in pixels,
                // so the icon starts 400 px low and rises to 0.
                setTopLayoutHeight(topLayout, (value));
                optimizationIcon.setTranslationY((value));
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The horizontal slide starts only after the vertical phase ends.
                createSlideAnimator().start();
            }
        });
        return valueAnimator;
    }

    public Animator createSlideAnimator() {
        // Moves the icon from the offset computed in onGlobalLayout back to 0 over 300 ms, then
        // reveals the description.
        ObjectAnimator animator = ObjectAnimator.ofFloat(optimizationIcon, "translationX", translationX, 0);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                resultDescribe.setVisibility(View.VISIBLE);
                resultDescribe.startScrolling();
            }
        });
        return animator;
    }

    private void setTopLayoutHeight(LinearLayout view, float multiple) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // height = base + (screen − base) × value / 400, with base = dp2px(258). With a base of
        // 774 px and a screen of 1920 px, value 400 gives 1920, value 200 gives 1347, and value 0
        // gives 774.
        params.height = (int) (DensityUtils.dp2px(258, NetBestResultActivity.this) + (screenHeight - DensityUtils.dp2px(258, NetBestResultActivity.this)) * multiple / startOffset);
        view.setLayoutParams(params);
    }

    /**
     * 获得屏幕高度
     */
    private int getScreenHeight() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /**
     * 获得屏幕宽度
     */
    private int getScreenWidth() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * 上传通讯：boost_scan_show
     */
    private void reportStats() {
        StatEvent statEvent = StatEvent.obtain();
        statEvent.eventName = "boost_scan_show";
        statEvent.value = "2";
        StatisticsReporter.report(statEvent);
    }
}
