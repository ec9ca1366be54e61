/*
 * Links image upload to the feedback request: once every image has a result, it reads the current
 * form values from the activity, saves the contact for next time and sends them with the joined
 * image URLs.
 */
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
			String contact = activity.titleEdit.getText().toString();
			// The selected module value becomes the request type; the module parameter is "0"
			// through this overload.
			String groupItem = activity.moduleSpinner.getSelectedValue();
			ContactStore.saveContact(activity, contact);

			activity.sender.sendFeedback(content, contact, groupItem, urls);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

}
