/*
 * Plays the boost result screen. A star, a rocket and a triangle slide in from off-screen offsets
 * to their places in the layout, then drift a few dp further along the same line. At the same time
 * a speed panel slides in from the right and counts up to the speed passed in the intent. onCreate
 * reads the screen size and computes the start offsets, then initViews builds all the animator
 * sets and starts them together, and fades the HTML result text in 1666 ms later. Each entrance's
 * end listener starts its drift, and showing the screen also marks the result as shown and reports
 * a statistics event.
 */
package com.jb.networkmaster.function.networkoptimization;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.networkmaster.BaseActivity;
import com.jb.networkmaster.R;

import unnamed.BezierInterpolator;
import unnamed.BoostStateManager;
import unnamed.DensityUtils;
import unnamed.Logger;
import unnamed.StatEvent;
import unnamed.StatisticsReporter;

public class NetSpeedResultActivity extends BaseActivity {
	private ImageButton backButton;
	private ImageView starImage;
	private ImageView rocketImage;
	private ImageView triangleImage;
	private RelativeLayout speedDescribeLayout;
	private TextView speedValueText;
	private TextView resultText;

	private int screenWidth;
	private int screenHeight;

	private BezierInterpolator bezierInterpolator;

	/**
	 * Start offsets are translation values in pixels, and each view animates from its offset back
	 * to 0, its place in the layout. A positive X starts to the right and a negative Y starts
	 * above.
	 */
	private float starStartX;
	private float starStartY;
	private float rocketStartX;
	private float rocketStartY;
	private float triangleStartX;
	private float triangleStartY;

	//动画变化的速度展示的值
	private int displayedSpeed;
	/**
	 * The count-up target, read from the "raseSpeed" extra with a default of 0. A value of 0 or
	 * less is shown at once, with no counting.
	 */
	private int targetSpeed;

