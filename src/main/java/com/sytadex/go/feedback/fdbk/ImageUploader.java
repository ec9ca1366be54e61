/*
 * Uploads picked images one at a time, then reports all their URLs at once. pendingImages is the
 * queue, and uploadedImages maps each path to its returned URL, or to an empty string when the
 * image could not be read or uploaded. Each upload's listener stores the result and calls
 * uploadImages again, until prepareNextImage finds nothing left and calls onUploadFinished with
 * the URLs joined by "|".
 */
package com.sytadex.go.feedback.fdbk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.sytadex.go.feedback.common.CommonUtils;
import com.sytadex.utils.net.HttpAdapter;
import com.sytadex.utils.net.IConnectListener;
import com.sytadex.utils.net.request.THttpRequest;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import unnamed.Logger;

public abstract class ImageUploader {

	/**
	 * Keyed by image path, so a repeated path is uploaded only once.
	 */
	HashMap uploadedImages;
	private List pendingImages;
	/**
	 * Path of the image whose request is in flight; UploadListener stores the result under it.
	 */
	String currentImagePath;
	private HttpAdapter httpAdapter;
	private Context context;
	private Handler handler;

	public ImageUploader(Context context, Handler handler) {
		httpAdapter = new HttpAdapter(context);
		uploadedImages = new HashMap();
		pendingImages = new ArrayList();
		this.handler = handler;
		this.context = context;
	}

	public void addImages(List images) throws IllegalArgumentException, URISyntaxException {
		// A new upload chain starts only when the queue was empty; otherwise the running chain
		// picks up the added paths.
		boolean uploadImmediately = pendingImages.isEmpty();
		pendingImages.addAll(images);
		if (uploadImmediately) {
			uploadImages();
		}
	}
	
	private boolean prepareNextImage() {
		currentImagePath = null;
		String imagePath;
		if (!pendingImages.isEmpty()) {
			// Paths already in uploadedImages are removed from the queue as they are passed; the
			// first unsent path stays queued and becomes current.
			for (Iterator it = pendingImages.iterator(); it.hasNext();) {
				imagePath = (String) it.next();
				if (!uploadedImages.containsKey(imagePath)) {
					currentImagePath = imagePath;
					break;
				}
				it.remove();
			}
		}
		
		// Nothing left to send: with {a=u1, b=""} the result is "u1|" or "|u1", depending on
		// HashMap order, and with no images it is an empty string.
		if (TextUtils.isEmpty(currentImagePath)) {
			StringBuilder sb = new StringBuilder();
			String separator = "|";
			Set imagePaths = uploadedImages.keySet();
			if (!imagePaths.isEmpty()) {
				for (Iterator it = imagePaths.iterator(); it.hasNext();) {
					imagePath = (String) it.next();
					String url = (String) uploadedImages.get(imagePath);
					sb.append(separator).append(url);
				}
				if (sb.length() > 0) {
					// Drops the separator that was added before the first URL.
					sb.deleteCharAt(0);
				}
			}
			onUploadFinished(sb.toString());
			return false;
		}
		return true;
	}
	
	void uploadImages() throws IllegalArgumentException, URISyntaxException {
		if (!FeedbackSender.isNetworkAvailable(context)) {
			// Without a network the queue is dropped and code 3 is posted, so onUploadFinished is
			// not called.
			pendingImages.clear();
			handler.sendEmptyMessage(3);
			return;
		}
		
		if (!prepareNextImage()) {
			return;
		}
		
		IConnectListener listener = new UploadListener(this);
		THttpRequest request = new THttpRequest("https://feedback.example/userfeedback/interface/upload.jsp", listener);
		request.setProtocol(THttpRequest.PROTOCOL_POST);
		HashMap parames = encodeCurrentImage();
		if (parames != null) {
			request.setParamMap(parames);
			httpAdapter.addTask(request);
		} else {
			// 无法读取的图片记为空地址, 继续下一张
			uploadedImages.put(currentImagePath, "");
			uploadImages();
		}
	}
	
	private HashMap encodeCurrentImage() {
		// The suffix is the text after the last dot, e.g. "png" for "/a/b.png"; an empty suffix
		// falls back to jpg.
		String suffix = currentImagePath.substring(currentImagePath.lastIndexOf(".") + 1, currentImagePath.length());
		if (TextUtils.isEmpty(suffix)) {
			suffix = "jpg";
		}
		
		try {
			long start = System.currentTimeMillis();
			// Returns null when decoding gives no bitmap or runs out of memory, and uploadImages
			// then records an empty URL for this path.
			Bitmap bitmap = CommonUtils.decodeBitmap(currentImagePath);
			if (bitmap != null) {
                byte[] bytes = ImageCompressor.compress(bitmap);
				String data = Base64.encodeToString(bytes, Base64.DEFAULT);
				long end = System.currentTimeMillis();
				Logger.log("ImageUploader", "size : " + bytes.length / 1024.F + ", time : " + (end - start) + ", length : " + data.length() / 1024);
                HashMap parames = new HashMap();
                parames.put("data", data);
                parames.put("sufix", suffix);
				Logger.log("ImageUploader", "data : " + data.length());
                return parames;
			}
		} catch (OutOfMemoryError oome) {
			oome.printStackTrace();
		}
		return null;
	}

	/**
	 * Called when every queued path has a result, with the joined URL string.
	 */
	public abstract void onUploadFinished(String urls);

}
