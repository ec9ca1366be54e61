package com.sytadex.go.feedback.fdbk;

import android.content.Context;
import android.os.Handler;

import java.net.URISyntaxException;

class FeedbackImageUploader extends ImageUploader {

	final FeedbackActivity activity;

	FeedbackImageUploader(FeedbackActivity activity, Context context, Handler handler) {
		super(context, handler);
		this.activity = activity;
	}

	@Override
	public void onUploadFinished(String urls) {
		try {
			String content = activity.msgEdit.getText().toString();
			String title = activity.titleEdit.getText().toString();
			String groupItem = activity.moduleSpinner.getSelectedValue();
			ContactStore.saveContact(activity, title);

			activity.sender.sendFeedback(content, title, groupItem, urls);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

}
