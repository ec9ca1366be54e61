/*
 * Runs a three-stage Wi-Fi check screen covering connection, security and speed. It drives the
 * detector behind WifiDetectContracts and animates each stage while that detector's results arrive
 * through the callback methods. Each animator reports its start and end by sending a numbered
 * empty message to WifiDetectHandler on the main looper, and handleMessage chains the stages: the
 * middle-icon scale (1, 2) starts ring spin A (3, 4), the two halves of A start ring spin B (5,
 * 6), and the end of B either restarts the spin after 1.5 s or moves to the next step. Result
 * callbacks clear restartRequested so the next end of B advances, or they advance at once when no
 * spin is running (stepInProgress false). The speed stage chains pointer dot, pointer, rings and
 * dial labels, moves the pointer through a queue of angles from setSpeed, and opens the result
 * screen 2 s after setFinalSpeed. onPause stops the detector, cancels every animation and finishes
 * the activity.
 */
package com.jb.networkmaster.wifidetect;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jb.networkmaster.BaseActivity;
import com.jb.networkmaster.R;
import com.jb.networkmaster.TheApplication;
import com.jb.networkmaster.function.wifiscanresult.WiFiScanResultActivity;
import com.jb.networkmaster.function.wifiscanresult.WiFiScanResultBean;

import java.util.ArrayList;

import unnamed.DrawableLoader;
import unnamed.Logger;
import unnamed.SpeedFormatter;
import unnamed.StatEvent;
import unnamed.StatisticsReporter;

/**
 * setConnected, setNoPortal, setInternetReachable and setSecure need checkRotateAnimator to exist,
 * and setAllPassed, setSecure and setFinalSpeed need statusPulseAnimator. Both are created in
 * message 2 when a stage starts, and the pulse is created again when the dial labels finish,
 * because cancelAnimations in enterSpeedStep sets it to null.
 */
public class WifiDetectActivity extends BaseActivity implements WifiDetectContracts.WifiDetectCallback {

    private TextView titleText;

    /**
     * The status icons and texts for the three stages start disabled in initStatusViews. Each pair
     * is enabled when its stage begins: signal and safe in message 2, speed in message 7.
     */
    private ImageView signalIcon;
    private ImageView safeIcon;
    private ImageView speedIcon;
    private TextView signalStatusText;
    private TextView safeStatusText;
    private TextView speedStatusText;

    /**
     * connectStepContainer slides up one row per connection result inside connectStepScroll.
     * Message 1 of step 2 hides the scroll, and message 2 then swaps connectStepContainer for
     * securityStepContainer.
     */
    private ScrollView connectStepScroll;
    private LinearLayout connectStepContainer;
    private LinearLayout securityStepContainer;
    private ImageView wifiAvailableStatus;
    private TextView wifiAvailableDesc;
    private ImageView wifiPortalStatus;
    private TextView wifiPortalDesc;
    private ImageView internetStatus;
    private TextView internetAvailableDesc;
    private ImageView wifiSecurityStatus;
    private TextView wifiSecurityDesc;

    /**
     * Rings 1 to 4 surround middleIcon during the first two steps. The pointer, the dot and speed
     * rings 1 to 3 form the dial of step 3. speedMarkLabels holds the dial labels in order, with
     * index 0 placed at the left end of the arc.
     */
    private ImageView middleIcon;
    private ImageView circle1Icon;
    private ImageView circle2Icon;
    private ImageView circle3Icon;
    private ImageView circle4Icon;
    private ImageView pointerDotIcon;
    private ImageView pointerIcon;
    private ImageView speedRing1Icon;
    private ImageView speedRing2Icon;
    private ImageView speedRing3Icon;
    private TextView speedText;
    private ArrayList<TextView> speedMarkLabels;

    /**
     * Each animator is built on first use by its create method and set to null by
     * cancelAnimations, so the next use builds a fresh one with its listeners attached.
     */
    private ValueAnimator checkRotateAnimator;
    private ValueAnimator middleScaleAnimator;
    private ValueAnimator circle12Animator;
    private ValueAnimator circle34Animator;
    private ValueAnimator circle34ReverseAnimator;
    private ValueAnimator circle12ReverseAnimator;
    private ValueAnimator pointerDotAnimator;
    private ValueAnimator pointerAnimator;
    private ValueAnimator speedRing2Animator;
    private ValueAnimator speedRing3Animator;
    private ValueAnimator statusPulseAnimator;

    /**
     * Every animator listener and delayed action goes through this handler and first checks it for
     * null. Setting it to null in onDestroy therefore silences anything that fires later.
     */
    private WifiDetectHandler handler;

    // 当前检测步骤：1=连接检测，2=安全检测，3=速度检测
    private int currentStep;
    // 连接检测中正在检测的子项：1=连通性，2=认证门户，3=互联网
    private int checkIndex;
    // 两组环动画都结束（计数到2）后才处理结束状态
    private int finishedAnimCount;
    // 当前步骤动画是否仍在运行
    private boolean stepInProgress;
    // 检测结果返回前是否需要继续旋转
    private boolean restartRequested;
    // onResume时是否延迟开始检测
    private boolean pendingEnter;

    /**
     * These fields hold the last progress value each throttled update listener applied. The
     * matching end message resets each one to 0, so the next run compares against its starting
     * point.
     */
    private float checkRotateProgress;
    private float middleScaleProgress;
    private float pointerDotProgress;
    private float pointerProgress;
    private float speedRing2Progress;
    private float speedRing3Progress;
    private float pulseProgress;

