/*
 * Stand-in for the feedback SDK's title bar (com.sytadex.go.feedback.widget.HeaderView): a back
 * control and the title. The back control acts as the bound activity's back key.
 */
package com.sytadex.go.feedback.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytadex.go.feedback.common.CommonUtils;

public class HeaderView extends LinearLayout {

	private final TextView backView;
	private final TextView titleView;

	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		backView = new TextView(context);
		backView.setText(CommonUtils.getString("feedback_back"));
		backView.setGravity(Gravity.CENTER_VERTICAL);
		backView.setTextColor(Color.WHITE);
		backView.setTextSize(16);
		backView.setPadding(padding, padding, padding, padding);
		addView(backView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		titleView = new TextView(context);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(18);
		titleView.setPadding(padding, 0, padding, 0);
		addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void bindActivity(final Activity activity) {
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});
	}
}
