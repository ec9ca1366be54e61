/*
 * Validates the feedback form and sends it as a single POST request. The constructor caches the
 * input method service and the app version, which validateInput and sendFeedback then reuse.
 * sendFeedback puts product id, contact, version, type and module in the query string and detail,
 * image URLs and a device summary in the body. SenderListener turns the response into a message on
 * handler, and a missing network is reported as code 3 before any request is built.
 */
package com.sytadex.go.feedback.fdbk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sytadex.go.feedback.common.CommonUtils;
import com.sytadex.go.gostaticsdk.StatisticsHelper;
import com.sytadex.utils.net.HttpAdapter;
import com.sytadex.utils.net.IConnectListener;
import com.sytadex.utils.net.request.THttpRequest;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.DeviceInfo;
import unnamed.FeedbackConfig;
import unnamed.Logger;

public class FeedbackSender {

	private InputMethodManager inputMethodManager;
	private Context context;
	/**
	 * Shared with SenderListener, which posts the response codes to it.
	 */
	Handler handler;
	private int versionCode;
	private String versionName;
	private HttpAdapter httpAdapter;

	public FeedbackSender(Context context, Handler handler) {
		httpAdapter = new HttpAdapter(context);
		this.handler = handler;
		this.context = context;
		loadAppInfo();
	}

