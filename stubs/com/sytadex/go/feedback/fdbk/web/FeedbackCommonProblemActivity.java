/*
 * Stand-in for the feedback SDK's common-problems page
 * (com.sytadex.go.feedback.fdbk.web.FeedbackCommonProblemActivity), which shows the SDK's FAQ.
 * No FAQ comes with this app, so the page only shows its heading.
 */
package com.sytadex.go.feedback.fdbk.web;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.sytadex.go.feedback.common.CommonUtils;

public class FeedbackCommonProblemActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(18);
		title.setText(CommonUtils.getString("feedback_prompt_txt2"));
		setContentView(title);
	}
}
