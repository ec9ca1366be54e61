/*
 * Plays a dial animation while a presenter, attached to AppCacheManager, runs a network
 * optimization scan. It then opens one of two result screens when the presenter calls
 * gotoOptimizationResult or gotoNetBestResult. The dial runs in two phases: startRotateAnimation
 * spins the rings and pointer with accelerating animations, and when the outer ring's spin ends,
 * startDecelerateAnimation runs decelerating ones with the directions swapped. When the outer
 * ring's slowdown ends, presenter.onScanFinished is called. The stopped flag, set in onStop and
 * cleared in onResume, gates every step. onStop also releases the cache manager and finishes the
 * screen, so a scan is not resumed from the background. Both back routes report an exit event,
 * with entrance "1" or "2".
 */
package com.jb.networkmaster.function.networkoptimization;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.jb.networkmaster.BaseActivity;
import com.jb.networkmaster.R;
import com.jb.networkmaster.TheApplication;

import unnamed.AppCacheManager;
import unnamed.OptimizationPresenter;
import unnamed.OptimizationContract;
import unnamed.StatisticsReporter;
import unnamed.StatEvent;
import unnamed.Logger;

public class LoadingSpeedActivity extends BaseActivity implements OptimizationContract.OptimizationViewContract {
    private OptimizationContract.OptimizationPresenterContract presenter;
    private ImageView imageLoad;
    private ImageView imageLoadMiddle;
    private ImageView imageScale;
    private ImageView imagePoint;
    private ImageButton imageBack;

    private AppCacheManager appCacheManager;

    /**
     * True from onStop until the next onResume. It is checked by each animation start and by the
     * scan-finished callback.
     */
    private boolean stopped;

    private Animation scaleAnim;
    private Animation clockwiseAnim;
    private Animation antiClockwiseAnim;

    private Animation decelerateClockwiseAnim;
    private Animation decelerateAntiClockwiseAnim;

    private Handler handler;

