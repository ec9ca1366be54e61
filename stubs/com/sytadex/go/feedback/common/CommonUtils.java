/*
 * Stand-in for the feedback SDK's helpers (com.sytadex.go.feedback.common.CommonUtils).
 * getString looks a string up by name in the host app (the context comes from the SDK's
 * BaseActivity); decodeBitmap reads a picked image (null if it can't), scaled down to at most about 1280 px.
 */
package com.sytadex.go.feedback.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CommonUtils {

	private static final int MAX_SIDE = 1280;

	private static Context appContext;

	static void init(Context context) {
		appContext = context.getApplicationContext();
	}

	/**
	 * @param name a resource name, with or without a file extension ("x", "x.xml", "x.9.png")
	 * @return the resource id, or 0
	 */
	static int getIdentifier(Context context, String name, String type) {
		int dot = name.indexOf('.');
		String entry = dot < 0 ? name : name.substring(0, dot);
		return context.getResources().getIdentifier(entry, type, context.getPackageName());
	}

	public static String getString(String name) {
		int id = getIdentifier(appContext, name, "string");
		return id == 0 ? "" : appContext.getString(id);
	}

	public static Bitmap decodeBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return decode(path, options);
	}

	private static Bitmap decode(String path, BitmapFactory.Options options) {
		InputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(path));
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