    /**
     * One threshold per dial label, in label order, in bits per second. setSpeed assumes
     * ascending order.
     */
    private ArrayList<Long> speedThresholds;
    /**
     * A queue of pointer target angles in degrees. The head stays in the list until its rotation
     * ends, so a non-empty list means a rotation is running.
     */
    private ArrayList<Integer> rotationTasks;
    /**
     * Created in message 2 of step 1, and stopped and set to null by the back button and by
     * onPause. Callers check it for null because delayed actions and label chains can run after it
     * is gone.
     */
    private WifiDetectContracts.WifiDetector scanChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_detect);

        // Bound to the main looper, so every animator message and delayed action runs on the UI
        // thread that owns the views.
        handler = new WifiDetectHandler(getMainLooper());
        pendingEnter = true;
        // These lists must exist before initSpeedViews, which fills speedMarkLabels and
        // speedThresholds.
        speedMarkLabels = new ArrayList<TextView>();
        speedThresholds = new ArrayList<Long>();
        rotationTasks = new ArrayList<Integer>();

        initHeader();
        initSpeedViews();
        initStepViews();
        initStatusViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // pendingEnter is set true in onCreate and never cleared here, so each resume that still
        // has a handler posts startConnectStep after 300 ms. cancelAnimations or onDestroy removes
        // the post if the screen goes away first.
        if (pendingEnter && handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startConnectStep();
                }
            }, 300);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 停止检测
        if (scanChecker != null) {
            // Setting the detector to null makes the delayed result launch in setFinalSpeed and
            // the label chain skip their detector calls.
            scanChecker.stop();
            scanChecker = null;
        }
        // Clears queued handler messages, including a pending startConnectStep, a ring restart or
        // the result-screen launch, before the activity finishes.
        cancelAnimations();
        // 当页面不可见时，直接关闭
        if (!isFinishing()) {
            // Finishing here means the check never continues after the screen is hidden. The scan
            // above is dropped rather than paused.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // 清除所有线程/异步消息
        if (handler != null) {
            // Nulling the field after clearing the queue means any animator callback that still
            // fires during teardown skips its message.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity, and onPause then stops the detector. The statistics value
        // "2" marks the system back key; the header button reports "1".
        super.onBackPressed();
        reportExit(true);
    }

    private void initHeader() {
        ImageButton ibBack = (ImageButton) findViewById(R.id.ib_back);
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops and drops the detector before finishing, so onPause finds nothing left to
                // stop.
                if (scanChecker != null) {
                    scanChecker.stop();
                    scanChecker = null;
                }
                // 点击返回
                WifiDetectActivity.this.finish();
                reportExit(false);
            }
        });

        titleText = (TextView) findViewById(R.id.tv_home_title);
        // 设置标题文字（抗锯齿）
        titleText.getPaint().setAntiAlias(true);
    }

    private void initStatusViews() {
        signalIcon = (ImageView) findViewById(R.id.iv_wifi_detect_signal);
        // Disabled views mark stages that have not started yet. Messages 2 and 7 enable them as
        // each stage begins.
        signalIcon.setEnabled(false);
        safeIcon = (ImageView) findViewById(R.id.iv_wifi_detect_safe);
        safeIcon.setEnabled(false);
        speedIcon = (ImageView) findViewById(R.id.iv_wifi_detect_speed);
        speedIcon.setEnabled(false);

        signalStatusText = (TextView) findViewById(R.id.tv_wifi_detect_status_signal);
        signalStatusText.setEnabled(false);
        // 设置信号状态（抗锯齿）
        signalStatusText.getPaint().setAntiAlias(true);
        safeStatusText = (TextView) findViewById(R.id.tv_wifi_detect_status_safe);
        safeStatusText.setEnabled(false);
        // 设置安全状态文字（抗锯齿）
        safeStatusText.getPaint().setAntiAlias(true);
        speedStatusText = (TextView) findViewById(R.id.tv_wifi_detect_status_speed);
        speedStatusText.setEnabled(false);
        // 设置速度状态文字（抗锯齿）
        speedStatusText.getPaint().setAntiAlias(true);
    }

    private void initSpeedViews() {
        middleIcon = (ImageView) findViewById(R.id.iv_wifi_detect_middle_icon);
        circle1Icon = (ImageView) findViewById(R.id.iv_wifi_detect_circle1);
        circle2Icon = (ImageView) findViewById(R.id.iv_wifi_detect_circle2);
        circle3Icon = (ImageView) findViewById(R.id.iv_wifi_detect_circle3);
        circle4Icon = (ImageView) findViewById(R.id.iv_wifi_detect_circle4);
        pointerDotIcon = (ImageView) findViewById(R.id.iv_wifi_detect_speed_pointer_dot);
        pointerIcon = (ImageView) findViewById(R.id.iv_wifi_detect_speed_pointer);
        speedRing1Icon = (ImageView) findViewById(R.id.iv_wifi_detect_speed_circle1);
        speedRing2Icon = (ImageView) findViewById(R.id.iv_wifi_detect_speed_circle2);
        speedRing3Icon = (ImageView) findViewById(R.id.iv_wifi_detect_speed_circle3);

        speedText = (TextView) findViewById(R.id.tv_wifi_detect_speed);
        speedText.getPaint().setAntiAlias(true);

        speedMarkLabels.add((TextView) findViewById(R.id.tv_wifi_detect_speed_mark_0kb));
        speedMarkLabels.add((TextView) findViewById(R.id.tv_wifi_detect_speed_mark_200kb));
        speedMarkLabels.add((TextView) findViewById(R.id.tv_wifi_detect_speed_mark_400kb));
        speedMarkLabels.add((TextView) findViewById(R.id.tv_wifi_detect_speed_mark_800kb));
        speedMarkLabels.add((TextView) findViewById(R.id.tv_wifi_detect_speed_mark_1_6mb));
        speedMarkLabels.add((TextView) findViewById(R.id.tv_wifi_detect_speed_mark_3_0mb));
        speedMarkLabels.add((TextView) findViewById(R.id.tv_wifi_detect_speed_mark_6_0mb));
        speedMarkLabels.add((TextView) findViewById(R.id.tv_wifi_detect_speed_mark_12_0mb));
        speedMarkLabels.add((TextView) findViewById(R.id.tv_wifi_detect_speed_mark_25_0mb));
        speedMarkLabels.add((TextView) findViewById(R.id.tv_wifi_detect_speed_mark_50_0mb));

        // Turns each dial label's text into a threshold. The last two characters are taken as the
        // unit and the rest as the number. For example, a label reading 200kb gives 200 × 1024 =
        // 204800, and 1.6mb gives about 1.6 × 1048576 ≈ 1677721 after the cast.
        int count = speedMarkLabels.size();
        for (int i = 0; i < count; i++) {
            TextView tv = speedMarkLabels.get(i);
            tv.getPaint().setAntiAlias(true);
            // Lowercasing lets "KB" and "kb" match alike. A text ending in neither unit keeps
            // multiply at 0, so its threshold becomes 0.
            String value = tv.getText().toString().toLowerCase();
            long multiply = 0;
            if (value.endsWith("kb")) {
                multiply = 1024;
            } else if (value.endsWith("mb")) {
                multiply = 1024 * 1024;
            }
            // The text must be a number followed by exactly two unit characters. Otherwise
            // Float.valueOf throws and onCreate fails.
            Float number = Float.valueOf(value.substring(0, value.length() - 2));
            speedThresholds.add((long) (number * multiply));
        }
    }

    private void initStepViews() {
        connectStepScroll = (ScrollView) findViewById(R.id.sv_wifi_detect_connect_step_desc_container);
        connectStepContainer = (LinearLayout) findViewById(R.id.ll_wifi_detect_connect_step_desc_container);
        securityStepContainer = (LinearLayout) findViewById(R.id.ll_wifi_detect_wifi_security_step_desc_container);

        wifiAvailableStatus = (ImageView) findViewById(R.id.iv_wifi_detect_wifi_available_check_status);
        wifiAvailableDesc = (TextView) findViewById(R.id.tv_wifi_detect_wifi_available_check_desc);
        wifiAvailableDesc.getPaint().setAntiAlias(true);

        wifiPortalStatus = (ImageView) findViewById(R.id.iv_wifi_detect_wifi_portal_check_status);
        wifiPortalDesc = (TextView) findViewById(R.id.tv_wifi_detect_wifi_portal_check_desc);
        wifiPortalDesc.getPaint().setAntiAlias(true);

        internetStatus = (ImageView) findViewById(R.id.iv_wifi_detect_internet_available_check_status);
        internetAvailableDesc = (TextView) findViewById(R.id.tv_wifi_detect_internet_available_check_desc);
        internetAvailableDesc.getPaint().setAntiAlias(true);

        wifiSecurityStatus = (ImageView) findViewById(R.id.iv_wifi_detect_wifi_security_check_status);
        wifiSecurityDesc = (TextView) findViewById(R.id.tv_wifi_detect_wifi_security_check_desc);
        wifiSecurityDesc.getPaint().setAntiAlias(true);
    }

    /**
     * 连接检测
     */
    private void startConnectStep() {
        // currentStep must be set before the scale animation starts, because messages 1 and 2
        // branch on it to choose the icon and which detector call to make.
        currentStep = 1;
        playMiddleScale();
    }

    /**
     * 安全检测
     */
    private void startSecurityStep() {
        currentStep = 2;
        // The security step reuses the same scale transition. Message 1 then swaps the icon and
        // hides the connection list, and message 2 advances the detector.
        playMiddleScale();
    }

    /**
     * 速度检测
     */
    private void startSpeedStep() {
        currentStep = 3;
        // The speed step skips the middle-icon scale and goes straight to the dial chain.
        enterSpeedStep();
    }

    /**
     * 步骤过渡缩放：0.5→1.0
     */
    private void playMiddleScale() {
        // The animator is reused across steps one and two. Its start and end messages, 1 and 2,
        // carry the step-specific work.
        if (middleScaleAnimator == null) {
            createMiddleScaleAnimator();
        }
        middleScaleAnimator.start();
    }

    /**
     * 开始环旋转
     */
    private void beginConnectPhase() {
        // Also used for the security step and for the 1.5 s restart posted by message 6.
        // stepInProgress tells the result callbacks that a spin is running, so they let it finish
        // instead of advancing at once.
        stepInProgress = true;
        startRingRotationA();
    }

    // 旋转动画A：四个圈同时加速旋转10圈
    private void startRingRotationA() {
        // The rings are looked up in onCreate. Without them no spin starts, so no message 4 or 6
        // arrives and the step does not advance by this path.
        if (circle1Icon == null || circle2Icon == null || circle3Icon == null || circle4Icon == null) {
            return;
        }
        // When the spin restarts after the 1.5 s pause, the animators from the previous round
        // already exist and have ended. Cancelling them is then a no-op, and start() plays them
        // again from the beginning.
        if (circle12Animator == null) {
            createCircle12Animator();
        } else {
            circle12Animator.cancel();
        }
        circle12Animator.start();
        // 同时启动环3、4反向加速旋转10圈
        if (circle34ReverseAnimator == null) {
            createCircle34ReverseAnimator();
        } else {
            circle34ReverseAnimator.cancel();
        }
        circle34ReverseAnimator.start();
    }

    // 旋转动画B：四个圈同时旋转1圈后减速停止
    private void startRingRotationB() {
        // Runs once both halves of ring A have ended, as counted in message 4. The end messages of
        // B, message 6, are counted again before the step may advance.
        if (circle1Icon == null || circle2Icon == null || circle3Icon == null || circle4Icon == null) {
            return;
        }
        if (circle34Animator == null) {
            createCircle34Animator();
        } else {
            circle34Animator.cancel();
        }
        circle34Animator.start();
        // 同时环1、2反向旋转1圈后减速停止
        if (circle12ReverseAnimator == null) {
            createCircle12ReverseAnimator();
        } else {
            circle12ReverseAnimator.cancel();
        }
        circle12ReverseAnimator.start();
    }

    /**
     * 进入网速检测界面
     */
    private void enterSpeedStep() {
        // 取消所有动画
        cancelAnimations();
        // 隐藏安全检测区域
        securityStepContainer.setVisibility(View.GONE);
        // 隐藏中间图标与圆环
        middleIcon.setVisibility(View.INVISIBLE);
        // The cancelAnimations call just before this removed every pending message and delayed
        // action, including a queued ring restart from message 6. Nothing from steps one and two
        // can run after the dial appears.
        circle1Icon.setVisibility(View.INVISIBLE);
        circle2Icon.setVisibility(View.INVISIBLE);
        circle3Icon.setVisibility(View.INVISIBLE);
        circle4Icon.setVisibility(View.INVISIBLE);
        // 启动指针中心点动画
        playPointerDotAnim();
    }

    // 指针动画1：中心点缩放出现
    private void playPointerDotAnim() {
        // Starts the speed chain. The end of the dot (8) starts the pointer, the end of the
        // pointer (10) starts the rings, and the end of ring 3 (14) reveals the labels.
        if (pointerDotAnimator == null) {
            createPointerDotAnimator();
        }
        pointerDotAnimator.start();
    }

    // 指针动画2：缩放显示指针
    private void playPointerAnim() {
        if (pointerAnimator == null) {
            createPointerAnimator();
        }
        pointerAnimator.start();
    }

    // 圆环动画：测速圆环淡入并旋转
    private void playSpeedRingAnim() {
        // Ring 3 has a 100 ms start delay and the same 600 ms duration as ring 2. It therefore
        // ends about 100 ms after ring 2, so message 14 comes last and the labels appear only
        // after both rings have settled.
        if (speedRing2Animator == null) {
            createSpeedRing2Animator();
        }
        speedRing2Animator.start();
        if (speedRing3Animator == null) {
            createSpeedRing3Animator();
        }
        speedRing3Animator.start();
    }

    // 速度标记动画：0→50逐个出现，然后开始检测速度
    private void startSpeedMarks() {
        // The radius resource is read in pixels. The chain starts at label 0, the left end of the
        // arc.
        showSpeedMarks(getResources().getDimension(R.dimen.wifi_detect_speed_mark_radius), 0);
    }

    /***************************** 箭头旋转 *******************************/

    // 将指针目标角度加入队列，依次执行旋转
    private void enqueuePointerAngle(int angle) {
        // 限制最大角度为180度（对应最大刻度）
        if (angle > 180) {
            // With ten labels, setSpeed yields at most 8 × 20 + 20 = 180, so the clamp only acts
            // on larger inputs.
            angle = 180;
        }
        rotationTasks.add(angle);
        // 队列中只有当前一项时开始旋转
        if (rotationTasks.size() == 1) {
            // A size of one means no rotation was running, since a running head stays in the list.
            // Otherwise the new angle waits, and the readings play in order instead of
            // overlapping.
            animatePointerQueue();
        }
    }

    private void animatePointerQueue() {
        if (rotationTasks != null && rotationTasks.size() > 0) {
            final int angle = rotationTasks.get(0);
            // Animates from the pointer's current rotation to the absolute target angle in 400 ms.
            // For example, going from 30 to 170 degrees sweeps 140 degrees.
            ObjectAnimator oa = ObjectAnimator.ofFloat(pointerIcon, "rotation", angle);
            oa.setDuration(400);
            oa.setInterpolator(new AccelerateDecelerateInterpolator());
            oa.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The head leaves the queue only after its rotation ends. Snapping to the
                    // exact angle removes any rounding from the last frame before the next queued
                    // angle starts.
                    int ang = rotationTasks.remove(0);
                    pointerIcon.setRotation(ang);
                    animatePointerQueue();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            oa.start();
        }
    }

    /******************************* 逐个显示测速标签 ********************************/

    private void showSpeedMarks(final float radius, final int index) {
        // Places one label every 100 ms through delayed calls to itself. An index past the end
        // falls into the branch that finishes the dial.
        if (speedMarkLabels != null && index >= 0 && index < speedMarkLabels.size()) {
            TextView marker = speedMarkLabels.get(index);
            if (marker != null) {
                // 每隔20度一个标记，从180度依次到0度
                double angle = Math.toRadians((180 - index * 20)); // 将度转化为弧度
                // The arc runs from 180 degrees for index 0 down to 0 degrees for index 9. For
                // example, index 0 gives cos 180° = -1 and sin 180° = 0, so the label moves radius
                // pixels to the left at the same height; index 4 is at 100 degrees and lands
                // slightly left of centre and near the top. Screen y grows downward, hence the
                // negated translationY.
                double marginY = Math.sin(angle) * radius; // 与水平线的垂直差距
                marker.setTranslationX((float) (Math.cos(angle) * radius) /*与水平线的平行差距*/);
                marker.setTranslationY((float) -marginY);
                marker.setVisibility(View.VISIBLE);
            }
            // Without a handler the chain stops, so the last branch and the detector advance never
            // run.
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSpeedMarks(radius, index + 1);
                    }
                }, 100);
            }
        } else {
            // Reached only after the last label has been placed. Advancing the detector here is
            // what starts the speed measurement.
            if (scanChecker != null) {
                // 进入下一项检测
                scanChecker.advance();
            }
            // 标记显示完成，显示数值
            speedText.setVisibility(View.VISIBLE);
            if (statusPulseAnimator == null) {
                createStatusPulseAnimator();
            }
            statusPulseAnimator.start();
        }
    }

    // 取消所有动画
    private void cancelAnimations() {
        // 清空消息队列
        if (handler != null) {
            // Clearing the queue first drops queued step transitions and delayed actions. Each
            // animator is then cancelled, stripped of its listeners and set to null, so its create
            // method builds a fresh one on next use.
            handler.removeCallbacksAndMessages(null);
        }
        if (checkRotateAnimator != null) {
            checkRotateAnimator.cancel();
            checkRotateAnimator.removeAllUpdateListeners();
            checkRotateAnimator.removeAllListeners();
            checkRotateAnimator = null;
        }
        if (middleScaleAnimator != null) {
            middleScaleAnimator.cancel();
            middleScaleAnimator.removeAllUpdateListeners();
            middleScaleAnimator.removeAllListeners();
            middleScaleAnimator = null;
        }
        if (circle12Animator != null) {
            circle12Animator.cancel();
            circle12Animator.removeAllUpdateListeners();
            circle12Animator.removeAllListeners();
            circle12Animator = null;
        }
        if (circle34Animator != null) {
            circle34Animator.cancel();
            circle34Animator.removeAllUpdateListeners();
            circle34Animator.removeAllListeners();
            circle34Animator = null;
        }
        if (circle34ReverseAnimator != null) {
            circle34ReverseAnimator.cancel();
            circle34ReverseAnimator.removeAllUpdateListeners();
            circle34ReverseAnimator.removeAllListeners();
            circle34ReverseAnimator = null;
        }
        if (circle12ReverseAnimator != null) {
            circle12ReverseAnimator.cancel();
            circle12ReverseAnimator.removeAllUpdateListeners();
            circle12ReverseAnimator.removeAllListeners();
            circle12ReverseAnimator = null;
        }
        if (pointerDotAnimator != null) {
            pointerDotAnimator.cancel();
            pointerDotAnimator.removeAllUpdateListeners();
            pointerDotAnimator.removeAllListeners();
            pointerDotAnimator = null;
        }
        if (pointerAnimator != null) {
            pointerAnimator.cancel();
            pointerAnimator.removeAllUpdateListeners();
            pointerAnimator.removeAllListeners();
            pointerAnimator = null;
        }
        if (speedRing2Animator != null) {
            speedRing2Animator.cancel();
            speedRing2Animator.removeAllUpdateListeners();
            speedRing2Animator.removeAllListeners();
            speedRing2Animator = null;
        }
        if (speedRing3Animator != null) {
            speedRing3Animator.cancel();
            speedRing3Animator.removeAllUpdateListeners();
            speedRing3Animator.removeAllListeners();
            speedRing3Animator = null;
        }
        if (statusPulseAnimator != null) {
            statusPulseAnimator.cancel();
            statusPulseAnimator.removeAllUpdateListeners();
            statusPulseAnimator.removeAllListeners();
            statusPulseAnimator = null;
        }
    }

    /***************************** 动画工厂 *******************************/

    // 检测项状态图标旋转动画：0→1对应角度0→360
    private void createCheckRotateAnimator() {
        checkRotateAnimator = ValueAnimator.ofFloat(0, 1);
        checkRotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float progress = (Float) valueAnimator.getAnimatedValue();
                float angle = 360.0f * progress;
                // 变化不足0.05时跳过更新
                if (Math.abs(checkRotateProgress - progress) >= 0.05) {
                    // A change of 0.05 is 18 degrees of a turn, so the spinner moves in steps of
                    // at least that much. Only the stored progress is compared; elapsed time is
                    // not.
                    checkRotateProgress = progress;
                    // 连接检测：按当前子项旋转对应的状态图标
                    if (currentStep == 1) {
                        // checkIndex selects the row under test. Message 2 sets it to 1, and
                        // setConnected and setNoPortal move it to 2 and 3.
                        if (checkIndex == 1) {
                            wifiAvailableStatus.setRotation(angle);
                        } else if (checkIndex == 2) {
                            wifiPortalStatus.setRotation(angle);
                        } else if (checkIndex == 3) {
                            internetStatus.setRotation(angle);
                        }
                    } else if (currentStep == 2) {
                        wifiSecurityStatus.setRotation(angle);
                    }
                }
            }
        });
        checkRotateAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (handler != null) {
                    // Message 17 sets every status icon upright before the spin starts, so a row
                    // spun earlier does not start part-way round.
                    handler.sendEmptyMessage(17);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (handler != null) {
                    handler.sendEmptyMessage(18);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // On Android, cancel also reports an end to listeners of a started animator, so a
                // cancel sends message 18 twice. Resetting rotations to 0 is harmless when
                // repeated, and a stopped spinner never rests at an angle.
                if (handler != null) {
                    handler.sendEmptyMessage(18);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        checkRotateAnimator.setInterpolator(new LinearInterpolator());
        checkRotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
        // The spin never ends by itself. It stops only when a result callback or cancelAnimations
        // cancels it.
        checkRotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        checkRotateAnimator.setDuration(600);
    }

    // 步骤过渡动画：中间图标缩放0.5x→1x
    private void createMiddleScaleAnimator() {
        middleScaleAnimator = ValueAnimator.ofFloat(0, 1);
        middleScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float progress = (Float) valueAnimator.getAnimatedValue();
                // 变化不足0.05时跳过更新
                float scale = 0.5f + 0.5f * progress;
                // The scale runs linearly from 0.5 to 1: progress 0.5 gives 0.75. Over 400 ms the
                // progress rises 0.05 every 20 ms, so the icon is resized at most about every 20
                // ms; message 2 then sets the exact final scale of 1.
                if (Math.abs(middleScaleProgress - progress) >= 0.05) {
                    middleScaleProgress = progress;
                    middleIcon.setScaleX(scale);
                    middleIcon.setScaleY(scale);
                }
            }
        });
        middleScaleAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (handler != null) {
                    // Message 1 picks the icon for the current step and sets the starting scale of
                    // 0.5 before the first throttled update arrives.
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (handler != null) {
                    // Message 2 starts the ring spin and the detector work for the current step.
                    // Cancelling this animator sends no message from the empty cancel handler.
                    handler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        middleScaleAnimator.setInterpolator(new LinearInterpolator());
        middleScaleAnimator.setDuration(400);
    }

    // 环1+2加速旋转10圈
    private void createCircle12Animator() {
        circle12Animator = ValueAnimator.ofFloat(0, 1);
        circle12Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float progress = (Float) valueAnimator.getAnimatedValue();
                // Progress 0 gives 3600 and progress 1 gives 0, so rings 1 and 2 turn ten times
                // and come to rest upright. With the accelerate interpolator the angle changes
                // slowly at first and fast near the end, so the spin speeds up.
                float angle = 360.0f * 10 - 360.0f * 10 * progress;
                // 同时旋转环1、2
                circle1Icon.setRotation(angle);
                circle2Icon.setRotation(angle);
            }
        });
        circle12Animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (handler != null) {
                    // Both halves of ring A send 3 and 4. Message 4 counts two ends before ring B
                    // is played.
                    handler.sendEmptyMessage(3);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (handler != null) {
                    handler.sendEmptyMessage(4);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // 加速旋转
        circle12Animator.setInterpolator(new AccelerateInterpolator());
        circle12Animator.setDuration(4000);
    }

    // 环3+4旋转1圈后减速停止
    private void createCircle34Animator() {
        circle34Animator = ValueAnimator.ofFloat(0, 1);
        circle34Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float progress = (Float) valueAnimator.getAnimatedValue();
                // Rings 3 and 4 go from 360 degrees down to 0, one turn that slows down under the
                // decelerate interpolator and stops upright.
                float angle = 360.0f * 1 - 360.0f * 1 * progress;
                // 同时旋转环3、4
                circle3Icon.setRotation(angle);
                circle4Icon.setRotation(angle);
            }
        });
        circle34Animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Message 5 has no case in the handler. Message 6 is counted with the end of the
                // other half of ring B.
                if (handler != null) {
                    handler.sendEmptyMessage(5);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (handler != null) {
                    handler.sendEmptyMessage(6);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // 减速停止
        circle34Animator.setInterpolator(new DecelerateInterpolator());
        circle34Animator.setDuration((1000));
    }

    // 环3+4反向加速旋转10圈
    private void createCircle34ReverseAnimator() {
        circle34ReverseAnimator = ValueAnimator.ofFloat(0, 1);
        circle34ReverseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float progress = (Float) valueAnimator.getAnimatedValue();
                // The formula simplifies to -3600 + 3600 × progress, running from -3600 to 0.
                // Rings 3 and 4 therefore turn ten times opposite to rings 1 and 2 and finish
                // together with them after 4000 ms.
                float angle = -360.0f * 10 - (-360.0f * 10 * progress);
                // 同时旋转环3、4
                circle3Icon.setRotation(angle);
                circle4Icon.setRotation(angle);
            }
        });
        circle34ReverseAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (handler != null) {
                    handler.sendEmptyMessage(3);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (handler != null) {
                    handler.sendEmptyMessage(4);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // 加速旋转
        circle34ReverseAnimator.setInterpolator(new AccelerateInterpolator());
        circle34ReverseAnimator.setDuration(4000);
    }

    // 环1+2反向旋转1圈后减速停止
    private void createCircle12ReverseAnimator() {
        circle12ReverseAnimator = ValueAnimator.ofFloat(0, 1);
        circle12ReverseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float progress = (Float) valueAnimator.getAnimatedValue();
                // The formula simplifies to -360 + 360 × progress: one reverse turn for rings 1
                // and 2, matching the forward turn of rings 3 and 4 in ring B.
                float angle = -360.0f * 1 - ((-360.0f * 1) * progress);
                // 同时旋转环1、2
                circle1Icon.setRotation(angle);
                circle2Icon.setRotation(angle);
            }
        });
        circle12ReverseAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (handler != null) {
                    handler.sendEmptyMessage(5);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (handler != null) {
                    handler.sendEmptyMessage(6);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // 减速停止
        circle12ReverseAnimator.setInterpolator(new DecelerateInterpolator());
        circle12ReverseAnimator.setDuration((1000));
    }

    // 指针中心点缩放出现
    private void createPointerDotAnimator() {
        pointerDotAnimator = ValueAnimator.ofFloat(0, 1);
        pointerDotAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float progress = (Float) valueAnimator.getAnimatedValue();
                // 变化不足0.05时跳过更新
                if (Math.abs(pointerDotProgress - progress) >= 0.05) {
                    // The dot grows from scale 0 set in message 7. Throttled frames may stop short
                    // of 1, so message 8 sets the full size.
                    pointerDotProgress = progress;
                    pointerDotIcon.setScaleX(progress);
                    pointerDotIcon.setScaleY(progress);
                }
            }
        });
        pointerDotAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (handler != null) {
                    handler.sendEmptyMessage(7);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (handler != null) {
                    handler.sendEmptyMessage(8);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        pointerDotAnimator.setInterpolator(new AccelerateInterpolator());
        pointerDotAnimator.setDuration(600);
    }

    // 指针缩放出现
    private void createPointerAnimator() {
        pointerAnimator = ValueAnimator.ofFloat(0, 1);
        pointerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float progress = (Float) valueAnimator.getAnimatedValue();
                // 变化不足0.05时跳过更新
                if (Math.abs(pointerProgress - progress) >= 0.05) {
                    // Message 9 sets the pointer to scale 0 before it becomes visible, so it grows
                    // from nothing. Message 10 sets the full size.
                    pointerProgress = progress;
                    pointerIcon.setScaleX(progress);
                    pointerIcon.setScaleY(progress);
                }
            }
        });
        pointerAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (handler != null) {
                    handler.sendEmptyMessage(9);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (handler != null) {
                    handler.sendEmptyMessage(10);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        pointerAnimator.setInterpolator(new AccelerateInterpolator());
        pointerAnimator.setDuration(600);
    }

    // 测速圆环2淡入，并从-30度转回0度
    private void createSpeedRing2Animator() {
        speedRing2Animator = ValueAnimator.ofFloat(0, 1);
        speedRing2Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float progress = (Float) valueAnimator.getAnimatedValue();
                // The angle runs from -30 to 0 while alpha runs from 0 to 1, so ring 2 fades in
                // while turning back to upright. Message 12 sets the exact end values.
                float angle = -60.0f * 0.5f - (-60.0f * 0.5f * progress);
                // 变化不足0.05时跳过更新
                if (Math.abs(speedRing2Progress - progress) >= 0.05) {
                    speedRing2Progress = progress;
                    speedRing2Icon.setAlpha(progress);
                    speedRing2Icon.setRotation(angle);
                }
            }
        });
        speedRing2Animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (handler != null) {
                    handler.sendEmptyMessage(11);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (handler != null) {
                    handler.sendEmptyMessage(12);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        speedRing2Animator.setInterpolator(new LinearInterpolator());
        speedRing2Animator.setDuration(600);
    }

    // 测速圆环3淡入，并从30度转回0度
    private void createSpeedRing3Animator() {
        speedRing3Animator = ValueAnimator.ofFloat(0, 1);
        speedRing3Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float progress = (Float) valueAnimator.getAnimatedValue();
                // The same as ring 2 but mirrored, from +30 to 0, so the two rings close in from
                // opposite sides.
                float angle = 60.0f * 0.5f - (60.0f * 0.5f * progress);
                // 变化不足0.05时跳过更新
                if (Math.abs(speedRing3Progress - progress) >= 0.05) {
                    speedRing3Progress = progress;
                    speedRing3Icon.setAlpha(progress);
                    speedRing3Icon.setRotation(angle);
                }
            }
        });
        speedRing3Animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (handler != null) {
                    handler.sendEmptyMessage(13);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (handler != null) {
                    handler.sendEmptyMessage(14);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        speedRing3Animator.setInterpolator(new LinearInterpolator());
        // This delay is what makes the end of ring 3 the last event of the ring stage.
        speedRing3Animator.setStartDelay(100);
        speedRing3Animator.setDuration(600);
    }

    // 状态图标渐隐渐现（循环，alpha 0→1往返）
    private void createStatusPulseAnimator() {
        statusPulseAnimator = ValueAnimator.ofFloat(0, 1);
        statusPulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float progress = (Float) valueAnimator.getAnimatedValue();
                // 变化不足0.05时跳过更新
                if (Math.abs(pulseProgress - progress) >= 0.05) {
                    pulseProgress = progress;
                    // In steps one and two the pulse fades the step icon and the middle icon
                    // together. In step 3 middleIcon is already hidden, so only the speed icon
                    // pulses.
                    if (currentStep == 1) {
                        // 信号相关的状态
                        signalIcon.setAlpha(progress);
                        middleIcon.setAlpha(progress);
                    } else if (currentStep == 2) {
                        // 安全相关的状态
                        safeIcon.setAlpha(progress);
                        middleIcon.setAlpha(progress);
                    } else if (currentStep == 3) {
                        // 网速相关的状态
                        speedIcon.setAlpha(progress);
                    }
                }
            }
        });
        statusPulseAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (handler != null) {
                    handler.sendEmptyMessage(15);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (handler != null) {
                    handler.sendEmptyMessage(16);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        statusPulseAnimator.setInterpolator(new LinearInterpolator());
        statusPulseAnimator.setDuration(500);
        // The pulse repeats until a result callback or cancelAnimations cancels it. Reverse mode
        // makes alpha go 0→1→0, one full cycle per second.
        statusPulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // 无限往返重复动画
        statusPulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
    }

    @Override
    public void setConnected(boolean hasWifi) {
        Logger.d("WifiDetectActivity", "updateScanWifiAvailable");
        // Stops the spinner on the connectivity row before showing its result. Message 18 then
        // sets the icon upright.
        checkRotateAnimator.cancel();
        // 是否已连接上wifi
        if (hasWifi) {
            wifiAvailableStatus.setImageResource(R.drawable.wifi_detect_check_success);
        } else {
            wifiAvailableStatus.setImageResource(R.drawable.wifi_detect_check_failed);
        }

        // The portal row appears only once connectivity is known, and the restarted spinner now
        // turns it, because checkIndex is 2.
        wifiPortalStatus.setVisibility(View.VISIBLE);
        // 检测是否连接门户
        checkIndex = 2;
        if (checkRotateAnimator == null) {
            createCheckRotateAnimator();
        }
        checkRotateAnimator.start();
        // 更新文字颜色
        int colorDeselected = DrawableLoader.getColor(this, R.color.wifi_detect_status_step_text_color_disable); // 未选中颜色
        int colorSelected = DrawableLoader.getColor(this, R.color.wifi_detect_status_step_text_color_normal); // 选中颜色
        // ObjectAnimator.ofArgb exists from API 21. Older devices switch colours at once instead
        // of cross-fading over 500 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ObjectAnimator dimAnim = ObjectAnimator.ofArgb(wifiAvailableDesc, "textColor", colorSelected, colorDeselected);
            dimAnim.setDuration(500);
            dimAnim.start();
            ObjectAnimator highlightAnim = ObjectAnimator.ofArgb(wifiPortalDesc, "textColor", colorDeselected, colorSelected);
            highlightAnim.setDuration(500);
            highlightAnim.start();
        } else {
            wifiAvailableDesc.setTextColor(colorDeselected);
            wifiPortalDesc.setTextColor(colorSelected);
        }
        // 滚动检测描述列表
        float offset = getResources().getDimension(R.dimen.wifi_detect_status_move_step); // 每项偏移值
        // Each result moves the list up one row relative to its current offset. For example, with
        // a step of s pixels, setConnected leaves translationY at -s and setNoPortal at -2s,
        // keeping the row under test in view.
        float translateY = connectStepContainer.getTranslationY() - offset; // 上移1项
        ObjectAnimator oa = ObjectAnimator.ofFloat(connectStepContainer, "translationY", translateY);
        oa.setDuration(500);
        oa.start();
    }

    @Override
    public void setNoPortal(boolean noPortal) {
        Logger.d("WifiDetectActivity", "updateScanWifiPortal");
        // Same pattern as setConnected, one row further on. The portal result is shown, the
        // internet row appears and the spinner moves to it with checkIndex 3.
        checkRotateAnimator.cancel();
        // 是否未经过认证门户
        if (noPortal) {
            wifiPortalStatus.setImageResource(R.drawable.wifi_detect_check_success);
        } else {
            wifiPortalStatus.setImageResource(R.drawable.wifi_detect_check_failed);
        }

        internetStatus.setVisibility(View.VISIBLE);
        // 检测是否能连接互联网
        checkIndex = 3;
        if (checkRotateAnimator == null) {
            createCheckRotateAnimator();
        }
        checkRotateAnimator.start();
        // 更新文字颜色
        int colorDeselected = DrawableLoader.getColor(this, R.color.wifi_detect_status_step_text_color_disable); // 未选中颜色
        int colorSelected = DrawableLoader.getColor(this, R.color.wifi_detect_status_step_text_color_normal); // 选中颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ObjectAnimator dimAnim = ObjectAnimator.ofArgb(wifiPortalDesc, "textColor", colorSelected, colorDeselected);
            dimAnim.setDuration(500);
            dimAnim.start();
            ObjectAnimator highlightAnim = ObjectAnimator.ofArgb(internetAvailableDesc, "textColor", colorDeselected, colorSelected);
            highlightAnim.setDuration(500);
            highlightAnim.start();
        } else {
            wifiPortalDesc.setTextColor(colorDeselected);
            internetAvailableDesc.setTextColor(colorSelected);
        }
        // 滚动检测描述列表
        float offset = getResources().getDimension(R.dimen.wifi_detect_status_move_step); // 每项偏移值
        float translateY = connectStepContainer.getTranslationY() - offset; // 上移1项
        ObjectAnimator oa = ObjectAnimator.ofFloat(connectStepContainer, "translationY", translateY);
        oa.setDuration(500);
        oa.start();
    }

    @Override
    public void setInternetReachable(boolean hasInternet) {
        Logger.d("WifiDetectActivity", "updateScanInternetAvailable");

        // The spinner is not restarted here. The connection stage ends through setAllPassed.
        checkRotateAnimator.cancel();
        // 更新该检测项的状态
        if (hasInternet) {
            internetStatus.setImageResource(R.drawable.wifi_detect_check_success);
        } else {
            internetStatus.setImageResource(R.drawable.wifi_detect_check_failed);
        }
    }

    @Override
    public void setAllPassed(boolean passed) {
        // Cancelling the pulse reports an end as well, so message 16 restores the icons to full
        // alpha before the result text is shown.
        statusPulseAnimator.cancel();
        if (passed) {
            signalStatusText.setText(R.string.wifi_detect_wifi_connected_success);
        } else {
            signalStatusText.setText(R.string.wifi_detect_wifi_connected_failed);
        }
        // 说明无旋转动画了，两个环都转完了
        if (!stepInProgress) {
            // The ring restart queued for the end of the pause is dropped; the next step spins
            // the rings itself.
            if (handler != null) {
                handler.removeCallbacksAndMessages(this);
            }
            // 进入安全检测
            startSecurityStep();
        } else {
            // 取消并置空环旋转动画
            if (circle12Animator != null) {
                // On Android, cancel reports an end for a started animator. If ring A is still
                // spinning, both cancels post message 4, which plays ring B at once. With
                // restartRequested cleared below, the end of ring B then advances to the security
                // step. During ring B these animators are not running, and B finishes on its own.
                circle12Animator.cancel();
                circle12Animator = null;
            }
            if (circle34ReverseAnimator != null) {
                circle34ReverseAnimator.cancel();
                circle34ReverseAnimator = null;
            }
        }
        // 检测结果已返回，不再继续旋转
        restartRequested = false;
    }

    @Override
    public void setSecurityType(int securityType) {
        // The security type only reaches the log. setSecure carries the outcome that drives the
        // screen.
        Logger.d("WifiDetectActivity", "updateScanWifiSecurity");
    }

    @Override
    public void setSecure(boolean isSecure) {
        // When no spin is running this method advances at once with no token removal.
        // startSpeedStep calls cancelAnimations, which clears every pending message and delayed
        // action, including a queued ring restart.
        statusPulseAnimator.cancel();
        checkRotateAnimator.cancel();
        if (isSecure) {
            safeStatusText.setText(R.string.wifi_detect_wifi_security_success);
            wifiSecurityStatus.setImageResource(R.drawable.wifi_detect_check_success);
        } else {
            safeStatusText.setText(R.string.wifi_detect_wifi_security_failed);
            wifiSecurityStatus.setImageResource(R.drawable.wifi_detect_check_failed);
        }
        // 环旋转已结束时直接进入网速检测
        if (!stepInProgress) {
            // 进入网速检测
            startSpeedStep();
        } else {
            // 取消并置空环旋转动画
            if (circle12Animator != null) {
                // Same handling as setAllPassed. Cancelling a running ring A leads to ring B, and
                // the end of B, with restartRequested false, moves on to the speed step.
                circle12Animator.cancel();
                circle12Animator = null;
            }
            if (circle34ReverseAnimator != null) {
                circle34ReverseAnimator.cancel();
                circle34ReverseAnimator = null;
            }
        }
        // 检测结果已返回，不再继续旋转
        restartRequested = false;
    }

    @Override
    public void setSpeed(long bps) {
        Logger.d("WifiDetectActivity", "updateScanWifiSpeed");
        // The byte rate is compared with thresholds parsed from the labels. For example, 25600
        // bytes/s becomes 204800 bits/s and lands exactly on a label reading 200kb.
        long bits = bps * 8; // 8bits = 1byte
        int count = speedThresholds.size();
        for (int i = 0; i < count; i++) {
            long val = speedThresholds.get(i); //第i个值
            // Picks the first threshold that is at least the measured bits. An exact match gives
            // ratio = 1, i.e. i * 20 degrees. If bits exceeds every threshold, no angle is queued,
            // but the text below is still updated.
            if (bits > val) {
                continue;
            }
            int angle = 0; //默认为最小值0度
            if (i != 0) { //如果不是最小值
                long last = speedThresholds.get(i - 1); //上一个值
                // Worked example, assuming the labels read 0kb, 200kb, 400kb: thresholds are 0,
                // 204800 and 409600. For 38400 bytes/s, bits = 307200, so i = 2, last = 204800 and
                // ratio = 0.5. The angle is then 1 * 20 + 10 = 30 degrees.
                float ratio = (float) (bits - last) / (val - last); //在两个刻度之间的比例
                angle = (i - 1) * 20 + (int) (ratio * 20); //根据坐标计算这个值应在的角度
            }
            enqueuePointerAngle(angle);
            break;
        }
        // The formatted text must contain a space between number and unit. The number before it is
        // drawn at 20 sp in bold and the unit after it at 12 sp.
        String res = SpeedFormatter.format(bps);
        SpannableString spannableString = new SpannableString(res);
        int index = res.indexOf(" ");
        spannableString.setSpan(new AbsoluteSizeSpan(20, true), 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(12, true), index, res.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        speedText.setText(spannableString);
    }

    @Override
    public void setFinalSpeed(long bps) {
        // Cancelling the pulse restores the speed icon to full alpha through message 16 before the
        // final value is drawn through setSpeed.
        statusPulseAnimator.cancel();
        setSpeed(bps);
        String res = SpeedFormatter.format(bps);
        speedStatusText.setText(getString(R.string.common_speed_style, res));
        // The result screen opens after 2 s only if the handler and detector still exist. onPause
        // sets the detector to null and clears this delayed action, so a hidden screen never
        // launches it.
        if (handler != null) {
            // 结果显示2s
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (scanChecker != null) {
                        WiFiScanResultBean result = scanChecker.getResult();
                        Intent intent = new Intent(TheApplication.getAppContext(), WiFiScanResultActivity.class);
                        Bundle bundle = new Bundle();
                        // The result bean goes under "result" inside a bundle stored as the
                        // "WiFiState" extra. WiFiScanResultActivity is the reader of that layout.
                        bundle.putParcelable("result", result);
                        intent.putExtra("WiFiState", bundle);
                        startActivity(intent);
                        WifiDetectActivity.this.finish();
                    }
                }
            }, 2000);
        }
    }

    private class WifiDetectHandler extends Handler {

        public WifiDetectHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Odd messages mark animation starts and even ones mark ends. Messages 5 and 15 have
            // no case and fall through to the default.
            switch (msg.what) {
                case 1: // middleScale开始
                    if (currentStep == 1) {
                        // stepInProgress becomes true here, before the rings spin, so a result
                        // arriving during the scale waits for the spin cycle rather than advancing
                        // at once.
                        stepInProgress = true;
                        middleIcon.setVisibility(View.VISIBLE);
                        middleIcon.setImageResource(R.drawable.wifi_detect_middle_connect);
                    } else if (currentStep == 2) {
                        stepInProgress = true;
                        connectStepScroll.setVisibility(View.GONE);
                        middleIcon.setImageResource(R.drawable.wifi_detect_middle_safe);
                    }
                    middleIcon.setScaleX(0.5f);
                    middleIcon.setScaleY(0.5f);
                    break;
                case 2: // middleScale结束
                    middleScaleProgress = 0;
                    middleIcon.setScaleX(1f);
                    middleIcon.setScaleY(1f);
                    if (currentStep == 1) { // 网络连接检测
                        beginConnectPhase();
                        // The detector is created only once, here, and then reused by step 2 and
                        // by the dial labels through advance().
                        if (scanChecker == null) {
                            scanChecker = new WifiDetectPresenter();
                        }
                        // The stage UI, row spinner and pulse start only if the detector accepts
                        // start(). Otherwise the rings still spin from beginConnectPhase, but no
                        // stage UI appears.
                        if (scanChecker.start(WifiDetectActivity.this, new WifiDetectHostImpl())) {
                            titleText.setText(R.string.wifi_detect_title_connection_test);
                            signalIcon.setEnabled(true);
                            signalStatusText.setEnabled(true);
                            signalStatusText.setText(R.string.wifi_detect_wifi_connected_checking);
                            // 检测是否连通
                            checkIndex = 1;
                            if (checkRotateAnimator == null) {
                                createCheckRotateAnimator();
                            }
                            checkRotateAnimator.start();

                            if (statusPulseAnimator == null) {
                                createStatusPulseAnimator();
                            }
                            statusPulseAnimator.start();
                        }
                    } else if (currentStep == 2) { // 网络安全检测
                        beginConnectPhase();
                        // advance() switches the detector to its security check. If it returns
                        // false the rings spin without the security UI.
                        if (scanChecker != null && scanChecker.advance()) { //进入安全检测
                            titleText.setText(R.string.wifi_detect_title_security_test);
                            connectStepContainer.setVisibility(View.GONE);
                            securityStepContainer.setVisibility(View.VISIBLE);
                            safeIcon.setEnabled(true);
                            safeStatusText.setEnabled(true);
                            safeStatusText.setText(R.string.wifi_detect_wifi_security_checking);
                            if (checkRotateAnimator == null) {
                                createCheckRotateAnimator();
                            }
                            checkRotateAnimator.start();

                            if (statusPulseAnimator == null) {
                                createStatusPulseAnimator();
                            }
                            statusPulseAnimator.start();
                        }
                    }
                    break;
                case 3: // 环旋转A开始
                    // 检测结果返回前需要继续旋转
                    restartRequested = true;
                    break;
                case 4: // 环旋转A结束
                    synchronized (WifiDetectActivity.this) {
                        // Both halves of ring A send this message; ring B starts only after the
                        // second one. The count returns to 0 so the ends of ring B are counted
                        // afresh.
                        finishedAnimCount++;
                        if (finishedAnimCount >= 2) {
                            startRingRotationB();
                            finishedAnimCount = 0;
                        }
                    }
                    break;
                case 6: // 环旋转B结束
                    synchronized (WifiDetectActivity.this) {
                        // 两组环都走完了，才会进入下一个环节
                        finishedAnimCount++;
                        if (finishedAnimCount >= 2) {
                            // A count of 2 means both halves of ring B have ended and no ring is
                            // turning. Result callbacks that arrive from now on advance at once
                            // instead of waiting.
                            stepInProgress = false;
                            if (restartRequested) {
                                // 延迟1.5秒后再次旋转
                                if (handler != null) {
                                    // The activity is passed as the token, by which
                                    // setAllPassed removes this runnable when the result comes
                                    // during the pause. removeCallbacksAndMessages(null) in
                                    // onDestroy and in cancelAnimations removes it too.
                                    handler.postAtTime(new Runnable() {
                                        @Override
                                        public void run() {
                                            beginConnectPhase();
                                        }
                                    }, WifiDetectActivity.this, SystemClock.uptimeMillis() + 1500);
                                }
                            } else {
                                // restartRequested is false only when a result callback cleared it
                                // during this spin cycle, so the next step begins right after the
                                // rings stop.
                                if (currentStep == 1) { // 网络连接检测
                                    startSecurityStep();
                                } else if (currentStep == 2) { // 网络安全检测
                                    startSpeedStep();
                                }
                            }
                            finishedAnimCount = 0;
                        }
                    }
                    break;
                // Speed step chain: pointer dot end (8) starts the pointer, pointer end (10)
                // starts the speed rings, ring 3 end (14) shows the marks, and the last mark
                // starts the measurement.
                case 7: // pointerDot 开始
                    // The dot is shown at scale 0 before growing. The speed title and status texts
                    // appear here at the start of the dial chain.
                    pointerDotIcon.setVisibility(View.VISIBLE);
                    pointerDotIcon.setScaleX(0);
                    pointerDotIcon.setScaleY(0);
                    // 修改检测标题
                    titleText.setText(R.string.wifi_detect_title_speed_test);
                    // Set for the speed stage, where no result callback reads it.
                    stepInProgress = true;
                    // 启用速度状态显示
                    speedIcon.setEnabled(true);
                    speedStatusText.setEnabled(true);
                    speedStatusText.setText(R.string.wifi_detect_wifi_speed_checking);
                    break;
                case 8: // pointerDot 结束
                    // Sets the exact final scale that throttled frames may have skipped, then
                    // chains to the pointer.
                    pointerDotProgress = 0;
                    pointerDotIcon.setScaleX(1);
                    pointerDotIcon.setScaleY(1);
                    playPointerAnim();
                    break;
                case 9: // pointer 开始
                    pointerIcon.setScaleX(0);
                    pointerIcon.setScaleY(0);
                    pointerIcon.setVisibility(View.VISIBLE);
                    break;
                case 10: // pointer 结束
                    pointerProgress = 0;
                    pointerIcon.setScaleX(1);
                    pointerIcon.setScaleY(1);
                    playSpeedRingAnim();
                    break;
                case 11: // speedRing2 开始
                    // Ring 1 has no animation of its own and simply appears with ring 2, which
                    // starts transparent so it can fade in.
                    speedRing1Icon.setVisibility(View.VISIBLE);
                    speedRing2Icon.setVisibility(View.VISIBLE);
                    speedRing2Icon.setAlpha(0f);
                    break;
                case 12: // speedRing2 结束
                    speedRing2Progress = 0;
                    speedRing2Icon.setAlpha(1f);
                    speedRing2Icon.setRotation(0);
                    break;
                case 13: // speedRing3 开始
                    speedRing3Icon.setVisibility(View.VISIBLE);
                    speedRing3Icon.setAlpha(0f);
                    break;
                case 14: // speedRing3 结束
                    speedRing3Progress = 0;
                    speedRing3Icon.setAlpha(1f);
                    speedRing3Icon.setRotation(0);
                    //等待该动画完成后再启动下一个动画
                    startSpeedMarks();
                    break;
                case 16: // statusPulse 结束
                    // Restores full alpha for the current step, since a cancelled pulse may have
                    // stopped mid-fade.
                    pulseProgress = 0;
                    if (currentStep == 1) { // 网络连接检测
                        signalIcon.setAlpha(1f);
                        middleIcon.setAlpha(1f);
                    } else if (currentStep == 2) { // 网络安全检测
                        safeIcon.setAlpha(1f);
                        middleIcon.setAlpha(1f);
                    } else if (currentStep == 3) { // 网络速度检测
                        speedIcon.setAlpha(1f);
                    }
                    break;
                case 17: // checkRotate 开始
                    // Sets every status icon upright. Only the row chosen by currentStep and
                    // checkIndex turns afterwards.
                    wifiAvailableStatus.setRotation(0);
                    wifiPortalStatus.setRotation(0);
                    internetStatus.setRotation(0);
                    wifiSecurityStatus.setRotation(0);
                    break;
                case 18: // checkRotate 结束
                    wifiAvailableStatus.setRotation(0);
                    wifiPortalStatus.setRotation(0);
                    internetStatus.setRotation(0);
                    wifiSecurityStatus.setRotation(0);
                    break;
                default:
                    break;
            }
        }
    }

    private void reportExit(boolean isBackPressed) {
        // Sends one statistics event under the name "detect_animation_exit". The value "2" marks
        // the system back key and "1" the header back button.
        StatEvent event = StatEvent.obtain();
        event.name = "detect_animation_exit";
        event.value = isBackPressed ? "2" : "1";
        StatisticsReporter.report(event);
    }
}
