/*
 * Encodes the whole bitmap into an in-memory byte array, so the result holds the complete JPEG at
 * once.
 */
package com.sytadex.go.feedback.fdbk;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 图片压缩: JPEG, 质量 75
 */
class ImageCompressor {

	private static final int QUALITY = 75;

	static byte[] compress(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
		return out.toByteArray();
	}

}
