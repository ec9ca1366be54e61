/*
 * Fills the scan result page with signal, security and speed status, and plays its entry
 * animation. The presenter writes status through the show methods. createAnimation builds one
 * AnimatorSet in which sixteen animators start together but are staggered by their start delays:
 * the blue background shrinks from full screen height, the success icon drops in and then slides
 * sideways to its place, the status rows and icons rise from below, the result texts slide in from
 * the left, and the three status icons spin in turn. The screen height read in the constructor
 * sets the start offset of every vertical slide.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.networkmaster.R;
import com.jb.networkmaster.function.networkoptimization.LoadingSpeedActivity;

/**
 * Builds the scan result page and its entry animation. initViews must run first, because every view
 * field stays null until it looks the controls up.
 */
public class ScanResultView implements SuccessResultContracts.SuccessResultView {
    private Activity activity;
    private View rootView;
    /**
     * One shared instance with factor 0.5 eases every vertical status slide made by
     * createSlideYAnimator.
     */
    private DecelerateInterpolator decelerateInterpolator;//减速插值器
    //Blue Bg
    private FrameLayout blueBgLayout;//蓝色控件
    private RelativeLayout topLayout;
    private LinearLayout whiteBgLayout;
    private ImageView successIcon;
    private TextView resultText;
    private TextView invisibleText;
    private TextView resultDesText;
    /**
     * Widened by setHideTextWidth once the success icon is laid out, and shown only after the drop
     * animation ends.
     */
    private View hideTextView;
    /**
     * Horizontal distance in pixels from the icon's laid-out position to the screen centre. The
     * layout listener in createDropAnimator sets it, and the icon slide uses it as its start. It
     * stays 0 if no layout pass runs before the drop ends, and then the icon does not move
     * sideways.
     */
    private float iconOffsetX;
    /**
     * Null until createAnimation runs; startAnimation builds it on demand, and endAnimation skips
     * the call when it is null.
     */
    private AnimatorSet animatorSet;
    private LinearLayout statusLayout;//状态布局

    //Status Layout Info
    private LinearLayout wifiDesLayout;//ll_wifi_scan_result_wifi_des
    private TextView safeStatusText;
    private TextView signalStatusText;
    private TextView speedStatusText;

    private LinearLayout wifiDesLayout2;//ll_wifi_scan_result_wifi_des
    private ImageView safeIcon;
    private ImageView signalIcon;
    private ImageView speedStatusIcon;

    //Speed Layout Info
    private RelativeLayout speedLayout;
    private ImageView speedIcon;
    private TextView speedText;
    private TextView speedDesText;
    private Button speedUpButton;

    /**
     * Window height in pixels, read once in the constructor; every vertical slide starts this far
     * below its resting place, and the blue background starts this tall.
     */
    private int screenHeight;

    /**
     * The activity supplies strings, resources and window metrics; rootView must hold every
     * control that initViews looks up.
     */
    public ScanResultView(Activity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
        this.decelerateInterpolator = new DecelerateInterpolator(0.5f);
        screenHeight = getScreenHeight();//Screen height
    }

