/*
 * Home screen that renders the network status a HomePresenterImpl pushes through the HomeView
 * methods, forwards taps on the ball, status rows and bottom buttons back to it, and implements
 * the CleanPresenter rating dialog and store methods. onCreate binds views and builds the
 * presenter; each onResume starts monitoring, which renders the current status at once, then
 * starts the looping ball and circle animations, runs the rate and update checks, and reports home
 * entry on the first resume only. onPause stops monitoring and animations. Tap handlers act only
 * while isPageActive holds, and opening another screen clears it.
 */
package com.jb.networkmaster.homepage;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.networkmaster.R;
import com.jb.networkmaster.function.flowmanagement.activity.FlowIndexActivity;
import com.jb.networkmaster.function.menu.MenuFeedbackActivity;
import com.jb.networkmaster.function.networkoptimization.LoadingSpeedActivity;
import com.jb.networkmaster.function.privacy.PrivacyGuardActivity;
import com.jb.networkmaster.mobiledetect.MobileDetectActivity;
import com.jb.networkmaster.wifidetect.WifiDetectActivity;

import unnamed.AppInfoUtils;
import unnamed.AppTrafficSnapshot;
import unnamed.BoostStateManager;
import unnamed.CleanContract;
import unnamed.ConfirmDialogBuilder;
import unnamed.ConnectionRecord;
import unnamed.DialogCallbacks;
import unnamed.DrawableLoader;
import unnamed.RateFeedbackDialog;
import unnamed.RateGuideDialog;
import unnamed.RatePrefs;
import unnamed.RateToGpDialog;
import unnamed.ScoreDialog;
import unnamed.SpeedFormatter;
import unnamed.StatEvent;
import unnamed.StatisticsReporter;
import unnamed.UpdateNotice;