	/**
	 * Created in onCreate on the main thread, so counter steps posted to it run on the UI thread
	 * and can set the text.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_net_speed_result);
		screenWidth = this.getResources().getDisplayMetrics().widthPixels;
		screenHeight = this.getResources().getDisplayMetrics().heightPixels;

		bezierInterpolator = new BezierInterpolator(0.04f, 0.36f, 0.41f, 1.0f);
		handler = new Handler();
		// initStartOffsets needs screenWidth, which is set above, and initViews reads the offsets
		// when it builds the animators, so these calls must stay in this order.
		initStartOffsets();
		initViews();
	}

	private void initStartOffsets() {
		// (W - 238dp) / 2 + 119dp comes to about half the width, so the star starts roughly W/2 to
		// the right. With W = 1080 px and 3 px per dp: (1080 - 714) / 2 + 357 = 540, and 1080 -
		// 540 = 540. Y starts 222.5 dp above.
		starStartX = screenWidth - ((screenWidth - DensityUtils.dp2px(238, this)) / 2 + DensityUtils.dp2px(119, this));
		starStartY = 0 - DensityUtils.dp2px(222.5f, this);

		rocketStartX = -screenWidth;
		// Y uses the width, not the height, with integer math. W = 1080 gives 720, so the rocket
		// starts one screen width to the left and two thirds of a width below its place.
		rocketStartY = screenWidth * 2 / 3;

		// These are the same values as the star's, so the triangle and the star enter along one
		// path.
		triangleStartX = screenWidth - ((screenWidth - DensityUtils.dp2px(238, this)) / 2 + DensityUtils.dp2px(119, this));
		triangleStartY = 0 - DensityUtils.dp2px(222.5f, this);
	}

	private void initViews() {
		Intent intent = getIntent();
		// This key must match the one OptimizationResultActivity puts. A missing extra leaves 0
		// and skips the count-up.
		targetSpeed = intent.getIntExtra("raseSpeed", 0);
		String resultContent = intent.getStringExtra("resultContent");

		backButton = (ImageButton) findViewById(R.id.iv_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		starImage = (ImageView) findViewById(R.id.iv_star);
		rocketImage = (ImageView) findViewById(R.id.iv_rocket);
		triangleImage = (ImageView) findViewById(R.id.iv_triangle);
		speedDescribeLayout = (RelativeLayout) findViewById(R.id.rl_speed_describe);
		speedValueText = (TextView) findViewById(R.id.tv_speed_value);
		resultText = (TextView) findViewById(R.id.tv_result_content);

		resultText.setText(Html.fromHtml(resultContent));

		AnimatorSet starAnimSet = createSlideInAnimator(starImage, starStartX, starStartY);
		AnimatorSet rocketAnimSet = createSlideInAnimator(rocketImage, rocketStartX, rocketStartY);
		AnimatorSet triangleAnimSet = createTriangleAnimator();
		AnimatorSet speedCounterAnimSet = createSpeedCounterAnimator();

		// All four sets start together and each runs 2500 ms, so the entrances and the counter
		// finish at the same time.
		starAnimSet.start();
		triangleAnimSet.start();
		rocketAnimSet.start();
		speedCounterAnimSet.start();

		AnimatorSet resultTextAnimSet = createFadeInAnimator(resultText);
		// Starts at 1666 ms, about two thirds of the way through the 2500 ms entrance, then runs
		// for 1500 ms.
		resultTextAnimSet.setStartDelay(1666);
		resultTextAnimSet.start();

		// 记录已查看结果页
		BoostStateManager.setResultShown(true);
		Logger.d("NetSpeedResultActivity", "优化结果页显示统计");
		reportResultShown();
	}

	private AnimatorSet createFadeInAnimator(final View view) {
		AnimatorSet animSet = new AnimatorSet();
		// Rises 500 px into place while it fades in. Both run 1500 ms under the set's
		// interpolator, which the AnimatorSet applies to its children.
		ObjectAnimator translationAnim = ObjectAnimator.ofFloat(view, "translationY", 500, 0);
		translationAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				view.setVisibility(View.VISIBLE);
			}
		});
		translationAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
			}
		});
		translationAnim.setDuration(1500);

		ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
		alphaAnim.setDuration(1500);
		animSet.setInterpolator(new BezierInterpolator(0.0f, 1.0f, 0.0f, 1.0f));
		animSet.play(alphaAnim).with(translationAnim);
		return animSet;
	}

	private AnimatorSet createSlideInAnimator(final View view, final float startX, final float startY) {
		AnimatorSet animSet = new AnimatorSet();


		// Goes from the start offset to the layout position. On end, the listener below chains the
		// drift.
		ObjectAnimator xValueAnim = ObjectAnimator.ofFloat(view, "translationX", startX, 0);
		xValueAnim.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationStart(Animator animation) {

				view.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// dp2px(-4) is negative. It is flipped for a view that starts on the left, so the
				// drift keeps going the way the view came in: the star (start X about +W/2) drifts
				// 4 dp left, and the rocket (start X -W) drifts 4 dp right.
				int x = DensityUtils.dp2px(-4, NetSpeedResultActivity.this);
				if (startX < 0) {
					x = -x;
				}
				// Scaling by startY / startX keeps the drift on the entry line. For the rocket
				// with W = 1080 and 3 px per dp: x = 12, y = 12 * 720 / -1080 = -8, so it moves 12
				// px right and 8 px up, the same way it came in.
				float y = x * startY / startX;
				AnimatorSet drifSet = createDriftAnimator(view, x, y);
				drifSet.start();
			}
		});
		xValueAnim.setDuration(2500);


		ObjectAnimator yValueAnim = ObjectAnimator.ofFloat(view, "translationY", startY, 0);
		yValueAnim.setDuration(2500);

		// The set's interpolator overrides each child's, so both axes ease out together over the
		// same 2500 ms and the path stays straight.
		animSet.setInterpolator(new DecelerateInterpolator());
		animSet.playTogether(xValueAnim, yValueAnim);
		return animSet;
	}


	private AnimatorSet createTriangleAnimator() {
		AnimatorSet animationSet = new AnimatorSet();
		// Turns half a turn, from -180 to -360 degrees, while it slides in along the star's path.
		ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(triangleImage, "rotation", -180, -360);
		rotationAnim.setDuration(2500);


		ObjectAnimator xValueAnim = ObjectAnimator.ofFloat(triangleImage, "translationX", triangleStartX, 0);
		xValueAnim.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationStart(Animator animation) {

				triangleImage.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// Not flipped as in createSlideInAnimator: triangleStartX is about half the width
				// and positive, so -4 dp already continues the leftward motion along the entry
				// slope.
				int updateX = DensityUtils.dp2px(-4, NetSpeedResultActivity.this);


				float updateY = updateX * triangleStartY / triangleStartX;
				AnimatorSet triangleDrift = createTriangleDriftAnimator(updateX, updateY);
				triangleDrift.start();
			}
		});
		xValueAnim.setDuration(2500);


		ObjectAnimator yValueAnim = ObjectAnimator.ofFloat(triangleImage, "translationY", triangleStartY, 0);
		yValueAnim.setDuration(2500);

		animationSet.setInterpolator(new DecelerateInterpolator());
		animationSet.playTogether(rotationAnim, xValueAnim, yValueAnim);
		return animationSet;
	}

	/**
	 * Moves the triangle only: a further 5 degree turn and a 4dp drift
	 * along its entry slope. Y finishes 500 ms before X.
	 */
	private AnimatorSet createTriangleDriftAnimator(float updateX, float updateY) {
		AnimatorSet drifAnim = new AnimatorSet();

		ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(triangleImage, "rotation", -360, -365);
		rotationAnim.setDuration(2500);

		ObjectAnimator xValueAnim = ObjectAnimator.ofFloat(triangleImage, "translationX", 0, updateX);
		xValueAnim.setDuration(2500);

		ObjectAnimator yValueAnim = ObjectAnimator.ofFloat(triangleImage, "translationY", 0, updateY);
		yValueAnim.setDuration(2000);

		// Linear, unlike the easing entrance, so the drift moves at a steady pace. The rotation
		// picks up at -360, where the entrance left it.
		drifAnim.setInterpolator(new LinearInterpolator());
		drifAnim.playTogether(rotationAnim, xValueAnim, yValueAnim);
		return drifAnim;
	}


