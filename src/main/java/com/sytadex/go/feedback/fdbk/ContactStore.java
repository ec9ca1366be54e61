/*
 * Keeps one contact string in a private preferences file named "feedback"; reading gives an empty
 * string until something is saved.
 */
package com.sytadex.go.feedback.fdbk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存用户最后一次填写的联系方式 (邮箱或电话)
 */
class ContactStore {

	private static final String PREFS_NAME = "feedback";
	private static final String KEY_CONTACT = "contact";

	static String getContact(Context context) {
		return prefs(context).getString(KEY_CONTACT, "");
	}

	static void saveContact(Context context, String contact) {
		// commit writes synchronously, so the value is on disk when this returns.
		prefs(context).edit().putString(KEY_CONTACT, contact).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

}
