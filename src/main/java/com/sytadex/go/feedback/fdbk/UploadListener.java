package com.sytadex.go.feedback.fdbk;

import com.sytadex.utils.net.IConnectListener;

class UploadListener implements IConnectListener {

	final ImageUploader uploader;

	UploadListener(ImageUploader uploader) {
		this.uploader = uploader;
	}

}
