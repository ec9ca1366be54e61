package com.sytadex.go.feedback.fdbk;

import com.sytadex.utils.net.IConnectListener;

class SenderListener implements IConnectListener {
	final FeedbackSender sender;

	SenderListener(FeedbackSender sender) {
		this.sender = sender;
	}

}