public class MainActivity extends PrivacyGuardActivity
        implements CleanContract.CleanPresenter, HomeContracts.HomeView {

    /**
     * The ball and circle one grow by 10% at their peak, from scale 1.0 to 1.1.
     */
    private static final float PULSE_ANIM_END_VALUE = 1.1F;
    private static final float BALL_PULSE_ANIM_START_VALUE = 1.0F;
    private static final float BALL_PULSE_ANIM_END_VALUE = PULSE_ANIM_END_VALUE;
    private static final float CIRCLE_ONE_PULSE_ANIM_START_VALUE = 1.0F;
    private static final float CIRCLE_ONE_PULSE_ANIM_END_VALUE = PULSE_ANIM_END_VALUE;
    /**
     * Circle three's alpha rises as value * 7 / 2 until value reaches 2/7, about 0.286, where it
     * hits 1.0; after that it follows 1 - value, so value 0.5 gives alpha 0.5.
     */
    private static final float CIRCLE_THREE_ALPHA_TUNE = 7F;

    // minimum change before a view is updated
    private static final double EPSILON = 0.003;

    /**
     * Broadcast with no extras on every resume.
     */
    private static final String ACTION_SHOOT_ME = "shoot_me";
    // UI control for animation
    private FrameLayout animContainer;
    private ImageView ballView;
    private View circleOne;
    private View circleTwo;
    private View circleThree;

    private TextView ballInfoText;
    private TextView ballInfoSubText;

    private TextView wifiNameText;
    private TextView wifiConnectStatusText;
    private TextView wifiSafeStatusText;
    private TextView wifiSpeedStatusText;

    private TextView networkAdvanceText;
    private TextView networkTrafficText;

    // cached value
    private float ballScale;
    /**
     * Like ballScale, these hold the last value pushed to each view; they start at 0, so the first
     * animation frame always differs by more than EPSILON and is applied.
     */
    private float circleOneScale;
    private float circleTwoScale;
    private float circleTwoAlpha;
    private float circleThreeScale;
    private float circleThreeAlpha;

    // Animations
    private ValueAnimator ballPulseAnimator;
    private ValueAnimator circleOnePulseAnimator;
    private ValueAnimator circleTwoFadeAnimator;
    private ValueAnimator circleThreeFadeAnimator;

    // Handler
    private Handler uiHandler;

    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always show it.
     */
    private long lastBackPressTime;

    /**
     * Each dialog is built lazily on its first show and nulled on dismiss, so its listener stays
     * fixed until then.
     */
    private ScoreDialog rateGuideDialog;
    private ScoreDialog rateFeedbackDialog;
    private ScoreDialog rateToGpDialog;

    private HomeContracts.HomePresenter homePresenter;
    /**
     * Created once in initDrawer. The home button opens its drawer only while the page is
     * active.
     */
    private HomeDrawerController drawerController;

    private CleanContract.CleanListener ratePrompt;
    private UpdateNotice updateNotice;

    /**
     * Where the screen was opened from, read from the home_from extra (default 1) and reported as
     * the home_enter value.
     */
    private int homeFrom = 1;
    /**
     * Set in onCreate and cleared on the first onResume, so home_enter is reported once per
     * creation, not on every return to the page.
     */
    private boolean firstLaunch = false;
    /**
     * Gate for every tap handler: true from onResume, false once this page starts another screen,
     * so repeated taps before the page comes back launch nothing further.
     */
    private boolean isPageActive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        firstLaunch = true;

        // Runs before the views are bound; a need_boost request opens the speed screen straight
        // from the launching intent.
        handleIntent(getIntent());

        initTopBar();
        initDrawer();

        initBallViews();
        initWifiViews();
        initNetworkTrafficButton();
        initNetworkAdvanceButton();

        uiHandler = new Handler(getMainLooper());

        // The views must be bound first, because startMonitoring in onResume calls back into the
        // show methods that write to them.
        homePresenter = new HomePresenterImpl(this, new NetworkStatusProvider());

        ratePrompt = new BoostStateManager(this, new RatePrefs());
        updateNotice = new UpdateNotice(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPageActive = true;

        if (homePresenter != null) {
            // Monitoring starts before reportHomeEnter below, since its initial refresh sets the
            // network state that event carries.
            homePresenter.startMonitoring();
        }

        // onPause nulls every animator, so each resume builds fresh ones; within one visible
        // period the replay reuses them.
        startAnimations();
        updateRatePrompt();

        if (ratePrompt != null) {
            // Both rate checks run on every resume: updateRatePrompt with no argument just above,
            // then this one with the current time.
            ratePrompt.checkRatePrompt(System.currentTimeMillis());
        }

        if (updateNotice != null) {
            updateNotice.showUpdateDialog();
        }

        if (firstLaunch) {
            firstLaunch = false;
            reportHomeEnter();
        }
        sendBroadcast(new Intent(ACTION_SHOOT_ME));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (homePresenter != null) {
            // Pairs with startMonitoring in onResume, so the presenter's receiver is registered
            // only between resume and pause.
            homePresenter.stopMonitoring();
        }
        stopAnimations();
    }

    @Override
    protected void onDestroy() {
        if (homePresenter != null) {
            // stopMonitoring does nothing if onPause already unregistered; nulling the presenter
            // makes the tap handlers and dialog callbacks skip it afterwards.
            homePresenter.stopMonitoring();
            homePresenter = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit. Example: a press at t shows the toast and records t; a
        // press at t+1500 exits, while one at t+2500 shows the toast again and restarts the
        // window.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            lastBackPressTime = System.currentTimeMillis();
            Toast.makeText(this, R.string.home_double_click_exit_app_tips, Toast.LENGTH_SHORT)
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            // Reread on every new intent, so the latest one wins; an intent without the extra
            // resets it to 1.
            homeFrom = intent.getIntExtra("home_from", 1);
            if (intent.getBooleanExtra("need_boost", false)) {
                openLoadingSpeed();
            }
        }
    }

    private void initTopBar() {
        // Home button
        ImageButton toggleNavButton = (ImageButton) findViewById(R.id.ib_home);
        toggleNavButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer opens with no delay, and side_show is reported only when it actually
                // opens.
                if (isPageActive && drawerController != null) {
                    drawerController.openDrawerDelayed(0);
                    reportSideShow();
                }
            }
        });

        // Home Title
        TextView title = (TextView) findViewById(R.id.tv_home_title);
        title.getPaint().setAntiAlias(true);
    }

    private void initDrawer() {
        if (drawerController == null) {
            drawerController = new HomeDrawerController(this);
            drawerController.setupDrawer();
        }

    }

    private void initBallViews() {
        //  === Ball Container ===
        animContainer = (FrameLayout) findViewById(R.id.fl_home_anim_container);

        // Ball
        ballView = (ImageView) findViewById(R.id.iv_ball);
        ballView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter routes this by its stored state: Wi-Fi detection, the mobile speed
                // dialog, or Wi-Fi settings.
                if (isPageActive && homePresenter != null) {
                    homePresenter.onBallClicked();
                }
            }
        });

        // ball info 1
        ballInfoText = (TextView) findViewById(R.id.tv_ball_info);
        ballInfoText.getPaint().setAntiAlias(true);

        // ball info 2
        ballInfoSubText = (TextView) findViewById(R.id.tv_ball_info2);
        ballInfoSubText.getPaint().setAntiAlias(true);

        // circle views
        circleOne = findViewById(R.id.v_circle_1);
        circleTwo = findViewById(R.id.v_circle_2);
        circleThree = findViewById(R.id.v_circle_3);
    }

    private void initNetworkTrafficButton() {
        networkTrafficText = (TextView) findViewById(R.id.tv_network_traffic_management);
        networkTrafficText.getPaint().setAntiAlias(true);
        networkTrafficText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPageActive && homePresenter != null) {
                    homePresenter.onTrafficClicked();
                }
                // Reported whether or not the tap reached the presenter.
                reportDataClick();
            }
        });
    }

    private void initNetworkAdvanceButton() {
        networkAdvanceText = (TextView) findViewById(R.id.tv_network_advance);
        networkAdvanceText.getPaint().setAntiAlias(true);
        networkAdvanceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPageActive && homePresenter != null) {
                    homePresenter.onBoostClicked();
                }
                // As with the traffic button, the click is reported even while the page is
                // inactive.
                reportBoostClick();
            }
        });
    }

    private void initWifiViews() {
        // Wi-Fi Name
        wifiNameText = (TextView) findViewById(R.id.tv_wifi_name);
        wifiNameText.getPaint().setAntiAlias(true);

        // === Wi-Fi Status ===
        // connect status
        wifiConnectStatusText = (TextView) findViewById(R.id.tv_wifi_connect_status);
        wifiConnectStatusText.getPaint().setAntiAlias(true);
        // The three status rows act like the ball; showMobileStatus and showNoConnection disable
        // some of them, and a disabled view does not fire its click listener.
        wifiConnectStatusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPageActive && homePresenter != null) {
                    homePresenter.onBallClicked();
                }
            }
        });

        // Wi-Fi safe status
        wifiSafeStatusText = (TextView) findViewById(R.id.tv_wifi_safe_status);
        wifiSafeStatusText.getPaint().setAntiAlias(true);
        wifiSafeStatusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPageActive && homePresenter != null) {
                    homePresenter.onBallClicked();
                }
            }
        });

        // Wi-Fi speed status
        wifiSpeedStatusText = (TextView) findViewById(R.id.tv_wifi_speed_status);
        wifiSpeedStatusText.getPaint().setAntiAlias(true);
        wifiSpeedStatusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPageActive && homePresenter != null) {
                    homePresenter.onBallClicked();
                }
            }
        });
    }

    /**
     * Levels 2, 3 and 4 map to the safe label; every other value, including 0 and negatives, maps
     * to not safe. Example: record.type 1 gives the not-safe string.
     */
    private String getSecurityLabel(final int level) {
        boolean isSafe = false;
        switch (level) {
            case 2:
            case 3:
            case 4:
                isSafe = true;
                break;

            default:
                break;
        }

        return isSafe
                ? getString(R.string.home_wifi_safe)
                : getString(R.string.home_wifi_not_safe);
    }

    // ================ Animations ================
    private void startAnimations() {
        // Timeline: the ball pulses from 0 to 2000 ms, circle one from 400 to 2400 ms, circle two
        // fades from 1400 to 2400 ms and circle three from 2000 to 2700 ms; circle three's end
        // listener then waits 3000 ms, so the cycle restarts at about 5700 ms.
        startBallPulse();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startCircleOnePulse();
            }
        }, 400);

        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startCircleTwoFade();
            }
        }, 1400);

        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startCircleThreeFade();
            }
        }, 2000);
    }

    private void stopAnimations() {

        // Ball Pulse Animation
        if (ballPulseAnimator != null) {
            ballPulseAnimator.cancel();
            ballPulseAnimator.removeAllUpdateListeners();
            ballPulseAnimator.removeAllListeners();
            ballPulseAnimator = null;
        }

        // Circle One Pulse Animation
        if (circleOnePulseAnimator != null) {
            circleOnePulseAnimator.cancel();
            circleOnePulseAnimator.removeAllUpdateListeners();
            circleOnePulseAnimator.removeAllListeners();
            circleOnePulseAnimator = null;
        }

        // Circle Two Fade In Animation
        if (circleTwoFadeAnimator != null) {
            circleTwoFadeAnimator.cancel();
            circleTwoFadeAnimator.removeAllUpdateListeners();
            circleTwoFadeAnimator.removeAllListeners();
            circleTwoFadeAnimator = null;
        }

        // Circle Three Fade In Animation
        if (circleThreeFadeAnimator != null) {
            circleThreeFadeAnimator.cancel();
            circleThreeFadeAnimator.removeAllUpdateListeners();
            circleThreeFadeAnimator.removeAllListeners();
            circleThreeFadeAnimator = null;
        }

        // UI Handler
        if (uiHandler != null) {
            // Removes the queued starts and any queued replay, also the one that cancelling circle
            // three's running fade queues through its end listener. Each animator above was
            // cancelled, stripped of listeners and nulled, so the next start builds a fresh one.
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    private void startBallPulse() {
        // == Initialization Animation
        if (ballPulseAnimator == null) {
            ballPulseAnimator =
                    ValueAnimator.ofFloat(BALL_PULSE_ANIM_START_VALUE, BALL_PULSE_ANIM_END_VALUE);
            ballPulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final float value = (float) animation.getAnimatedValue();
                    // With a range of 1.0 to 1.1 and a 0.003 step, at most about 33 scale changes
                    // are applied in each direction.
                    if (Math.abs(ballScale - value) >= EPSILON) {
                        ballScale = value;
                        ballView.setScaleX(ballScale);
                        ballView.setScaleY(ballScale);
                    }
                }
            });
            ballPulseAnimator.setInterpolator(new AccelerateInterpolator());
            ballPulseAnimator.setDuration(1000);
            // One repeat in REVERSE mode runs 1.0 to 1.1 and back, 1000 ms each way, for 2000 ms
            // in total.
            ballPulseAnimator.setRepeatCount(1);
            // Set the pulse repeat style
            ballPulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
        }

        // == Start Animation
        ballPulseAnimator.start();
    }

    private void startCircleOnePulse() {
        // == Initialization Animation
        if (circleOnePulseAnimator == null) {
            circleOnePulseAnimator =
                    ValueAnimator.ofFloat(
                            CIRCLE_ONE_PULSE_ANIM_START_VALUE, CIRCLE_ONE_PULSE_ANIM_END_VALUE
                    );
            circleOnePulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final float value = (float) animation.getAnimatedValue();
                    if (Math.abs(circleOneScale - value) >= EPSILON) {
                        circleOneScale = value;
                        circleOne.setScaleX(circleOneScale);
                        circleOne.setScaleY(circleOneScale);

                    }
                }
            });
            circleOnePulseAnimator.setInterpolator(new AccelerateInterpolator());
            circleOnePulseAnimator.setDuration(1000);
            // The same two-way pulse as the ball, started 400 ms later.
            circleOnePulseAnimator.setRepeatCount(1);
            // Set the pulse repeat style
            circleOnePulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
        }

        // == Start Animation
        circleOnePulseAnimator.start();
    }

    private void startCircleTwoFade() {
        // == Initialization Animation
        if (circleTwoFadeAnimator == null) {
            circleTwoFadeAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
            circleTwoFadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final float value = (float) animation.getAnimatedValue();

                    // set scale
                    final float finalScale = 0.1F * value + 1.0F;
                    // set alpha
                    final float finalAlpha = 1 - value;

                    // Alpha is written only when scale moved by at least EPSILON, so both change
                    // in the same frames.
                    boolean isUpdateScale = Math.abs(circleTwoScale - finalScale) >= EPSILON;

                    if (isUpdateScale) {
                        circleTwoScale = finalScale;
                        circleTwoAlpha = finalAlpha;
                        circleTwo.setScaleX(circleTwoScale);
                        circleTwo.setScaleY(circleTwoScale);
                        circleTwo.setAlpha(circleTwoAlpha);

                    }
                }
            });
            circleTwoFadeAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // The ring is shown only while the fade runs and hidden when it ends; a cancel
                    // leaves its visibility as it is.
                    if (circleTwo.getVisibility() != View.VISIBLE) {
                        circleTwo.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (circleTwo.getVisibility() != View.INVISIBLE) {
                        circleTwo.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            // Decelerating, so most of the growth and fade happens early in the 1000 ms.
            circleTwoFadeAnimator.setInterpolator(new DecelerateInterpolator());
            circleTwoFadeAnimator.setDuration(1000);
        }

        // == Start Animation
        circleTwoFadeAnimator.start();
    }

    private void startCircleThreeFade() {
        // == Initialization Animation
        if (circleThreeFadeAnimator == null) {
            circleThreeFadeAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
            circleThreeFadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final float value = (float) animation.getAnimatedValue();
                    // set scale
                    final float finalScale = 0.1F * value + 1.0F;
                    // set alpha
                    float finalAlpha;
                    // Example: value 0.2 takes the linear branch and gives 0.7; value 0.3 is past
                    // 2/7 and gives 1 - 0.3 = 0.7.
                    if (value < 2 / CIRCLE_THREE_ALPHA_TUNE) {
                        // set linear change value
                        finalAlpha = value * CIRCLE_THREE_ALPHA_TUNE / 2;
                    } else {
                        // set decelerate change value
                        finalAlpha = 1 - value;
                    }
                    boolean isUpdateScale = Math.abs(circleThreeScale - finalScale) >= EPSILON;

                    // As with circle two, alpha is written only in frames where scale moved by at
                    // least EPSILON.
                    if (isUpdateScale) {
                        circleThreeScale = finalScale;
                        circleThreeAlpha = finalAlpha;
                        circleThree.setScaleX(circleThreeScale);
                        circleThree.setScaleY(circleThreeScale);
                        circleThree.setAlpha(circleThreeAlpha);

                    }
                }
            });
            circleThreeFadeAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    if (circleThree.getVisibility() != View.VISIBLE) {
                        circleThree.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (circleThree.getVisibility() != View.INVISIBLE) {
                        circleThree.setVisibility(View.INVISIBLE);
                    }
                    // Wait A While to Start Replay of This Animations
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startAnimations();
                        }
                    }, 3000);

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            circleThreeFadeAnimator.setInterpolator(new DecelerateInterpolator());
            circleThreeFadeAnimator.setDuration(700);
        }

        // == Start Animation
        circleThreeFadeAnimator.start();
    }

    // ================ View Interfaces ================

    @Override
    public void showWifiStatus(String ssid, ConnectionRecord record, final AppTrafficSnapshot snapshot) {
        // make sure visibility is ok
        if (ballInfoSubText.getVisibility() != View.VISIBLE) {
            // Restores the sub text that showNoConnection takes out of the layout with GONE.
            ballInfoSubText.setVisibility(View.VISIBLE);
        }

        // make sure is enable
        wifiConnectStatusText.setEnabled(true);
        wifiSafeStatusText.setEnabled(true);
        wifiSpeedStatusText.setEnabled(true);

        ballInfoText.setText(R.string.home_wifi);
        int textSizeRes = R.dimen.home_ball_info_text_size_50;
        // Restores the large size after showNoConnection switched the ball text to the 32 size.
        ballInfoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(textSizeRes));
        ballInfoSubText.setText(R.string.home_wifi_detect_network);
        // If we have not known the Wi-Fi name, we need show unknown
        if (!TextUtils.isEmpty(ssid)) {
            wifiNameText.setText(getString(R.string.home_wifi_connected, ssid));
        } else {
            wifiNameText.setText(
                    getString(R.string.home_wifi_connected, getString(R.string.common_unknown)));
        }

        wifiConnectStatusText.setText(getString(R.string.home_wifi_connect_status_success));

        // A null record, which the presenter passes when none is stored or it is more than a day
        // old, shows the generic security label.
        if (record != null) {
            wifiSafeStatusText.setText(getSecurityLabel(record.type));
        } else {
            wifiSafeStatusText.setText(getString(R.string.home_security_status_name));
        }

        if (snapshot != null) {
            // SpeedFormatter turns the stored speed into the text placed in the common speed
            // template.
            String speedString = SpeedFormatter.format(snapshot.speed);
            wifiSpeedStatusText.setText(getString(R.string.common_speed_style, speedString));
        } else {
            wifiSpeedStatusText.setText(getString(R.string.home_speed_status_name));
        }
    }

    @Override
    public void showMobileStatus(String generation, final AppTrafficSnapshot snapshot) {
        // make sure visibility is ok
        if (ballInfoSubText.getVisibility() != View.VISIBLE) {
            ballInfoSubText.setVisibility(View.VISIBLE);
        }

        // make sure is enable
        wifiConnectStatusText.setEnabled(false);
        wifiSafeStatusText.setEnabled(false);
        wifiSpeedStatusText.setEnabled(true);

        int textSizeRes = R.dimen.home_ball_info_text_size_50;
        ballInfoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(textSizeRes));
        // A null or empty generation shows the unknown label in both the ball and the name line.
        if (!TextUtils.isEmpty(generation)) {
            ballInfoText.setText(generation);
            ballInfoSubText.setText(R.string.home_mobile_speed_test);
            wifiNameText.setText(getString(R.string.home_mobile_safe, generation));
        } else {
            ballInfoText.setText(R.string.common_unknown);
            ballInfoSubText.setText(R.string.home_mobile_speed_test);
            wifiNameText.setText(R.string.common_unknown);
        }

        if (snapshot != null) {
            String speedString = SpeedFormatter.format(snapshot.speed);
            wifiSpeedStatusText.setText(getString(R.string.common_speed_style, speedString));
        } else {
            wifiSpeedStatusText.setText(getString(R.string.home_speed_status_name));
        }
    }

    @Override
    public void showNoConnection() {
        // make sure visibility is OK
        if (ballInfoSubText.getVisibility() != View.GONE) {
            ballInfoSubText.setVisibility(View.GONE);
        }
        // make sure is enable
        wifiConnectStatusText.setEnabled(false);
        wifiSafeStatusText.setEnabled(false);
        wifiSpeedStatusText.setEnabled(false);

        int textSizeRes = R.dimen.home_ball_info_text_size_32;
        ballInfoText.setText(getString(R.string.home_go_to_connection));
        ballInfoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(textSizeRes));
        wifiNameText.setText(getString(R.string.home_no_connection));

        wifiConnectStatusText.setText(getString(R.string.home_connection_status_name));
        wifiSafeStatusText.setText(getString(R.string.home_security_status_name));
        wifiSpeedStatusText.setText(getString(R.string.home_speed_status_name));

    }

    @Override
    public void openWifiSettings() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);

        // Falls back to the general settings screen when no activity resolves the Wi-Fi settings
        // action.
        if (getPackageManager().resolveActivity(intent, PackageManager.GET_RESOLVED_FILTER) != null) {
            startActivity(intent);
        } else {
            intent = new Intent(Settings.ACTION_SETTINGS);
            startActivity(intent);
        }
        reportConnectClick();
        // Cleared so further taps are ignored until onResume runs on return; the other open
        // methods do the same.
        isPageActive = false;
    }

    @Override
    public void openMobileDetect() {
        // Reached only through the speed dialog's positive button, by way of setSpeedTestConsent.
        startActivity(new Intent(this, MobileDetectActivity.class));
        reportSpeedClick();
        isPageActive = false;
    }

    @Override
    public void openWifiDetect() {
        // Opened when the ball or a status row is tapped while the presenter's state is Wi-Fi.
        startActivity(new Intent(this, WifiDetectActivity.class));
        reportDetectClick();
        isPageActive = false;
    }

    @Override
    public void openFlowManagement() {
        startActivity(new Intent(this, FlowIndexActivity.class));
        isPageActive = false;
    }

    @Override
    public void openLoadingSpeed() {
        // Also reached from handleIntent when need_boost is set, and from the boost button in
        // every state except no connection.
        startActivity(new Intent(this, LoadingSpeedActivity.class));
        isPageActive = false;
    }

    @Override
    public void showNoSimTip() {
        // Shown through AppInfoUtils with the application context, unlike the no-connection tip,
        // which uses Toast directly with a long duration.
        AppInfoUtils.showToast(getApplicationContext(), R.string.home_tips_no_sim_card);
        // Always reported with source 1; reportDataShow sends value "1" and the source as extra.
        reportDataShow(1);
    }

    @Override
    public void showNoConnectionTip() {
        Toast.makeText(this, R.string.home_tips_no_connection, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showMobileSpeedDialog() {

        final ConfirmDialogBuilder confirmDialog = new ConfirmDialogBuilder(MainActivity.this);

        // 220 dp converted to pixels; at density 2.0 the width is 440 px.
        confirmDialog.setWidth((int)(220 * getResources().getDisplayMetrics().density));

        Drawable icon = DrawableLoader.load(this, R.drawable.dialog_mobile_speed_icon);
        // Sized to its own intrinsic width and height before being passed as the first of the four
        // drawables.
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        confirmDialog.setDrawables(icon, null, null, null);

        confirmDialog.setTitle(R.string.home_mobile_speed_test_dialog_title);
        confirmDialog.setTitleColor(getResources().getColor(R.color.new_dialog_title));
        confirmDialog.setMessage(R.string.home_mobile_speed_test_dialog_message);
        confirmDialog.setMessageColor(getResources().getColor(R.color.new_dialog_title));
        confirmDialog.setPositiveText(R.string.common_ok);
        confirmDialog.setNegativeText(R.string.common_cancel);
        // Only the positive button passes true, which opens mobile detection; negative and cancel
        // pass false and leave the page as it is.
        confirmDialog.setButtonListener(new DialogCallbacks.DialogButtonListener() {
            @Override
            public void onPositiveClick() {
                if (homePresenter != null) {
                    homePresenter.setSpeedTestConsent(true);
                }
            }

            @Override
            public void onNegativeClick() {
                if (homePresenter != null) {
                    homePresenter.setSpeedTestConsent(false);
                }
            }

            @Override
            public void onCancelClick() {
                if (homePresenter != null) {
                    homePresenter.setSpeedTestConsent(false);
                }
            }
        });
        confirmDialog.show();
    }

    /**
     * Requires onCreate to have run, because ratePrompt is assigned there and is not
     * null-checked here.
     */
    public void updateRatePrompt() {
        ratePrompt.checkRatePrompt();
    }

    private void reportHomeEnter() {
        StatEvent statEvent = StatEvent.create();
        statEvent.eventName = "home_enter";
        statEvent.value = String.valueOf(homeFrom);
        // Reads the presenter without a null check, so it relies on onResume calling it while the
        // presenter exists; the state was set by the refresh that startMonitoring ran just before.
        statEvent.extra = String.valueOf(homePresenter.getNetworkState());
        StatisticsReporter.report(statEvent);
    }

    private void reportDetectClick() {
        StatEvent statEvent = StatEvent.create();
        statEvent.eventName = "home_detect_cli";
        StatisticsReporter.report(statEvent);
    }

    private void reportSpeedClick() {
        StatEvent statEvent = StatEvent.create();
        statEvent.eventName = "home_speed_cli";
        StatisticsReporter.report(statEvent);
    }

    private void reportConnectClick() {
        StatEvent statEvent = StatEvent.create();
        statEvent.eventName = "home_connect_cli";
        StatisticsReporter.report(statEvent);
    }

    private void reportDataClick() {
        StatEvent statEvent = StatEvent.create();
        statEvent.eventName = "home_data_cli";
        StatisticsReporter.report(statEvent);
    }

    private void reportBoostClick() {
        StatEvent statEvent = StatEvent.create();
        statEvent.eventName = "home_boost_cli";
        StatisticsReporter.report(statEvent);
    }

    private void reportSideShow() {
        StatEvent statEvent = StatEvent.create();
        statEvent.eventName = "home_side_show";
        statEvent.value = "1";
        StatisticsReporter.report(statEvent);
    }

    @Override
    public void showRateGuideDialog(ScoreDialog.ScoreDialogListener listener) {
        // The listener is attached only when the dialog is built; a later call with another
        // listener reuses the cached dialog and its first listener until a dismiss method nulls
        // it.
        if (rateGuideDialog == null) {

            rateGuideDialog = new RateGuideDialog(this);
            rateGuideDialog.setListener(listener);
        }
        rateGuideDialog.show();
    }

    @Override
    public void showRateFeedbackDialog(ScoreDialog.ScoreDialogListener listener) {
        if (rateFeedbackDialog == null) {

            rateFeedbackDialog = new RateFeedbackDialog(this);
            rateFeedbackDialog.setListener(listener);
        }
        rateFeedbackDialog.show();
    }

    @Override
    public void showRateToGpDialog(ScoreDialog.ScoreDialogListener listener) {
        if (rateToGpDialog == null) {

            rateToGpDialog = new RateToGpDialog(this);
            rateToGpDialog.setListener(listener);
        }
        rateToGpDialog.show();
    }

    @Override
    public void dismissRateGuideDialog() {
        if (rateGuideDialog != null) {
            // Nulling after dismiss makes the next show build a fresh dialog with the listener
            // given then.
            rateGuideDialog.dismiss();
            rateGuideDialog = null;
        }
    }

    @Override
    public void dismissRateFeedbackDialog() {
        if (rateFeedbackDialog != null) {
            rateFeedbackDialog.dismiss();
            rateFeedbackDialog = null;
        }
    }

    @Override
    public void dismissRateToGpDialog() {
        if (rateToGpDialog != null) {
            rateToGpDialog.dismiss();
            rateToGpDialog = null;
        }
    }

    @Override
    public void openMenuFeedback() {
        // Cleared before starting the activity, like the view's open methods.
        isPageActive = false;
        Intent intent = new Intent(this, MenuFeedbackActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean openStorePage() {
        // Cleared before the attempt, whatever result AppInfoUtils returns.
        isPageActive = false;
        return AppInfoUtils.openStorePage(this);
    }

    private void reportDataShow(int fromValue) {
        StatEvent statEvent = StatEvent.create();
        statEvent.eventName = "data_show";
        statEvent.value = String.valueOf(1);
        statEvent.extra = String.valueOf(fromValue);
        StatisticsReporter.report(statEvent);
    }

    @Override
    protected void releaseReceiver() {
        // Drops the reference held in the inherited receiver field.
        receiver = null;
    }

}
