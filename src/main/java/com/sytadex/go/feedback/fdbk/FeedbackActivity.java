/*
 * Feedback form screen: it builds its views from named resources, checks the message and contact,
 * then locks the form and starts a background send, and unlocks it once SendResultHandler receives
 * any result code. Gallery picks come back through onActivityResult and are added to imageLayout.
 * FeedbackImageUploader reads msgEdit, titleEdit and moduleSpinner from this activity after the
 * image uploads end, so these fields are package-visible and onDestroy keeps them set while a send
 * is in progress. sender and imageUploader are created after initViews, so every view they use
 * already exists.
 */
package com.sytadex.go.feedback.fdbk;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytadex.go.feedback.common.BaseActivity;
import com.sytadex.go.feedback.fdbk.web.FeedbackCommonProblemActivity;
import com.sytadex.go.feedback.widget.FeedbackChooceLayout;
import com.sytadex.go.feedback.widget.FeedbackSendButton;
import com.sytadex.go.feedback.widget.FeedbackSpinner;
import com.sytadex.go.feedback.widget.HeaderView;
import com.sytadex.go.feedback.widget.SendButtonState;

import unnamed.FeedbackConfig;

public class FeedbackActivity extends BaseActivity implements OnClickListener {

	private HeaderView headerView;

	FeedbackSpinner moduleSpinner = null;
	EditText titleEdit = null;
	EditText msgEdit = null;
	FeedbackSendButton sendButton = null;

	private TextView titleDescriptionView;
	private TextView msgDescriptionView;
	private TextView commonProblemView;
	TextView promptView;

	/**
	 * Checks the form and posts the feedback request; results from it and its listener reach
	 * handler.
	 */
	FeedbackSender sender;
	ImageUploader imageUploader;

	/**
	 * Created along with the activity, so it is bound to the thread that constructs the activity,
	 * and every message it gets unlocks the form.
	 */
	private Handler handler = new SendResultHandler(this);

	public ImageView chooseImageView;
	FeedbackChooceLayout imageLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout("feedback_activity_layout.xml");

		initViews();

		sender = new FeedbackSender(this, handler);
		imageUploader = new FeedbackImageUploader(this, this, handler);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one the image button passes to startActivityForResult in onClick;
		// a cancelled pick or null data is ignored.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			Uri uri = data.getData();
			String[] projection = {
				MediaStore.Images.Media.DATA
			};
			// Resolves the picked content URI to a file path through the DATA column. The cursor
			// is closed in finally even if reading fails, and a missing column or an empty result
			// leaves path null, so nothing is added.
			Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
			String path = null;
			if (cursor != null) {
				try {
					int columnIndex = cursor.getColumnIndex(projection[0]);
					if (cursor.moveToFirst() && columnIndex >= 0) {
						path = cursor.getString(columnIndex);
					}
				} finally {
					cursor.close();
				}
			}