	private void loadAppInfo() {
		inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// 获取应用基本信息
		PackageManager pm = context.getPackageManager();
		try {
			// If the package lookup fails, versionCode stays 0 and versionName stays null.
			PackageInfo packInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			if (packInfo != null) {
				versionCode = packInfo.versionCode;
				versionName = packInfo.versionName;
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void showTip(TextView textView, String tip) {
		textView.setText(tip);
		textView.setVisibility(View.VISIBLE);
	}

	/**
	 * Checks run in order: message present, contact present, contact format. The first failure
	 * colors its label red, focuses its field, shows a tip in promptView and returns false, so
	 * later checks and keyboard hiding are skipped; each passed check restores the label color and
	 * hides the prompt.
	 */
	public boolean validateInput(TextView msgDescriptionView, EditText msgEdit, TextView titleDescriptionView, EditText titleEdit, TextView promptView) {
		// 校验邮件内容
		if (TextUtils.isEmpty(msgEdit.getText().toString())) {
			msgDescriptionView.setTextColor(Color.RED);
			msgEdit.requestFocus();
			showTip(promptView, CommonUtils.getString("feedback_edit_msg_tip"));
			return false;
		}

		msgDescriptionView.setTextColor(Color.parseColor("#494949"));
		promptView.setVisibility(View.GONE);
		inputMethodManager.hideSoftInputFromWindow(msgEdit.getWindowToken(), 0);

		// 联系方式
		String contact = titleEdit.getText().toString();
		if (TextUtils.isEmpty(contact)) {
			titleDescriptionView.setTextColor(Color.RED);
			titleEdit.requestFocus();
			showTip(promptView, CommonUtils.getString("feedback_edit_title_tip"));
			return false;
		}

		// With matches() the whole contact must be digits; empty input was rejected above, so
		// "12345" or even "1" counts as a phone.
		Pattern phonePattern = Pattern.compile("[0-9]*");
		Matcher phoneMatcher = phonePattern.matcher(contact);
		boolean isPhone = false;
		if (phoneMatcher.matches()) {
			isPhone = true;
		}

		// 校验emial
		Pattern emailPattern = Pattern.compile("^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
		Matcher emailMatcher = emailPattern.matcher(contact);
		boolean isEmail = emailMatcher.find();

		// The contact must be a phone or an email; otherwise the label turns red and the format
		// tip is shown.
		if (!isPhone && !isEmail) {
			titleDescriptionView.setTextColor(Color.RED);
			titleEdit.requestFocus();
			showTip(promptView, CommonUtils.getString("feedback_edit_msg_tip_error"));
			return false;
		}

		titleDescriptionView.setTextColor(Color.parseColor("#494949"));
		promptView.setVisibility(View.GONE);
		inputMethodManager.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);

		return true;
	}

	/**
	 * Every call through this overload uses module "0".
	 */
	public void sendFeedback(String detail, String contact, String type, String adatas) throws IllegalArgumentException, URISyntaxException {
		sendFeedback(detail, contact, type, adatas, "0");
	}

	public void sendFeedback(String detail, String contact, String type, String adatas, String module) throws IllegalArgumentException, URISyntaxException {
		// 网络状态检测
		if (!isNetworkAvailable(context)) {
			handler.sendEmptyMessage(3);
			return;
		}

		String mainId = FeedbackConfig.getInstance().productId;
		// Falls back to product id "7" when none is configured.
		if (TextUtils.isEmpty(mainId)) {
			mainId = "7";
		}

		// 发送请求
		String urlMain = "https://feedback.example/userfeedback/interface/clientfeedback.jsp?pid=%s&contact=%s&versionname=%s&versioncode=%s&type=%s&module=%s";
		// Each text value is URI-encoded before it goes into the query; versionCode is an int and
		// is formatted as is.
		String url = String.format(urlMain, Uri.encode(mainId), Uri.encode(contact), Uri.encode(versionName), versionCode, Uri.encode(type), Uri.encode(module));
		Logger.log("FeedbackSender", "url : " + url);
		IConnectListener listener = new SenderListener(this);
		THttpRequest httpRequest = new THttpRequest(url, listener);
		httpRequest.setProtocol(THttpRequest.PROTOCOL_POST);

		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("adatas", adatas);
		parameters.put("detail", detail);
		// 设备等更多信息
		StringBuffer deviceSb = new StringBuffer();
		deviceSb.append("\nProduct=" + android.os.Build.PRODUCT);
		deviceSb.append("\nPhoneModel=" + android.os.Build.MODEL); // 设备名称
		deviceSb.append("\nROM=" + android.os.Build.DISPLAY);
		deviceSb.append("\nBoard=" + android.os.Build.BOARD);
		deviceSb.append("\nDevice=" + android.os.Build.DEVICE);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		deviceSb.append("\nDensity=" + String.valueOf(dm.density));
		deviceSb.append("\nPackageName=" + context.getPackageName());
		deviceSb.append("\nAndroidVersion=" + Build.VERSION.RELEASE); // 操作系统版本号
		// Byte counts from DeviceInfo are divided by 1024 twice in long arithmetic, so
		// 3,221,225,472 becomes 3072MB and remainders are dropped.
		deviceSb.append("\nTotalMemSize=" + DeviceInfo.getTotalStorage() / 1024l / 1024l + "MB"); // 设备所有内存大小
		deviceSb.append("\nFreeMemSize=" + DeviceInfo.getAvailableStorage() / 1024l / 1024l + "MB"); // 设备可用内存大小
		deviceSb.append("\nRom App Heap Size=" + Integer.toString((int) (Runtime.getRuntime().maxMemory() / 1024 / 1024)) + "MB"); // 手机分配给应用的heap大小
		deviceSb.append("\nGoid=" + StatisticsHelper.getGoId(context));
		// 设备基本
		parameters.put("devinfo", deviceSb.toString());
		httpRequest.setParamMap(parameters);
		// HttpAdapter runs the request, and SenderListener receives its outcome.
		httpAdapter.addTask(httpRequest);
	}

	/**
	 * Returns true only when the context, its connectivity service and an active, connected
	 * network all exist; a NoSuchFieldError during the lookup is printed and counts as no network.
	 */
	public static boolean isNetworkAvailable(Context context) {
		if (context != null) {
			try {
				ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

				if (connectivity != null) {
					NetworkInfo info = connectivity.getActiveNetworkInfo();
					if (info != null && info.isConnected()) {
						return true;
					}
				}
			} catch (NoSuchFieldError e) {
				e.printStackTrace();
			}
		}
		return false;
	}

}