	private AnimatorSet createSpeedCounterAnimator() {
		AnimatorSet animSet = new AnimatorSet();
		// The panel starts one full screen width to the right and slides to 0.
		final ObjectAnimator xValueAnim = ObjectAnimator.ofFloat(speedDescribeLayout, "translationX", screenWidth, 0);
		xValueAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				speedDescribeLayout.setVisibility(View.VISIBLE);
				// The count runs from displayedSpeed (0 on a new screen) up by 1 per step. The
				// step delay 2500 / targetSpeed uses integer division, so counting ends about when
				// the 2500 ms slide ends. For 50 that is 50 ms per step over 50 steps. Above 2500
				// the delay is 0, so steps run back to back.
				if (targetSpeed > 0) {
					Runnable render = new Runnable() {
						@Override
						public void run() {
							if (displayedSpeed < targetSpeed) {
								displayedSpeed++;
								speedValueText.setText(String.valueOf(displayedSpeed));
								// The runnable reposts itself until the shown value reaches the
								// target, then stops.
								handler.postDelayed(this, 2500 / targetSpeed);
							}
						}
					};
					handler.postDelayed(render, 2500 / targetSpeed);
				} else {
					speedValueText.setText(String.valueOf(targetSpeed));
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// After it arrives, the panel moves 6 dp further left over 2000 ms. As a lone
				// ObjectAnimator, it uses the default accelerate-decelerate interpolator.
				int toOffset = DensityUtils.dp2px(-6, NetSpeedResultActivity.this);
				ObjectAnimator drifAnim = ObjectAnimator.ofFloat(speedDescribeLayout, "translationX", 0, toOffset);
				drifAnim.setDuration(2000);
				drifAnim.start();
			}
		});
		xValueAnim.setDuration(2500);

		animSet.playTogether(xValueAnim);
		animSet.setInterpolator(new DecelerateInterpolator());
		return animSet;

	}

	//星星和火箭抖动的动画
	private AnimatorSet createDriftAnimator(View view, float tarX, float tarY) {
		AnimatorSet drifAnim = new AnimatorSet();

		// Both axes go from the resting 0 to the given offsets at a steady pace and stay there.
		// The set's 2000 ms duration overrides the children's.
		ObjectAnimator xAnim = ObjectAnimator.ofFloat(view, "translationX", 0, tarX);
		ObjectAnimator yAnim = ObjectAnimator.ofFloat(view, "translationY", 0, tarY);

		drifAnim.playTogether(xAnim, yAnim);
		drifAnim.setInterpolator(new LinearInterpolator());
		drifAnim.setDuration(2000);
		return drifAnim;
	}

	/**
	 * 优化结果页显示统计
	 */
	private void reportResultShown() {
		StatEvent event = StatEvent.create();
		// Only the action is set here, whereas the scan-show event in OptimizationResultActivity
		// also carries a type.
		event.action = "boost_result_show";
		StatisticsReporter.report(event);
	}
}
