/*
 * Stand-in for the feedback SDK's base screen (com.sytadex.go.feedback.common.BaseActivity).
 * The SDK's screens name their layout, views, strings, arrays and drawables by file or entry
 * name; this base resolves those names among the host app's resources.
 */
package com.sytadex.go.feedback.common;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtils.init(this);
	}

	/**
	 * @param layoutName e.g. "feedback_activity_layout.xml"
	 */
	public void setContentLayout(String layoutName) {
		setContentView(getIdentifier(layoutName, "layout"));
	}

	public View findViewByName(String name) {
		return findViewById(getIdentifier(name, "id"));
	}

	public String getResString(String name) {
		return CommonUtils.getString(name);
	}

	/**
	 * @param name e.g. "feedback_contact.9.png"
	 */
	public Drawable getResDrawable(String name) {
		int id = getIdentifier(name, "drawable");
		return id == 0 ? null : getResources().getDrawable(id);
	}

	public String[] getResStringArray(String name) {
		int id = getIdentifier(name, "array");
		return id == 0 ? new String[0] : getResources().getStringArray(id);
	}

	private int getIdentifier(String name, String type) {
		return CommonUtils.getIdentifier(this, name, type);
	}
}
