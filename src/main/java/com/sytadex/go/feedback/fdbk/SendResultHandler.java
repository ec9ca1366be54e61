/*
 * Receives result codes from FeedbackSender, SenderListener and ImageUploader and updates the
 * screen: every message re-enables the form and resets the send button, then code 1 shows
 * FeedbackDialog and codes 0, 2 and 3 show the failure prompt.
 */
package com.sytadex.go.feedback.fdbk;

import android.os.Handler;
import android.os.Message;

import com.sytadex.go.feedback.widget.SendButtonState;

class SendResultHandler extends Handler {

	final FeedbackActivity activity;

	SendResultHandler(FeedbackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			// 状态复位
			activity.msgEdit.setEnabled(true);
			activity.titleEdit.setEnabled(true);
			activity.moduleSpinner.setEnabled(true);
			activity.chooseImageView.setEnabled(true);
			activity.imageLayout.setImagesEnabled(true);
			activity.sendButton.setState(SendButtonState.NORMAL);
			switch (msg.what) {
				// 失败
				case 0:
				case 2: {
					activity.sender.showTip(activity.promptView, activity.getResString("feedback_send_fail"));
					break;
				}
				case 1: {
					// 发送成功
					FeedbackDialog.show(activity);
					break;
				}
				case 3:
					activity.sender.showTip(activity.promptView, activity.getResString("feedback_send_fail"));
					break;
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
