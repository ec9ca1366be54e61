package com.sytadex.go.gostaticsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the statistics SDK's entry class (com.sytadex.go.gostaticsdk.e). It sends nothing:
 * it keeps the init values and every operation record it receives, so a run can read them back
 * with getEvents().
 */
public class e {

	private static String sProductId;
	private static String sChannel;
	private static String sUserId;
	private static String sAuthority;
	private static Context sContext;
	private static final List<Map<String, String>> sEvents = new ArrayList<Map<String, String>>();

	public static void a(String productId, String channel, String userId, String authority) {
		sProductId = productId;
		sChannel = channel;
		sUserId = userId;
		sAuthority = authority;
	}

	public static void a(Context context) {
		sContext = context == null ? null : context.getApplicationContext();
	}

	/** Receives one operation record (field name -> value). */
	public static void a(Map<String, String> record) {
		synchronized (sEvents) {
			sEvents.add(record);
		}
	}

	public static List<Map<String, String>> getEvents() {
		synchronized (sEvents) {
			return Collections.unmodifiableList(new ArrayList<Map<String, String>>(sEvents));
		}
	}

	public static void clearEvents() {
		synchronized (sEvents) {
			sEvents.clear();
		}
	}

	public static String getUserId() {
		return sUserId;
	}
}
