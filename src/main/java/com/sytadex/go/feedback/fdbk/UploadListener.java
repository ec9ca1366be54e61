/*
 * Stores the result of one image upload and starts the next: HTTP 200 with a body yields the
 * trimmed body as the URL, while any other status, a null body or an exception yields an empty
 * URL, so the chain keeps going.
 */
package com.sytadex.go.feedback.fdbk;

import com.sytadex.utils.net.IConnectListener;
import com.sytadex.utils.net.request.THttpRequest;

import java.net.URISyntaxException;

class UploadListener implements IConnectListener {

	final ImageUploader uploader;

	UploadListener(ImageUploader uploader) {
		this.uploader = uploader;
	}

	@Override
	public void onFinish(THttpRequest request, int statusCode, String body) {
		next(statusCode == 200 && body != null ? body.trim() : "");
	}

	@Override
	public void onException(THttpRequest request, Exception e) {
		next("");
	}

	// 记下这张图片的地址 (失败记为空地址), 继续下一张
	private void next(String url) {
		// Must run before uploadImages, which would otherwise pick the same path again.
		uploader.uploadedImages.put(uploader.currentImagePath, url);
		try {
			uploader.uploadImages();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

}
