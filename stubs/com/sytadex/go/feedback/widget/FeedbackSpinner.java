/*
 * Stand-in for the feedback SDK's module chooser (com.sytadex.go.feedback.widget.FeedbackSpinner).
 * It shows the chosen entry; a tap opens a single-choice dialog over the bound activity.
 * getSelectedValue returns the value at the chosen entry's index (the first one at start).
 */
package com.sytadex.go.feedback.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class FeedbackSpinner extends TextView {

	private Activity activity;
	private String[] entries = new String[0];
	private String[] values = new String[0];
	private int selected;

	public FeedbackSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showChoices();
			}
		});
	}

	public void bindActivity(Activity activity) {
		this.activity = activity;
	}

	public void setItems(String[] entries, String[] values) {
		this.entries = entries;
		this.values = values;
		select(0);
	}

	public String getSelectedValue() {
		return selected < values.length ? values[selected] : "";
	}

	void select(int index) {
		selected = index;
		setText(index < entries.length ? entries[index] : "");
	}

	private void showChoices() {
		if (activity == null || entries.length == 0) {
			return;
		}
		new AlertDialog.Builder(activity)
				.setSingleChoiceItems(entries, selected, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						select(which);
						dialog.dismiss();
					}
				})
				.show();
	}
}
