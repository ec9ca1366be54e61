package com.sytadex.go.gostaticsdk;

import android.content.Context;
import android.provider.Settings;

/**
 * Stand-in for the statistics SDK's StatisticsHelper. getGoId returns the user id the app gave
 * the SDK in e.a(productId, channel, userId, authority), else the device's ANDROID_ID.
 */
public class StatisticsHelper {

	public static String getGoId(Context context) {
		String id = e.getUserId();
		if (id == null && context != null) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id == null ? "" : id;
	}
}
