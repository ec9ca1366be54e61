/*
 * Stand-in for the feedback SDK's send button (com.sytadex.go.feedback.widget.FeedbackSendButton).
 * It is the button itself; while SENDING it shows the sending text and takes no taps.
 */
package com.sytadex.go.feedback.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.sytadex.go.feedback.common.CommonUtils;

public class FeedbackSendButton extends Button {

	private SendButtonState state = SendButtonState.NORMAL;

	public FeedbackSendButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText(CommonUtils.getString("feedback_send"));
	}

	public View getButton() {
		return this;
	}

	public SendButtonState getState() {
		return state;
	}

	public void setState(SendButtonState state) {
		this.state = state;
		boolean sending = state == SendButtonState.SENDING;
		setText(CommonUtils.getString(sending ? "feedback_sending" : "feedback_send"));
		setEnabled(!sending);
	}
}
