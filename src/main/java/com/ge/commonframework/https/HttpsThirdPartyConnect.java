/*
 * Sends requests to a caller-supplied base URL, mostly for Nest data stored per appliance. Each
 * Nest method first sets the inherited authorization field and then calls the five-argument
 * sendRequest with a newly built SSLContext.
 */
package com.ge.commonframework.https;

import javax.net.ssl.SSLContext;

public class HttpsThirdPartyConnect extends HttpsConnect {

	public HttpsThirdPartyConnect(String url) {
		serverUrlPrefix = url;
		timeout = 10*1000;
	}
	
	/**
	 * Forwards with null as the fifth argument and false as the last; the seven-argument call
	 * resolves to the inherited method, not to this overload.
	 */
	public ResponseData sendRequest(final String requestType, final String requestUrl, 
			final String ciphertext, final String requestPing, SSLContext sslContext) {
		return this.sendRequest(requestType, requestUrl, ciphertext, requestPing, null, sslContext, false);
	}
	
	@Override
	protected String createUserAgentHeader() {
		return "";
	}

	protected SSLContext initSSLContext() {
		// The api host is the app's own cloud, so the same CA and pins as its other requests.
		return new HttpsCloudConnect(null, serverUrlPrefix).initSSLContext();
	}
	
	//nest begin
	public ResponseData getNestActivationStatus(String authorization) {
		super.authorization = authorization;
		return sendRequest("GET", "/v1/db/public/nest", null, "", initSSLContext());
	}
	
	public ResponseData getNestFeatureList(String authorization, String applianceId) {
		super.authorization = authorization;
		return sendRequest("GET", 
				"/v1/appliance/" + applianceId + "/db/public/nest", null, "", initSSLContext());
	}

	public ResponseData getNestFeatureText(String key) {
		// Cleared because authorization persists on the instance, so a token from an earlier Nest
		// call would otherwise be sent with this request.
		super.authorization = "";
		return sendRequest("GET", "/v1/features/" + key, null, "", initSSLContext());
	}

	public ResponseData postNestFeature(String authorization, String applianceId, String key, String value) {
		super.authorization = authorization;
		// The value argument is sent as the POST body, and the key becomes the last segment of the
		// path.
		return sendRequest("POST", "/v1/appliance/" + applianceId + "/db/public/nest/" + key, null, value, initSSLContext());
	}

	public ResponseData postNestStructure(String authorization, String applianceId, String structure) {
		super.authorization = authorization;
		return sendRequest("POST", "/v1/appliance/" + applianceId + "/db/public/nest/structure", null, structure, initSSLContext());
	}
	//NEST END
}
