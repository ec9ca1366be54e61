/*
 * Maps the outcome of the feedback request to handler codes: HTTP 200 gives 1, any other status
 * gives 0 and an exception gives 2; the response body is not read.
 */
package com.sytadex.go.feedback.fdbk;

import com.sytadex.utils.net.IConnectListener;
import com.sytadex.utils.net.request.THttpRequest;

class SenderListener implements IConnectListener {
	final FeedbackSender sender;

	SenderListener(FeedbackSender sender) {
		this.sender = sender;
	}

	@Override
	public void onFinish(THttpRequest request, int statusCode, String body) {
		// 1 成功, 0 服务器失败
		sender.handler.sendEmptyMessage(statusCode == 200 ? 1 : 0);
	}

	@Override
	public void onException(THttpRequest request, Exception e) {
		sender.handler.sendEmptyMessage(2);
	}

}