    /**
     * 设置测速描述文字的样式，高亮末尾的文字
     */
    private void setupDescription() {
        String content = activity.getString(R.string.wifi_scan_speed_des);
        SpannableStringBuilder style = new SpannableStringBuilder(content);
        int total = content.length();
        // Number of trailing characters to highlight: 3 when the locale country is CN, HK or TW,
        // and 9 for every other country.
        int count = 9;//default
        String country = activity.getResources().getConfiguration().locale.getCountry();
        switch (country){
            case "CN":
            case "HK":
            case "TW":
                count = 3;
                break;
            case "US":
                count = 9;
                break;
            default:
                count = 9;
                break;
        }
        // The spans run from index total - count up to total - 1, exclusive, so the last character
        // is left out: for a 40-character string and count 9 they cover indices 31 to 38. The
        // string must be at least count characters long, or setSpan throws
        // IndexOutOfBoundsException.
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#1C72B4")), total - count, total - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), total - count, total - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // AbsoluteSizeSpan takes pixels here, so 14 dp is converted first.
        style.setSpan(new AbsoluteSizeSpan(dpToPx(activity, 14)), total - count, total - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        speedDesText.setText(style);
    }

    /**
     * 初始化界面控件
     */
    @Override
    public void initViews() {
        // Each lookup is cast to the control type the later code uses, so a layout whose control
        // types differ fails here with ClassCastException. setupDescription runs last because it
        // writes to speedDesText, which is looked up here.
        blueBgLayout = (FrameLayout) ViewFinder.find(rootView, R.id.fl_blue_bg);
        topLayout = (RelativeLayout) ViewFinder.find(rootView, R.id.rl_top);
        whiteBgLayout = (LinearLayout) ViewFinder.find(rootView, R.id.ll_white_bg);
        successIcon = (ImageView) ViewFinder.find(rootView, R.id.iv_scan_success);
        resultText = (TextView) ViewFinder.find(rootView, R.id.tv_wifi_scan_result);
        invisibleText = (TextView) ViewFinder.find(rootView, R.id.tv_invisible);
        resultDesText = (TextView) ViewFinder.find(rootView, R.id.tv_wifi_scan_result_des);
        hideTextView = ViewFinder.find(rootView, R.id.view_hide_text);
        //Status Layout
        statusLayout = (LinearLayout) ViewFinder.find(rootView, R.id.ll_wifi_scan_result_state);
        //top Status
        wifiDesLayout = (LinearLayout) ViewFinder.find(rootView, R.id.ll_wifi_scan_result_wifi_des);
        safeStatusText = (TextView) ViewFinder.find(rootView, R.id.tv_wifi_detect_status_safe);
        signalStatusText = (TextView) ViewFinder.find(rootView, R.id.tv_wifi_detect_status_signal);
        speedStatusText = (TextView) ViewFinder.find(rootView, R.id.tv_wifi_detect_status_speed);
        //bottom StatusIcon
        wifiDesLayout2 = (LinearLayout) ViewFinder.find(rootView, R.id.ll_wifi_scan_result_wifi_des);
        safeIcon = (ImageView) ViewFinder.find(rootView, R.id.iv_wifi_detect_safe);
        signalIcon = (ImageView) ViewFinder.find(rootView, R.id.iv_wifi_detect_signal);
        speedStatusIcon = (ImageView) ViewFinder.find(rootView, R.id.iv_wifi_detect_speed);
        //Speed Layout
        speedLayout = (RelativeLayout) ViewFinder.find(rootView, R.id.rl_wifi_scan_result_speed);
        speedIcon = (ImageView) ViewFinder.find(rootView, R.id.iv_scan_wifi_speed);
        speedText = (TextView) ViewFinder.find(rootView, R.id.tv_wifi_scan_wifi_speed);
        speedDesText = (TextView) ViewFinder.find(rootView, R.id.tv_wifi_scan_speed_des);
        speedUpButton = (Button) ViewFinder.find(rootView, R.id.btn_speed_up);
        //Set Up Desc
        setupDescription();
    }

    /**
     * 显示信号已连接
     */
    @Override
    public void showSignalConnected(boolean state) {
        // The state argument is not read. This always shows the signal row as connected and
        // enabled; showSignalUnknown below is its n/a counterpart.
        signalStatusText.setText(activity.getString(R.string.connected));
        signalIcon.setEnabled(true);
        signalStatusText.setEnabled(true);
    }

    /**
     * 显示信号不可用
     */
    @Override
    public void showSignalUnknown(boolean state) {
        // As in showSignalConnected, state is not read; the icon and the text are set disabled,
        // the opposite of the connected case.
        signalStatusText.setText(activity.getString(R.string.common_n_a));
        signalIcon.setEnabled(false);
        signalStatusText.setEnabled(false);
    }

    /**
     * 显示安全状态
     */
    @Override
    public void showSecure(boolean state) {
        // As in showSignalConnected, state is ignored. showSecurityUnknown below is the n/a
        // counterpart.
        safeStatusText.setText(activity.getString(R.string.safe));
        safeStatusText.setEnabled(true);
        safeIcon.setEnabled(true);
    }

    /**
     * 显示安全状态不可用
     */
    @Override
    public void showSecurityUnknown(boolean state) {
        // state is not read; the security row follows the same pattern as showSignalUnknown.
        safeStatusText.setText(activity.getString(R.string.common_n_a));
        safeStatusText.setEnabled(false);
        safeIcon.setEnabled(false);
    }

    /**
     * 设置速度
     */
    @Override
    public void showSpeed(long speed) {
        // The formatter's text gets a "ps" suffix. showMeasuredSpeed below writes the same field
        // in the same format, so the two differ only in which value the presenter passes.
        speedStatusText.setText(String.format("%sps", SpeedFormatter.formatSize(speed)));
    }

    /**
     * 设置速度
     */
    @Override
    public void showMeasuredSpeed(long speed) {
        speedStatusText.setText(String.format("%sps", SpeedFormatter.formatSize(speed)));
    }

    /**
     * 创建界面的动画集合
     */
    @Override
    public boolean createAnimation() {
        // Each call builds a new set in place of the old one and adds another one-shot layout
        // listener on the success icon through createDropAnimator.
        animatorSet = new AnimatorSet();
        Animator downAnimator = createBlueBgAnimator();
        Animator dropAnimator = createDropAnimator();
        Animator alphaAnimator = createFadeInAnimator(successIcon, 1000, 0);
        Animator speedSlideAnimator = createSpeedSlideAnimator();
        // Status texts start 150 ms after the set starts and their icons 100 ms after; the spins
        // at 1800, 2300 and 2800 ms begin only after these 600 ms vertical slides have finished.
        Animator signalAnimator = createSlideYAnimator(signalStatusText, 150);
        Animator signalIconAnimator = createSlideYAnimator(signalIcon, 100);
        Animator safeAnimator = createSlideYAnimator(safeStatusText, 150);
        Animator safeIconAnimator = createSlideYAnimator(safeIcon, 100);
        Animator speedAnimator = createSlideYAnimator(speedStatusText, 150);
        Animator speedIconAnimator = createSlideYAnimator(speedStatusIcon, 100);
        Animator statusLayoutAnimator = createFadeInAnimator(statusLayout, 600, 200);
        // The result text and its description slide in at 1300 and 1500 ms. This is after the 800
        // ms drop and the 300 ms icon slide started at its end, so the texts move in once the icon
        // has reached its place.
        Animator translationXTextAnimator = createSlideXAnimator(resultText, 300, 1300);
        Animator translationXDesAnimator = createSlideXAnimator(resultDesText, 300, 1500);
        Animator signalRotateAnimator = createRotateAnimator(signalIcon, 1800);
        Animator safeRotateAnimator = createRotateAnimator(safeIcon, 2300);
        Animator speedRotateAnimator = createRotateAnimator(speedStatusIcon, 2800);

        // playTogether starts every child at once; the visible order comes only from each
        // animator's start delay, so changing a delay reorders the sequence.
        animatorSet.playTogether(speedSlideAnimator,
                dropAnimator,
                signalAnimator,
                safeAnimator,
                speedAnimator,
                signalIconAnimator,
                safeIconAnimator,
                speedIconAnimator,
                translationXTextAnimator,
                translationXDesAnimator,
                signalRotateAnimator,
                safeRotateAnimator,
                speedRotateAnimator,
                alphaAnimator,
                statusLayoutAnimator,
                downAnimator);

        // True when the set has children, which the sixteen animators added above make the case.
        if (animatorSet.getChildAnimations().size() > 0)
            return true;
        return false;
    }

    private Animator createBlueBgAnimator() {
        ValueAnimator blueBgAnimator = new ValueAnimator();
        // The value runs from screenHeight down to 0 over 900 ms, and each frame resizes the blue
        // background through updateBlueBgHeight.
        blueBgAnimator.setFloatValues(screenHeight, 0);
        blueBgAnimator.setDuration(900);
        blueBgAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        blueBgAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = Math.abs((Float) animation.getAnimatedValue());
                updateBlueBgHeight(blueBgLayout, v);
            }
        });
        return blueBgAnimator;
    }

    /**
     * dp转换为px
     */
    private int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 14 dp at
        // density 0.75 gives 10.5 + 0.5 = 11. Negative input truncates toward zero, so -150 dp at
        // density 2 gives -299.
        return (int) (dpValue * scale + 0.5f);
    }

    private Animator createDropAnimator() {
        // The icon's position is known only after layout, so the offset and the cover width are
        // computed in a global layout listener rather than here.
        successIcon.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removing the listener first makes it run once; without this, every later
                        // layout pass would recompute the offset and the cover width.
                        successIcon.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        int iconLeft = successIcon.getLeft();
                        float screenCenterX = getScreenWidth() / 2;
                        // Example: a 1080 px wide screen gives a centre of 540, and an icon at
                        // left 100 with width 200 gives 540 - 100 - 100 = 340, so the icon starts
                        // centred, 340 px right of its place. Both halvings are integer divisions.
                        iconOffsetX = screenCenterX - iconLeft - successIcon.getWidth() / 2;
                        setHideTextWidth(iconLeft);
                    }
                });
        // The icon rises from one screen height below its place to 0 over 800 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(successIcon, "translationY", screenHeight, 0);
        animator.setInterpolator(new BezierInterpolator(0.32f, 0.82f, 0.35f, 0.81f));
        animator.setDuration(800);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // INVISIBLE, unlike GONE at the start, keeps the texts' space in the layout while
                // they stay hidden until the slide-in animators make them VISIBLE. The icon slide
                // starts here so it follows the drop directly.
                resultText.setVisibility(View.INVISIBLE);
                invisibleText.setVisibility(View.INVISIBLE);
                resultDesText.setVisibility(View.INVISIBLE);
                createIconSlideAnimator().start();
                hideTextView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // At the start, the texts and the cover are removed from layout, and the top area
                // and white background are shown for the drop.
                resultText.setVisibility(View.GONE);
                invisibleText.setVisibility(View.GONE);
                resultDesText.setVisibility(View.GONE);
                hideTextView.setVisibility(View.GONE);
                topLayout.setVisibility(View.VISIBLE);
                whiteBgLayout.setVisibility(View.VISIBLE);
            }
        });
        return animator;
    }

    private Animator createSlideYAnimator(final View target, int delay) {
        // Each status control rises from screenHeight to 0 in 600 ms after its own delay.
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "translationY", screenHeight, 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The first of these animators to start makes statusLayout visible; later ones set
                // it again with no further effect.
                statusLayout.setVisibility(View.VISIBLE);
                target.setVisibility(View.VISIBLE);
            }
        });
        animator.setInterpolator(decelerateInterpolator);
        animator.setDuration(600);
        animator.setStartDelay(delay);
        return animator;
    }

    private Animator createSpeedSlideAnimator() {
        // Placing the layout below the screen now keeps it out of view during the 300 ms start
        // delay, before the animator applies its first value.
        speedLayout.setTranslationY(screenHeight);
        ObjectAnimator speedSlideAnimator = ObjectAnimator.ofFloat(speedLayout, "translationY", screenHeight, 0);
        speedSlideAnimator.setDuration(1000);
        speedSlideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                speedLayout.setVisibility(View.VISIBLE);
            }
        });
        speedSlideAnimator.setStartDelay(300);
        return speedSlideAnimator;
    }

    private Animator createSlideXAnimator(final View target, int duration, int delay) {
        // Starts 150 dp to the left of the resting place, converted to pixels: at density 2 that
        // is -299 px.
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "translationX", dpToPx(activity, -150), 0);
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                target.setVisibility(View.VISIBLE);
            }
        });
        return animator;
    }

    private Animator createIconSlideAnimator() {
        // Moves the icon from the centred offset computed after layout back to its laid-out
        // position in 300 ms at constant speed.
        ObjectAnimator animator = ObjectAnimator.ofFloat(successIcon, "translationX", iconOffsetX, 0);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(300);
        return animator;
    }

    private Animator createRotateAnimator(ImageView target, int delay) {
        // A full turn around the vertical axis in 600 ms; the delays passed in space the three
        // icons 500 ms apart.
        ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(target, "rotationY", 0, 360);
        rotateAnimator.setDuration(600);
        rotateAnimator.setInterpolator(new AccelerateInterpolator());
        rotateAnimator.setStartDelay(delay);
        return rotateAnimator;
    }

    /**
     * 设置遮挡文字视图的宽度
     */
    private void setHideTextWidth(int iconLeft) {
        ViewGroup.LayoutParams layoutParams = hideTextView.getLayoutParams();
        // The cover reaches from its left edge to 72 dp past the icon's left: at density 2 and
        // iconLeft 100, the width is 144 + 100 = 244 px.
        layoutParams.width = dpToPx(activity, 72) + iconLeft;
        hideTextView.setLayoutParams(layoutParams);
    }

    /**
     * 启动动画，必要时先创建
     */
    @Override
    public void startAnimation() {
        // Builds the set lazily when createAnimation was not called first.
        if (animatorSet == null) {
            createAnimation();
        }
        animatorSet.start();
    }

    @Override
    public void endAnimation() {
        if (animatorSet != null) {
            // end() moves each running child to its final value; the drop animator's end listener
            // then runs and starts the icon slide.
            animatorSet.end();
        }
    }

    /**
     * 设置操作按钮的点击事件
     */
    @Override
    public void setButtonListener(View.OnClickListener onClickListener) {
        speedUpButton.setOnClickListener(onClickListener);
    }

    /**
     * 跳转到测速界面并关闭当前界面
     */
    @Override
    public void openSpeedTest() {
        // The speed test activity is started before this activity finishes, so the user moves from
        // the result page straight to the test.
        activity.startActivity(new Intent(activity, LoadingSpeedActivity.class));
        activity.finish();
    }

    /**
     * 淡入动画
     */
    private Animator createFadeInAnimator(final View target, int duration, int delay) {
        // Alpha goes from 0 to 1 on an accelerating curve, so the view stays faint early and
        // brightens toward the end.
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "alpha", 0.0f, 1.0f);
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.setStartDelay(delay);
        return animator;
    }

    private void updateBlueBgHeight(FrameLayout frameLayout, float v) {
        int height = dpToPx(activity, 272);
        // Maps v linearly from screenHeight down to 0 onto a height from the full screen down to
        // 272 dp. Example: with screenHeight 1920 at density 3, 272 dp is 816 px; v = 960 gives
        // 816 + 1104 * 960 / 1920 = 1368 px, and v = 0 gives 816 px.
        int tempHeight = (int) (height + (screenHeight - dpToPx(activity, 272)) * v / screenHeight);
        ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
        layoutParams.height = tempHeight;
        frameLayout.setLayoutParams(layoutParams);
    }

    //获取屏幕高度
    private int getScreenHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        // Both screen helpers read the default display's metrics through the activity's window
        // manager.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    //获取屏幕宽度
    private int getScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
}
