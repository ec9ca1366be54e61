/*
 * Speed-test screen that plays a staged gauge intro, then runs a WifiSpeedDetector and swings a
 * pointer to each reported speed. The intro is a chain: each animator's start and end listeners
 * post numbered messages to AnimationHandler, whose end cases set the final view state and start
 * the next stage (dot, pointer, both circles, then mark labels shown one per 100 ms). After the
 * last label, the detect task starts and the speed icon pulses. Progress callbacks queue pointer
 * rotations and rewrite the speed text. The result callback stops the pulse, shows the final speed
 * and after 2 s opens WiFiScanResultActivity. Pausing stops everything and finishes the screen.
 */
package com.jb.networkmaster.mobiledetect;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.networkmaster.BaseActivity;
import com.jb.networkmaster.R;
import com.jb.networkmaster.TheApplication;
import com.jb.networkmaster.function.wifiscanresult.WiFiScanResultActivity;
import com.jb.networkmaster.function.wifiscanresult.WiFiScanResultBean;

import java.util.ArrayList;

import unnamed.Logger;
import unnamed.SpeedFormatter;

public class MobileDetectActivity extends BaseActivity implements MobileDetectContract.DetectListener {
    private ImageView pointerDot;
    private ImageView pointer;
    private ImageView circle1;
    private ImageView circle2;
    private ImageView circle3;
    private TextView speedText;
    /**
     * Gauge labels in arc order: label i sits 20*i degrees from the left end and pairs with
     * speedThresholds.get(i).
     */
    private ArrayList<TextView> markViews;
    private ImageView speedIcon;
    private TextView statusText;

    private ValueAnimator dotAnimator;
    private ValueAnimator pointerAnimator;
    private ValueAnimator circle2Animator;
    private ValueAnimator circle3Animator;
    private ValueAnimator iconAnimator;
    /**
     * Last progress value each update listener applied to its view. Frames are skipped until the
     * animated value moves at least 0.05 away from it, and the matching end message resets it to
     * 0.
     */
    private float dotProgress;
    private float pointerProgress;
    private float circle2Progress;
    private float circle3Progress;
    private float iconProgress;
    private AnimationHandler animHandler;

    /**
     * Created lazily once the last mark label is shown. It is set to null when stopped, which also
     * makes the delayed result navigation do nothing.
     */
    private MobileDetectContract.DetectTask detectTask;

