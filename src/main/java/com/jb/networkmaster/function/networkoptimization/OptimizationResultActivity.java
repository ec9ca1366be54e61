/*
 * Shows the items that can be optimized and lets the user select them and confirm, acting as the
 * view side of a presenter contract. The presenter, built in initViews with a data source, drives
 * the screen through callbacks such as onDataReady, removeItem, scrollToPosition and
 * openNetSpeedResult, and the activity passes clicks back to it. The system cache block and single
 * rows slide and fade away when removed. After each removal, layout shift or scroll, the
 * ListView's first and last visible positions go back to the presenter. Delayed work sits on the
 * handler, which is cleared on destroy and when the screen hands its speed and result text to
 * NetSpeedResultActivity.
 */
package com.jb.networkmaster.function.networkoptimization;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.networkmaster.BaseActivity;
import com.jb.networkmaster.R;

import unnamed.OptimizationDataSupport;
import unnamed.OptimizationResultAdapter;
import unnamed.OptimizationResultContract;
import unnamed.OptimizationResultPresenter;
import unnamed.Logger;
import unnamed.StatEvent;
import unnamed.StatisticsReporter;

public class OptimizationResultActivity extends BaseActivity implements View.OnClickListener,
		OptimizationResultContract.ResultAnimView {
	private ListView runningAppsList;
	private TextView describeText;
	private TextView systemOptimizationDesc;
	private TextView valueText;
	private TextView optimizationValueText;
	private LinearLayout systemCacheView;
	private LinearLayout bodyLayout;
	private LinearLayout sysCacheContainer;

	private RelativeLayout itemContainer;
	private ImageView selectedImage;

	/**
	 * Created in onDataReady. notifyAdapterChanged and row removal use it, so they depend on data
	 * having arrived first.
	 */
	private OptimizationResultAdapter adapter;
	private TextView okButton;
	private ImageButton backButton;
	private FrameLayout selectContainer;
	private Drawable unselectedDrawable;
	private Drawable selectedDrawable;
	/**
	 * Set on bodyLayout so that adding or removing its children animates. setupLayoutAnimator
	 * replaces its CHANGE_DISAPPEARING animator.
	 */
	private LayoutTransition layoutTransition;

	/**
	 * Set to null in onDestroy, which is why animation and layout callbacks check it before use.
	 */
	private OptimizationResultContract.ResultPresenter presenter;

	/**
	 * Holds the delayed visible-range refresh from scrollToPosition. It is cleared in onDestroy
	 * and before leaving for the speed screen.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_optimization_result);
		handler = new Handler();
		// Order matters: initViews finds bodyLayout, which initLayoutTransition needs, and
		// setupLayoutAnimator configures the transition created there.
		initViews();
		initLayoutTransition();
		setupLayoutAnimator();
	}

	@Override
	protected void onDestroy() {

		Logger.d("OptimizationResultActivity", "可优化结果页退出统计");
		reportScanExit();
		// Pending visible-range refreshes are dropped. Callbacks that run after destroy check
		// presenter for null and then skip presenter work.
		handler.removeCallbacksAndMessages(null);
		presenter = null;
		super.onDestroy();
	}

	private void initViews() {
		sysCacheContainer = (LinearLayout) findViewById(R.id.ll_syscache_container);
		itemContainer = (RelativeLayout) findViewById(R.id.rl_item_container);
		itemContainer.setBackgroundResource(R.drawable.optimization_result_syscache_item_bg);

		unselectedDrawable = this.getResources().getDrawable(R.drawable.unselect);
		selectedDrawable = this.getResources().getDrawable(R.drawable.selected);

		bodyLayout = (LinearLayout) findViewById(R.id.ll_body);
		systemCacheView = (LinearLayout) findViewById(R.id.rl_sys_cache_view);
		systemOptimizationDesc = (TextView) findViewById(R.id.tv_des_system_optimization);
		describeText = (TextView) findViewById(R.id.tv_describe);
		describeText.setText(this.getResources().getString(R.string.optimization_system_cache_describe));
		valueText = (TextView) findViewById(R.id.tv_value);
		optimizationValueText = (TextView) findViewById(R.id.tv_optimization_value);

		runningAppsList = (ListView) findViewById(R.id.lv_running_applications);

		backButton = (ImageButton) findViewById(R.id.iv_back);
		okButton = (TextView) findViewById(R.id.btn_ok);
		selectedImage = (ImageView) findViewById(R.id.iv_selected);
		selectContainer = (FrameLayout) findViewById(R.id.fl_select_container);

		backButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		selectContainer.setOnClickListener(this);

		//presenter
		presenter = new OptimizationResultPresenter(this, new OptimizationDataSupport(this));
		// Results come back through the view callbacks, such as onDataReady.
		presenter.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.btn_ok:
				reportOptimizeClick();
				// Disabled before confirming, so further taps fire no second click. Nothing in
				// this class enables it again.
				okButton.setEnabled(false);
				presenter.confirmOptimize();
				break;
			case R.id.fl_select_container:
				// The selection state is held by the presenter. This screen only swaps the icon
				// when showSelectedIcon or showUnselectedIcon is called.
				presenter.toggleSelectAll();
				break;
		}
	}

	@Override
	public void onDataReady() {
		optimizationValueText.setText(presenter.getOptimizationValueText());
		valueText.setText(presenter.getValueText());
		// The adapter is handed the presenter, not a list, to read its rows from.
		adapter = new OptimizationResultAdapter(this, presenter);
		runningAppsList.setAdapter(adapter);
		Logger.d("OptimizationResultActivity", "可优化结果页显示统计");
		// "1" is the only type this class sends for this event.
		reportScanShow("1");
	}

	@Override
	public void showSelectedIcon() {
		selectedImage.setImageDrawable(selectedDrawable);
	}

	@Override
	public void showUnselectedIcon() {
		selectedImage.setImageDrawable(unselectedDrawable);
	}

	@Override
	public void notifyAdapterChanged() {
		// adapter is null until onDataReady has run.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onSysCacheHidden() {
		hideSysCacheView();
	}

	@Override
	public void refreshVisibleItems() {
		// Guarded because this can be called after onDestroy has set presenter to null.
		if (presenter != null)
			presenter.onVisibleRangeChanged(runningAppsList.getFirstVisiblePosition(), runningAppsList.getLastVisiblePosition());
	}

	@Override
	public void openNetSpeedResult(int rateSpeed, int type) {
		Intent intent = new Intent(this, NetSpeedResultActivity.class);
		// NetSpeedResultActivity reads the same "raseSpeed" key. If the key is renamed on only one
		// side, the count-up there falls back to 0.
		intent.putExtra("raseSpeed", rateSpeed);
		intent.putExtra("resultContent", presenter.getResultContent(type));
		startActivity(intent);
		// Pending delayed refreshes are dropped here, before finishing, rather than left for
		// onDestroy.
		handler.removeCallbacksAndMessages(null);
		finish();
	}

	@Override
	public void removeItem(int showingPos, int index) {
		// showingPos indexes the ListView's current child views, counted from the first visible
		// row. index is the adapter position to delete.
		removeItemWithAnimation(runningAppsList.getChildAt(showingPos), index);
	}

	public void hideSysCacheView() {
		AnimatorSet hideSet = new AnimatorSet();
		// Slides 800 px left and fades out over 500 ms. The container is removed only when this
		// ends, so the LayoutTransition on bodyLayout then animates the remaining children into
		// place.
		ObjectAnimator hideXAnim = ObjectAnimator.ofFloat(systemCacheView, "translationX", 0, -800);
		hideXAnim.setDuration(500);
		ObjectAnimator hideAlphaAnim = ObjectAnimator.ofFloat(systemCacheView, "alpha", 1.0F, 0);
		hideAlphaAnim.setDuration(500);
		hideSet.playTogether(hideXAnim, hideAlphaAnim);
		hideSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				bodyLayout.removeView(sysCacheContainer);
			}
		});
		hideSet.start();
	}

	public void removeItemWithAnimation(final View view, final int index) {
		AnimatorSet set = new AnimatorSet();
		// The same 800 px slide and fade as the system cache block, over 400 ms.
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", 0, -800);
		ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0);

		set.setDuration(400);
		set.playTogether(animator, alphaAnim);
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// ListView reuses row views, so the offset and alpha are reset before the data is
				// removed. Otherwise the row that next uses this view would stay shifted and
				// invisible.
				view.setAlpha(1.0F);
				view.setTranslationX(0.0F);
				adapter.removeItem(index);
				if (presenter != null) {
					// Reports one removed row, then the new visible range, since the rows below
					// have moved up.
					presenter.onItemRemoved(1);
					presenter.onVisibleRangeChanged(runningAppsList.getFirstVisiblePosition(), runningAppsList.getLastVisiblePosition());
				}

			}
		});
		set.start();
	}

	@Override
	public void scrollToPosition(int position) {
		runningAppsList.smoothScrollToPosition(position);
		// presenter is checked when the task is posted. After 150 ms the smooth scroll has had
		// time to move before the visible range is read.
		if (presenter != null)
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					presenter.onVisibleRangeChanged(runningAppsList.getFirstVisiblePosition(), runningAppsList.getLastVisiblePosition());
				}
			}, 150L);
	}

	private void initLayoutTransition() {
		layoutTransition = new LayoutTransition();
		bodyLayout.setLayoutTransition(layoutTransition);
	}

	private void setupLayoutAnimator() {
		// CHANGE_DISAPPEARING is used when siblings move because a child
		// was removed. Each child starts 100 ms after the previous one.
		layoutTransition.setStagger(LayoutTransition.CHANGE_DISAPPEARING, 100);
		// For each child that shifts after a removal, LayoutTransition runs a copy of this
		// animator on that child's left, top, right and bottom bounds. The duration is the
		// transition's own value for this change type.
		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofInt("left", 0, 1),
				PropertyValuesHolder.ofInt("top", 0, 1),
				PropertyValuesHolder.ofInt("right", 0, 1),
				PropertyValuesHolder.ofInt("bottom", 0, 1)).setDuration(layoutTransition.getDuration(LayoutTransition.CHANGE_DISAPPEARING));
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Once the shift ends, the rows' final positions are reported to the presenter.
				if (presenter != null) {
					presenter.onVisibleRangeChanged(runningAppsList.getFirstVisiblePosition(),
							runningAppsList.getLastVisiblePosition());
				}

			}
		});
		layoutTransition.setAnimator(LayoutTransition.CHANGE_DISAPPEARING, animator);
	}

	/**
	 * 可优化结果页显示统计
	 */
	private void reportScanShow(final String type) {
		StatEvent event = StatEvent.create();
		event.action = "boost_scan_show";
		// type tells variants of the scan-show event apart, and onDataReady sends "1".
		event.type = type;
		StatisticsReporter.report(event);
	}

	/**
	 * 可优化结果页退出统计
	 */
	private void reportScanExit() {
		StatEvent event = StatEvent.create();
		event.action = "boost_scan_exit";
		StatisticsReporter.report(event);
	}

	/**
	 * 点击可优化结果页优化按钮统计
	 */
	private void reportOptimizeClick() {
		Logger.d("OptimizationResultActivity", "点击优化按钮统计");
		StatEvent event = StatEvent.create();
		event.action = "boost_cli";
		StatisticsReporter.report(event);
	}
}
