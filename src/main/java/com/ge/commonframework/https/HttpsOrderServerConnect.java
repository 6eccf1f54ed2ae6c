package com.ge.commonframework.https;

import android.content.Context;

import javax.net.ssl.SSLContext;

public class HttpsOrderServerConnect extends HttpsConnect {

	private Context context;
	
	/*
	 * mode selects which of the two server hosts is used
	 */
	public HttpsOrderServerConnect(Context context, boolean mode) {
		if (mode) {
			serverUrlPrefix = "secure.appliance-cloud.example/cbsrestendpoint";
		} else {
			serverUrlPrefix = "secure-qa.appliance-cloud.example/cbsrestendpoint";
		}
		this.context = context;
		timeout = 10*1000;
	}

	@Override
	protected String createUserAgentHeader() {
		return "";
	}

	protected SSLContext initSSLContext() {
	    SSLContext sslContext = null;
		try {
			sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, null, new java.security.SecureRandom());
		} catch (Exception e) {
		}
		return sslContext;
	}
	
	public ResponseData getModelLookup(String modelNumber) {
		return sendRequest("GET", "/v1/modelvalidate/" + modelNumber, "", initSSLContext());
	}
	/**
	 * send HTTP requests method. 
	 * 
	 * @param requestType - GET/POST/PUT/DELETE
	 * @param requestUrl - the URL suffix
	 * @param requestPing - the body of HTTP request.
	 * @return ResponseData
	 */
	private ResponseData sendRequest(final String requestType,
			final String requestUrl, final String requestPing, SSLContext sslContext) {
		return super.sendRequest(requestType, requestUrl, null, requestPing,
				null, sslContext, false);
	}
}
