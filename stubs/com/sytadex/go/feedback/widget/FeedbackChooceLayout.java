/*
 * Stand-in for the feedback SDK's picked-images row (com.sytadex.go.feedback.widget.FeedbackChooceLayout).
 * It shows a thumbnail per picked image (at most MAX_IMAGES, then the activity's add control is
 * hidden) and keeps the paths in pick order. A tap on a thumbnail removes it.
 */
package com.sytadex.go.feedback.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sytadex.go.feedback.common.CommonUtils;
import com.sytadex.go.feedback.fdbk.FeedbackActivity;

import java.util.ArrayList;
import java.util.List;

public class FeedbackChooceLayout extends LinearLayout {

	public static final int MAX_IMAGES = 3;

	private final List<String> imagePaths = new ArrayList<String>();
	private FeedbackActivity activity;
	private boolean imagesEnabled = true;

	public FeedbackChooceLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void bindActivity(FeedbackActivity activity) {
		this.activity = activity;
	}

	public void addImage(final String path) {
		if (imagePaths.contains(path) || imagePaths.size() >= MAX_IMAGES) {
			return;
		}
		imagePaths.add(path);
		int side = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
		final ImageView thumb = new ImageView(getContext());
		thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
		Bitmap bitmap = CommonUtils.decodeBitmap(path);
		if (bitmap != null) {
			thumb.setImageBitmap(Bitmap.createScaledBitmap(bitmap, side, side, true));
		}
		LayoutParams params = new LayoutParams(side, side);
		params.rightMargin = side / 8;
		thumb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (imagesEnabled) {
					imagePaths.remove(path);
					removeView(thumb);
					updateChooseControl();
				}
			}
		});
		addView(thumb, params);
		updateChooseControl();
	}

	public void setImagesEnabled(boolean enabled) {
		imagesEnabled = enabled;
	}

	public List<String> getImagePaths() {
		return new ArrayList<String>(imagePaths);
	}

	private void updateChooseControl() {
		if (activity != null && activity.chooseImageView != null) {
			activity.chooseImageView.setVisibility(imagePaths.size() >= MAX_IMAGES ? View.GONE : View.VISIBLE);
		}
	}
}
