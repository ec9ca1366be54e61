/*
 * Stand-in for the feedback SDK's HTTP listener (com.sytadex.utils.net.IConnectListener).
 * HttpAdapter calls one of the two methods on its worker thread when a request ends.
 */
package com.sytadex.utils.net;

import com.sytadex.utils.net.request.THttpRequest;

public interface IConnectListener {

	/**
	 * The server answered; statusCode is the HTTP status and body the response text.
	 */
	void onFinish(THttpRequest request, int statusCode, String body);

	/**
	 * The request could not be made (no connection, timeout, I/O error).
	 */
	void onException(THttpRequest request, Exception e);
}
