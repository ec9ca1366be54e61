/*
 * Thread that, away from the caller's thread, passes the image paths from the activity's image
 * layout to its image uploader.
 */
package com.sytadex.go.feedback.fdbk;

import java.net.URISyntaxException;

/**
 * 发送线程: 先上传选中的图片 (没有图片时直接发送反馈)
 */
class SendFeedbackThread extends Thread {

	final FeedbackActivity activity;

	SendFeedbackThread(FeedbackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			activity.imageUploader.addImages(activity.imageLayout.getImagePaths());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

}
