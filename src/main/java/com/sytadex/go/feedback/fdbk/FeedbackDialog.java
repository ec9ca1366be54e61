/*
 * Builds an alert for FeedbackActivity whose message and buttons depend on whether the send button
 * is in the SENDING state; OK always closes the activity.
 */
package com.sytadex.go.feedback.fdbk;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.sytadex.go.feedback.widget.SendButtonState;

/**
 * 发送中按返回: 询问是否离开; 发送成功: 告知用户. 确定关闭反馈页.
 */
class FeedbackDialog {

	static void show(final FeedbackActivity activity) {
		// A missing send button counts as not sending, which gives the success message.
		boolean sending = activity.sendButton != null && activity.sendButton.getState() == SendButtonState.SENDING;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getResString("menuitem_feedback"));
		builder.setMessage(activity.getResString(sending ? "feedback_dialog_sending" : "feedback_dialog_success"));
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				activity.finish();
			}
		});
		// While sending, a cancel button closes only the alert. Otherwise back cannot dismiss the
		// alert, so OK is the only way out.
		if (sending) {
			builder.setNegativeButton(android.R.string.cancel, null);
		} else {
			builder.setCancelable(false);
		}
		builder.show();
	}

}
