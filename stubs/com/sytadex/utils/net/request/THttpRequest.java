/*
 * Stand-in for the feedback SDK's request object (com.sytadex.utils.net.request.THttpRequest).
 * It holds what HttpAdapter needs to send one request: URL, listener, protocol and form fields.
 */
package com.sytadex.utils.net.request;

import com.sytadex.utils.net.IConnectListener;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

public class THttpRequest {

	/** GET */
	public static final int PROTOCOL_GET = 0;
	/** POST of the parameter map as a urlencoded form */
	public static final int PROTOCOL_POST = 1;

	private final URI uri;
	private final IConnectListener listener;
	private int protocol = PROTOCOL_GET;
	private Map<String, String> paramMap;

	public THttpRequest(String url, IConnectListener listener) throws URISyntaxException {
		this.uri = new URI(url);
		this.listener = listener;
	}

	public URI getUri() {
		return uri;
	}

	public IConnectListener getListener() {
		return listener;
	}

	public int getProtocol() {
		return protocol;
	}

	public void setProtocol(int protocol) {
		this.protocol = protocol;
	}

	public Map<String, String> getParamMap() {
		return paramMap;
	}

	public void setParamMap(Map<String, String> paramMap) {
		this.paramMap = paramMap;
	}
}