    private Drawable pointDrawable;
    private Drawable vagueDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading_speed);
        // Loaded once and swapped on the pointer: the blurred image appears 1 s into the spin, and
        // the sharp one returns 500 ms into the slowdown.
        pointDrawable = getResources().getDrawable(R.drawable.speed_point);
        vagueDrawable = getResources().getDrawable(R.drawable.speed_point_vague);

        initViews();
        handler = new Handler();
        presenter = new OptimizationPresenter(this);
        // getInstance can return null before init, so the manager is initialised with the
        // application context and fetched again.
        appCacheManager = AppCacheManager.getInstance();
        if (appCacheManager == null) {
            AppCacheManager.init(TheApplication.getAppContext());
            appCacheManager = AppCacheManager.getInstance();
        }
        // The presenter is attached to the cache manager before start is called.
        presenter.attach(appCacheManager);
        presenter.start();
    }

    private void initViews() {
        imageLoad = (ImageView) findViewById(R.id.iv_speed_loading_circle_outer);
        imageLoadMiddle = (ImageView) findViewById(R.id.iv_speed_loading_circle_middle);
        imageScale = (ImageView) findViewById(R.id.iv_speed_loading_circle_scale);
        imagePoint = (ImageView) findViewById(R.id.iv_speed_loading_circle_point);
        imageBack = (ImageButton) findViewById(R.id.iv_back);

        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("LoadingSpeedActivity", "上传网络优化扫描过程中按返回退出");
                reportExit("1");
                // Drops any pending pointer-image swap before the screen closes.
                handler.removeCallbacksAndMessages(null);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        stopped = false;
        resumeAnimations();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // stopped is set before cancelAnimations. Animation.cancel fires onAnimationEnd on a
        // running animation, and the flag keeps those callbacks from starting the slowdown or
        // reporting a finished scan.
        stopped = true;
        cancelAnimations();

        // With the presenter nulled here, a late end-of-slowdown callback skips onScanFinished.
        appCacheManager.release();
        presenter = null;
        appCacheManager = null;
        // Leaving the screen ends it; the isFinishing check skips a second finish when a back
        // route already closed it.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        Logger.log("LoadingSpeedActivity", "上传网络优化扫描过程中按系统返回键退出");
        reportExit("2");
        super.onBackPressed();
    }

    private void resumeAnimations() {
        if (!stopped) {
            startScaleAnimation();
            startRotateAnimation();
        }
    }

    private void startScaleAnimation() {
        if (!stopped) {
            if (imageScale != null) {
                imageScale.clearAnimation();
            }
            // Animation objects are loaded once and reused on every resume.
            if (scaleAnim == null) {
                scaleAnim = AnimationUtils.loadAnimation(this, R.anim.speed_loading_circle_scal_inter_anim);
            }
            imageScale.startAnimation(scaleAnim);
        }
    }

    @Override
    public void startRotateAnimation() {
        if (!stopped) {
            if (imageLoad == null || imageLoadMiddle == null || imagePoint == null) {
                return;
            }
            imageLoad.clearAnimation();
            imageLoadMiddle.clearAnimation();
            imagePoint.clearAnimation();
            // The listener is attached only when the animation is first loaded, so later resumes
            // don't add another one.
            if (clockwiseAnim == null) {
                clockwiseAnim = AnimationUtils.loadAnimation(this, R.anim.speed_loading_circle_clockwise_accelerate_anim);
                clockwiseAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        synchronized (LoadingSpeedActivity.this) {
                            // The end of the outer ring's accelerating spin is what moves the dial
                            // into its slowdown phase.
                            startDecelerateAnimation();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
            if (antiClockwiseAnim == null) {
                antiClockwiseAnim = AnimationUtils.loadAnimation(this, R.anim.speed_loading_circle_anti_clockwise_accelerate_anim);
            }

            // The middle ring and the pointer share one Animation object, so they turn in step.
            imageLoad.startAnimation(clockwiseAnim);
            imageLoadMiddle.startAnimation(antiClockwiseAnim);
            imagePoint.startAnimation(antiClockwiseAnim);

            //加入延迟变化
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imagePoint.setImageDrawable(vagueDrawable);
                }
            }, 1000);
        }
    }

    private void startDecelerateAnimation() {
        if (!stopped) {
            if (imageLoad == null || imageLoadMiddle == null || imagePoint == null) {
                return;
            }
            imageLoad.clearAnimation();
            imageLoadMiddle.clearAnimation();
            imagePoint.clearAnimation();
            if (decelerateClockwiseAnim == null) {
                decelerateClockwiseAnim = AnimationUtils.loadAnimation(this, R.anim.speed_loading_circle_clockwise_decelerate_anim);
            }
            if (decelerateAntiClockwiseAnim == null) {
                decelerateAntiClockwiseAnim = AnimationUtils.loadAnimation(this, R.anim.speed_loading_circle_anti_clockwise_decelerate_anim);
                decelerateAntiClockwiseAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // A stop, or a cancel during onStop, before the slowdown ends does not
                        // report the scan as finished.
                        if (presenter != null && !stopped) {
                            presenter.onScanFinished();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

            // Directions swap here: the middle ring and pointer slow down clockwise and the outer
            // ring anticlockwise. Only the outer ring's animation carries the listener that ends
            // the scan.
            imageLoadMiddle.startAnimation(decelerateClockwiseAnim);
            imagePoint.startAnimation(decelerateClockwiseAnim);
            imageLoad.startAnimation(decelerateAntiClockwiseAnim);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imagePoint.setImageDrawable(pointDrawable);
                }
            }, 500);
        }
    }

    private void cancelAnimations() {
        // Each animation is cancelled only while it has started and not ended; afterwards every
        // view's animation is cleared regardless.
        if (scaleAnim != null && scaleAnim.hasStarted() && !scaleAnim.hasEnded()) {
            scaleAnim.cancel();
        }

        if (clockwiseAnim != null && clockwiseAnim.hasStarted() && !clockwiseAnim.hasEnded()) {
            clockwiseAnim.cancel();
        }

        if (decelerateClockwiseAnim != null && decelerateClockwiseAnim.hasStarted() && !decelerateClockwiseAnim.hasEnded()) {
            decelerateClockwiseAnim.cancel();
        }

        if (antiClockwiseAnim != null && antiClockwiseAnim.hasStarted() && !antiClockwiseAnim.hasEnded()) {
            antiClockwiseAnim.cancel();
        }

        if (decelerateAntiClockwiseAnim != null && decelerateAntiClockwiseAnim.hasStarted() && !decelerateAntiClockwiseAnim.hasEnded()) {
            decelerateAntiClockwiseAnim.cancel();
        }

        if (imageLoad != null) {
            imageLoad.clearAnimation();
        }
        if (imageLoadMiddle != null) {
            imageLoadMiddle.clearAnimation();
        }
        if (imageScale != null) {
            imageScale.clearAnimation();
        }
        if (imagePoint != null) {
            imagePoint.clearAnimation();
        }
    }

    /**
     * 上传通讯：boost_animation_exit
     *
     * @param entrance 退出扫描动画的方法：1：按返回键； 2：按系统返回键
     */
    private void reportExit(String entrance) {
        // The exit event carries its name and, as extra, the entrance code "1" or "2" passed by
        // the caller.
        StatEvent statEvent = StatEvent.obtain();
        statEvent.eventName = "boost_animation_exit";
        statEvent.extra = entrance;
        StatisticsReporter.report(statEvent);
    }

    @Override
    public void gotoOptimizationResult() {
        // Stops the dial, opens the result screen, drops pending image swaps and finishes, so back
        // does not return to the scan. gotoNetBestResult follows the same steps.
        cancelAnimations();
        Intent intent = new Intent(LoadingSpeedActivity.this, OptimizationResultActivity.class);
        startActivity(intent);
        handler.removeCallbacksAndMessages(null); //全部删除
        finish();
    }

    @Override
    public void gotoNetBestResult() {
        cancelAnimations();
        Intent intent = new Intent(LoadingSpeedActivity.this, NetBestResultActivity.class);
        startActivity(intent);
        handler.removeCallbacksAndMessages(null); //全部删除
        finish();
    }
}