    /**
     * True only until the first onResume, so the intro runs once per activity instance.
     */
    private boolean pendingStart;
    /**
     * Rotation angles waiting to play. The head is the rotation currently animating and is removed
     * only when that animation ends.
     */
    private ArrayList<Integer> pendingAngles;
    /**
     * Values parsed from the mark label texts, in the same order as markViews; onProgress compares
     * against them.
     */
    private ArrayList<Long> speedThresholds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_detect);
        // Runs on the main looper and carries both the numbered stage messages and the delayed
        // runnables.
        animHandler = new AnimationHandler(getMainLooper());
        pendingStart = true;
        // The lists must exist before initSpeedViews, which fills markViews and speedThresholds.
        markViews = new ArrayList<TextView>();
        speedThresholds = new ArrayList<Long>();
        pendingAngles = new ArrayList<Integer>();
        initHeader();
        initSpeedViews();
        initStatusViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingStart) {
            pendingStart = false;
            // The intro begins 300 ms after the first resume. onPause clears this handler, so a
            // pause within that window cancels it.
            animHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startScanAnimation();
                }
            }, 300);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping the task cancels its timeout and tester. Nulling it keeps an already posted
        // result runnable from navigating.
        if (detectTask != null) {
            detectTask.stop();
            detectTask = null;
        }
        cancelAnimations();
        // A pause always ends the screen; the measurement is never resumed.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending messages and runnables. Once the field is null, the animator listeners'
        // null checks stop posting new stage messages.
        if (animHandler != null) {
            animHandler.removeCallbacksAndMessages(null);
            animHandler = null;
        }
        super.onDestroy();
    }

    private void initHeader() {
        ((ImageButton) findViewById(R.id.ib_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same teardown as onPause, done before leaving so no result arrives afterwards.
                if (detectTask != null) {
                    detectTask.stop();
                    detectTask = null;
                }
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_home_title)).getPaint().setAntiAlias(true);
    }

    private void initSpeedViews() {
        pointerDot = (ImageView) findViewById(R.id.iv_mobile_detect_speed_pointer_dot);
        pointer = (ImageView) findViewById(R.id.iv_mobile_detect_speed_pointer);
        circle1 = (ImageView) findViewById(R.id.iv_mobile_detect_speed_circle1);
        circle2 = (ImageView) findViewById(R.id.iv_mobile_detect_speed_circle2);
        circle3 = (ImageView) findViewById(R.id.iv_mobile_detect_speed_circle3);
        speedText = (TextView) findViewById(R.id.tv_mobile_detect_speed);
        speedText.getPaint().setAntiAlias(true);
        markViews.add((TextView) findViewById(R.id.tv_mobile_detect_speed_mark_0kb));
        markViews.add((TextView) findViewById(R.id.tv_mobile_detect_speed_mark_200kb));
        markViews.add((TextView) findViewById(R.id.tv_mobile_detect_speed_mark_400kb));
        markViews.add((TextView) findViewById(R.id.tv_mobile_detect_speed_mark_800kb));
        markViews.add((TextView) findViewById(R.id.tv_mobile_detect_speed_mark_1_6mb));
        markViews.add((TextView) findViewById(R.id.tv_mobile_detect_speed_mark_3_0mb));
        markViews.add((TextView) findViewById(R.id.tv_mobile_detect_speed_mark_6_0mb));
        markViews.add((TextView) findViewById(R.id.tv_mobile_detect_speed_mark_12_0mb));
        markViews.add((TextView) findViewById(R.id.tv_mobile_detect_speed_mark_25_0mb));
        markViews.add((TextView) findViewById(R.id.tv_mobile_detect_speed_mark_50_0mb));
        int count = markViews.size();
        for (int i = 0; i < count; i++) {
            TextView view = markViews.get(i);
            view.getPaint().setAntiAlias(true);
            // Each label's text becomes a threshold: it is lower-cased, the last two characters
            // choose the multiplier (kb = 1024, mb = 1024*1024), and the rest is read as a float.
            // A label reading 1.6MB gives 1.6 * 1048576 = 1677721 after the cast to long, and
            // 200kb gives 204800.
            String threshold = view.getText().toString();
            long multiplier = 0;
            threshold = threshold.toLowerCase();
            // Any other two-letter suffix leaves the multiplier at 0 and the threshold at 0. Text
            // that is not a number followed by two characters makes Float.valueOf throw.
            if(threshold.endsWith("kb")) {
                multiplier = 1024;
            } else if(threshold.endsWith("mb")) {
                multiplier = 1024 * 1024;
            }
            Float value = Float.valueOf(threshold.substring(0, threshold.length() - 2));
            speedThresholds.add((long) (multiplier * value));
        }
    }

    private void initStatusViews() {
        speedIcon = (ImageView) findViewById(R.id.iv_mobile_detect_speed);
        statusText = (TextView) findViewById(R.id.tv_mobile_detect_status_speed);
        statusText.getPaint().setAntiAlias(true);
    }

    private void startScanAnimation() {
        startDotAnimation();
    }

    private void startDotAnimation() {
        // Animators are built lazily and reused. cancelAnimations nulls them, so a later start
        // rebuilds them with fresh listeners.
        if (dotAnimator == null) {
            createDotAnimator();
        }
        dotAnimator.start();
    }

    private void startPointerAnimation() {
        if (pointerAnimator == null) {
            createPointerAnimator();
        }
        pointerAnimator.start();
    }

    /**
     * Both circles start together, but circle3 has a 100 ms start delay. Only circle3's end
     * message moves the chain on to the mark labels.
     */
    private void startCircleAnimations() {
        if (circle2Animator == null) {
            createCircle2Animator();
        }
        circle2Animator.start();
        if (circle3Animator == null) {
            createCircle3Animator();
        }
        circle3Animator.start();
    }

    private void startMarkLabels() {
        // Starts the staggered label reveal at index 0, using the arc radius from dimens.
        showMarks(getResources().getDimension(R.dimen.wifi_detect_speed_mark_radius), 0);
    }

    /**
     * Angles above 180 are clamped to the gauge's far end. Playback is kicked off only when the
     * queue was empty before this add; otherwise a rotation is already running and its end
     * listener will reach this angle.
     */
    private void queueRotation(int angle) {
        if (angle > 180) {
            angle = 180;
        }
        pendingAngles.add(angle);
        if (pendingAngles.size() == 1) {
            runNextRotation();
        }
    }

    private void runNextRotation() {
        if (pendingAngles != null && pendingAngles.size() > 0) {
            final int angle = pendingAngles.get(0);
            // With a single value, ObjectAnimator starts from the pointer's current rotation, so
            // each step begins where the previous one stopped.
            final ObjectAnimator rotation = ObjectAnimator.ofFloat(pointer, "rotation", angle);
            rotation.setDuration(400);
            rotation.setInterpolator(new AccelerateDecelerateInterpolator());
            rotation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The head is removed only here, so it stays queued while animating;
                    // queueRotation's size check relies on this. The view is then pinned to the
                    // exact target before the next angle starts.
                    int finishedAngle = pendingAngles.remove(0);
                    pointer.setRotation(finishedAngle);
                    runNextRotation();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            rotation.start();
        }
    }

    /**
     * Reveals one label per call and reschedules itself 100 ms later with the next index. Once the
     * index runs past the list, the intro is over, and it starts detection and the icon pulse
     * instead.
     */
    private void showMarks(final float radius, final int index) {
        if (markViews == null || index < 0 || index >= markViews.size()) {
            // set the detect task
            if (detectTask == null) {
                // An existing task is reused. start receives this activity as listener and a fresh
                // AndroidDetectEnvironment.
                detectTask = new WifiSpeedDetector();
            }
            detectTask.start(this, new AndroidDetectEnvironment());

            // start the indicator animation
            speedText.setVisibility(View.VISIBLE);
            if (iconAnimator == null) {
                createIconAnimator();
            }
            iconAnimator.start();
        } else {
            TextView mark = markViews.get(index);
            if (mark != null) {
                // Label i is placed on a half circle at 180 - 20*i degrees. i = 0 sits at the far
                // left (x = -radius, y = 0) and i = 9 at the far right, while i = 1 (160 degrees)
                // lands at about x = -0.94r, y = 0.34r. Y is negated because screen Y grows
                // downward.
                double radians = Math.toRadians(180 - index * 20);
                double translationY = Math.sin(radians) * radius;
                double translationX = Math.cos(radians) * radius;
                mark.setTranslationX((float) translationX);
                mark.setTranslationY((float) -translationY);
                mark.setVisibility(View.VISIBLE);
            }

            animHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showMarks(radius, index + 1);
                }
            }, 100);
        }
    }

    /**
     * Queued stage messages and runnables are cleared first. Each animator is then cancelled, its
     * listeners are detached, and it is nulled so the next start rebuilds it.
     */
    private void cancelAnimations() {
        if (animHandler != null) {
            animHandler.removeCallbacksAndMessages(null);
        }
        if (dotAnimator != null) {
            dotAnimator.cancel();
            dotAnimator.removeAllUpdateListeners();
            dotAnimator.removeAllListeners();
            dotAnimator = null;
        }
        if (pointerAnimator != null) {
            pointerAnimator.cancel();
            pointerAnimator.removeAllUpdateListeners();
            pointerAnimator.removeAllListeners();
            pointerAnimator = null;
        }
        if (circle2Animator != null) {
            circle2Animator.cancel();
            circle2Animator.removeAllUpdateListeners();
            circle2Animator.removeAllListeners();
            circle2Animator = null;
        }
        if (circle3Animator != null) {
            circle3Animator.cancel();
            circle3Animator.removeAllUpdateListeners();
            circle3Animator.removeAllListeners();
            circle3Animator = null;
        }
        if (iconAnimator != null) {
            iconAnimator.cancel();
            iconAnimator.removeAllUpdateListeners();
            iconAnimator.removeAllListeners();
            iconAnimator = null;
        }
    }

    private void createDotAnimator() {
        dotAnimator = ValueAnimator.ofFloat(0, 1);
        dotAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float curProgress = (float) animation.getAnimatedValue();
                // The 0.05 gap limits view writes to roughly 20 per run. The end message then
                // writes the exact final scale that skipped frames may miss.
                if (Math.abs(dotProgress - curProgress) >= 0.05) {
                    dotProgress = curProgress;
                    pointerDot.setScaleX(dotProgress);
                    pointerDot.setScaleY(dotProgress);
                }
            }
        });
        dotAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (animHandler != null) {
                    // Start and end are reported as messages rather than handled here, so all
                    // stage transitions run in AnimationHandler.
                    animHandler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animHandler != null) {
                    animHandler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Runs 600 ms, accelerating. Its end message starts the pointer stage.
        dotAnimator.setInterpolator(new AccelerateInterpolator());
        dotAnimator.setDuration(600);
    }

    private void createPointerAnimator() {
        pointerAnimator = ValueAnimator.ofFloat(0, 1);
        pointerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float curProgress = (float) animation.getAnimatedValue();
                if (Math.abs(pointerProgress - curProgress) >= 0.05) {
                    pointerProgress = curProgress;
                    pointer.setScaleX(pointerProgress);
                    pointer.setScaleY(pointerProgress);
                }
            }
        });
        pointerAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (animHandler != null) {
                    animHandler.sendEmptyMessage(3);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animHandler != null) {
                    animHandler.sendEmptyMessage(4);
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

    /**
     * Drives circle2. Alpha goes from 0 to 1 and rotation from -30 to 0 degrees over
     * 600 ms; progress 0.5 gives -15 degrees.
     */
    private void createCircle2Animator() {
        circle2Animator = ValueAnimator.ofFloat(0, 1);
        circle2Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float curProgress = (float) animation.getAnimatedValue();
                float rotation = -30 - curProgress * (-30);
                if (Math.abs(circle2Progress - curProgress) >= 0.05) {
                    circle2Progress = curProgress;
                    circle2.setAlpha(circle2Progress);
                    circle2.setRotation(rotation);
                }
            }
        });
        circle2Animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (animHandler != null) {
                    animHandler.sendEmptyMessage(5);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animHandler != null) {
                    animHandler.sendEmptyMessage(6);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        circle2Animator.setInterpolator(new LinearInterpolator());
        circle2Animator.setDuration(600);
    }

    private void createCircle3Animator() {
        circle3Animator = ValueAnimator.ofFloat(0, 1);
        circle3Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float curProgress = (float) animation.getAnimatedValue();
                // Mirror of circle2: rotation runs from 30 to 0 degrees, so progress 0.5 gives 15.
                float rotation = 30 - curProgress * (30);
                if (Math.abs(circle3Progress - curProgress) >= 0.05) {
                    circle3Progress = curProgress;
                    circle3.setAlpha(circle3Progress);
                    circle3.setRotation(rotation);
                }
            }
        });
        circle3Animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (animHandler != null) {
                    animHandler.sendEmptyMessage(7);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animHandler != null) {
                    animHandler.sendEmptyMessage(8);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        circle3Animator.setInterpolator(new LinearInterpolator());
        circle3Animator.setDuration(600);
        // Because of this delay, circle3 ends after circle2, and its end message (8) triggers the
        // labels.
        circle3Animator.setStartDelay(100);
    }

    private void createIconAnimator() {
        iconAnimator = ValueAnimator.ofFloat(0, 1);
        iconAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float curProgress = (float) animation.getAnimatedValue();
                if (Math.abs(iconProgress - curProgress) >= 0.05) {
                    iconProgress = curProgress;
                    speedIcon.setAlpha(iconProgress);
                }
            }
        });
        iconAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (animHandler != null) {
                    animHandler.sendEmptyMessage(9);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animHandler != null) {
                    animHandler.sendEmptyMessage(10);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        iconAnimator.setInterpolator(new LinearInterpolator());
        iconAnimator.setDuration(500);
        // Repeats forever, reversing every 500 ms, so it ends only when cancelled. Android
        // delivers onAnimationEnd on cancel, which posts message 10 and restores full alpha.
        iconAnimator.setRepeatCount(ValueAnimator.INFINITE);
        iconAnimator.setRepeatMode(ValueAnimator.REVERSE);
    }

    @Override
    public void onProgress(long speed) {
        Logger.debug("MobileDetectActivity", "updateScanWifiSpeed");
        // The gauge compares speed * 8, not speed itself, against the label thresholds.
        long downloadSpeed = speed * 8;
        int count = speedThresholds.size();
        // The first threshold at or above the scaled speed picks the segment. At i = 0 the pointer
        // goes to 0; otherwise it is placed linearly between marks i-1 and i. With thresholds
        // 204800 and 409600 at i = 1 and 2, a scaled speed of 307200 gives 20 * 0.5 + 20 = 30
        // degrees. A speed above every threshold queues no rotation.
        for(int i = 0; i < count; i++) {
            long threshold = speedThresholds.get(i);
            if(downloadSpeed <= threshold) {
                int destination = 0;
                if(i != 0) {
                    // interpolate between the previous mark and this one
                    long oldThreshold = speedThresholds.get(i - 1);
                    destination = (int) (20 * ((float) (downloadSpeed - oldThreshold) / (threshold - oldThreshold)));
                    destination += (i - 1) * 20;
                }
                queueRotation(destination);
                break;
            }
        }

        // This local speedText shadows the field, so the TextView is reached through
        // this.speedText below.
        String speedText = SpeedFormatter.formatSpeed(speed);
        SpannableString numberSpan = new SpannableString(speedText);
        // The part before the first space is drawn at 20 dp bold and the rest at 12 dp. The
        // formatted text must contain a space, because indexOf returns -1 otherwise.
        int length = speedText.indexOf(" ");
        numberSpan.setSpan(new AbsoluteSizeSpan(20, true), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        numberSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        numberSpan.setSpan(new AbsoluteSizeSpan(12, true), length, speedText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.speedText.setText(numberSpan);
    }

    @Override
    public void onResult(long speed) {
        speedIcon.clearAnimation();
        // The pulse is a ValueAnimator, which clearAnimation does not touch.
        if (iconAnimator != null) {
            iconAnimator.cancel();
        }
        // Reusing onProgress moves the pointer to the final speed and refreshes the large speed
        // text.
        onProgress(speed);
        String speedString = SpeedFormatter.formatSpeed(speed);
        statusText.setText(getString(R.string.common_speed_style, speedString));
        // Navigation happens after 2 s only if the task is still set. Back or pause nulls it
        // first, so leaving during the wait skips the result screen.
        animHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (detectTask != null) {
                    WiFiScanResultBean bean = detectTask.getResult();

                    Intent intent = new Intent(TheApplication.getAppContext(), WiFiScanResultActivity.class);
                    Bundle bundle = new Bundle();
                    // The bean travels as a parcelable under "result", inside a bundle stored as
                    // the "WiFiState" extra.
                    bundle.putParcelable("result", bean);
                    intent.putExtra("WiFiState", bundle);

                    startActivity(intent);

                    finish();
                }
            }
        }, 2000);
    }

    /**
     * Messages map to animator starts and ends: dot 1/2, pointer 3/4, circle2Animator 5/6,
     * circle3Animator 7/8, icon 10. End cases set the final view values and reset progress to 0,
     * so a recreated animator starts with a fresh comparison value.
     */
    private class AnimationHandler extends Handler {
        public AnimationHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Start cases make each view visible at zero scale or alpha before the
                    // listener applies its first frame.
                    pointerDot.setVisibility(View.VISIBLE);
                    pointerDot.setScaleX(0);
                    pointerDot.setScaleY(0);
                    statusText.setText(R.string.mobile_detect_mobile_speed_checking);
                    break;

                // End cases drive the chain: 2 starts the pointer, 4 starts the circles and 8
                // starts the labels, while 6 only finalizes circle2.
                case 2:
                    dotProgress = 0;
                    pointerDot.setScaleX(1);
                    pointerDot.setScaleY(1);
                    startPointerAnimation();
                    break;

                case 3:
                    pointer.setScaleX(0);
                    pointer.setScaleY(0);
                    pointer.setVisibility(View.VISIBLE);
                    break;

                case 4:
                    pointerProgress = 0;
                    pointer.setScaleX(1);
                    pointer.setScaleY(1);
                    startCircleAnimations();
                    break;

                case 5:
                    circle1.setVisibility(View.VISIBLE);
                    circle2.setVisibility(View.VISIBLE);
                    circle2.setAlpha(0f);
                    break;

                case 6:
                    circle2Progress = 0;
                    circle2.setAlpha(1f);
                    circle2.setRotation(0);
                    break;

                case 7:
                    circle3.setVisibility(View.VISIBLE);
                    circle3.setAlpha(0f);
                    break;

                case 8:
                    circle3Progress = 0;
                    circle3.setAlpha(1f);
                    circle3.setRotation(0);
                    startMarkLabels();
                    break;

                // Message 9, sent when the icon pulse starts, has no case and is ignored.
                case 10:
                    iconProgress = 0;
                    speedIcon.setAlpha(1f);
                    break;
            }
        }
    }
}