			if (!TextUtils.isEmpty(path)) {
				imageLayout.addImage(path);
			}
		}
	}

	private void initViews() {
		headerView = (HeaderView) findViewByName("feedback_title");
		headerView.setTitle(getResString("menuitem_feedback"));
		headerView.bindActivity(this);

		TextView classificationPromotView = (TextView) findViewByName("feedback_problem_classification");
		classificationPromotView.setText(getResString("feedback_problem_classification"));

		ImageView feedbackBg = (ImageView) findViewByName("feedback_contact");
		feedbackBg.setBackgroundDrawable(getResDrawable("feedback_contact.9.png"));

		ImageView spinnerBg = (ImageView) findViewByName("feedback_module_item_img");
		spinnerBg.setBackgroundDrawable(getResDrawable("feedback_spinner_bg.9.png"));
		TextView titleTextView = (TextView) findViewByName("feedback_problem_module");
		titleTextView.setText(getResString("feedback_problem_module"));
		titleTextView.setCompoundDrawablesWithIntrinsicBounds(getResDrawable("feedback_dot_green.9.png"), null, null, null);

		// When the common-problem link is hidden, commonProblemView stays null and onClick never
		// matches it.
		if (!FeedbackConfig.getInstance().hideCommonProblem) {
			commonProblemView = (TextView) findViewByName("feedback_common_problem");
			String line1 = getResString("feedback_prompt_txt1");
			String line2 = line1 + getResString("feedback_prompt_txt2");
			SpannableStringBuilder style = new SpannableStringBuilder(line2);
			ForegroundColorSpan colorLine = new ForegroundColorSpan(Color.parseColor("#2171cd"));
			// Only the second prompt part is colored: with line1 "ab" and line2 "abcd" the span
			// covers indices 2 to 4.
			style.setSpan(colorLine, line1.length(), line2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			commonProblemView.setText(style);
			commonProblemView.setOnClickListener(this);
		}

		titleDescriptionView = (TextView) findViewByName("feedback_title_description");
		titleDescriptionView.setText(getResString("feedback_title_description"));
		titleDescriptionView.setCompoundDrawablesWithIntrinsicBounds(getResDrawable("feedback_dot_green.9.png"), null, null, null);

		// 提示
		promptView = (TextView) findViewByName("feedback_prompt");

		// 没有添加重复点击(防爆策略)
		moduleSpinner = (FeedbackSpinner) findViewByName("feedback_module_item");
		moduleSpinner.bindActivity(this);
		String[] entries = FeedbackConfig.getInstance().moduleNames;
		// Configured module names and values each fall back to their resource array on their own,
		// so one can come from config and the other from resources.
		if (entries == null || entries.length == 0) {
			entries = getResStringArray("feedback_module");
		}
		String[] values = FeedbackConfig.getInstance().moduleValues;
		if (values == null || values.length == 0) {
			values = getResStringArray("feedback_module_values");
		}
		moduleSpinner.setItems(entries, values);

		msgDescriptionView = (TextView) findViewByName("feedback_msg_description");
		msgDescriptionView.setText(getResString("feedback_msg_description"));
		msgDescriptionView.setCompoundDrawablesWithIntrinsicBounds(getResDrawable("feedback_dot_green.9.png"), null, null, null);

		// 没有添加重复点击(防爆策略)
		titleEdit = (EditText) findViewByName("feedback_edit_title");
		// The field named titleEdit holds the contact; a contact saved by an earlier send is
		// filled in, otherwise a hint is shown.
		String contact = ContactStore.getContact(this);
		if (!TextUtils.isEmpty(contact)) {
			titleEdit.setText(contact);
		} else {
			titleEdit.setHint(getResString("feedback_edit_title_tip_default"));
		}

		msgEdit = (EditText) findViewByName("feedback_edit_msg");
		msgEdit.setHint(getResString("feedback_edit_msg_tip_default"));
		msgEdit.setBackgroundDrawable(getResDrawable("feed_back_msg.9.png"));

		sendButton = (FeedbackSendButton) findViewByName("feedback_send_btn");
		sendButton.setOnClickListener(this);

		chooseImageView = (ImageView) findViewByName("feedback_chooce_image");
		chooseImageView.setBackgroundDrawable(getResDrawable("feedback_chooce_image.png"));
		chooseImageView.setOnClickListener(this);
		
		imageLayout = (FeedbackChooceLayout) findViewByName("feedback_chooce_show_image_layout");
		imageLayout.bindActivity(this);
	}

	@Override
	public void onClick(View v) {
		if (v == sendButton.getButton()) {
			// On failure validateInput has already shown its tip and focused the field, so nothing
			// else changes here.
			if (!sender.validateInput(msgDescriptionView, msgEdit, titleDescriptionView, titleEdit, promptView)) {
				return;
			}

			// The form stays disabled and the button stays SENDING until SendResultHandler handles
			// a result message and resets both.
			sendButton.setState(SendButtonState.SENDING);
			msgEdit.setEnabled(false);
			titleEdit.setEnabled(false);
			moduleSpinner.setEnabled(false);
			chooseImageView.setEnabled(false);
			imageLayout.setImagesEnabled(false);
			submitFeedback();
		} else if (v == commonProblemView) {
			Intent intent = new Intent(this, FeedbackCommonProblemActivity.class);
			startActivity(intent);
		} else if (chooseImageView == v) {
			// The pick returns through onActivityResult with request code 1.
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, 1);
		}
	}

	private void submitFeedback() {
		SendFeedbackThread thread = new SendFeedbackThread(this);
		thread.start();
	}

	@Override
	public void onBackPressed() {
		// Leaving is blocked while SENDING, and the dialog is shown instead.
		if (sendButton.getState() == SendButtonState.SENDING) {
			FeedbackDialog.show(this);
			return;
		}

		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 发送中离开: 图片上传完后还要读取输入内容, 先不清空
		if (sendButton != null && sendButton.getState() == SendButtonState.SENDING) {
			return;
		}

		// Reached only when no send is pending; the listener is detached below so a late click
		// cannot reach this activity.
		if (moduleSpinner != null) {
			moduleSpinner = null;
		}

		if (titleEdit != null) {
			titleEdit = null;
		}

		if (msgEdit != null) {
			msgEdit = null;
		}

		if (sendButton != null) {
			sendButton.setOnClickListener(null);
			sendButton = null;
		}
	}

}
