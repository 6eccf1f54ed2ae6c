package com.ge.commonframework.https;

import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class HttpsThirdPartyConnect extends HttpsConnect {

	public HttpsThirdPartyConnect(String url) {
		serverUrlPrefix = url;
		timeout = 10*1000;
	}
	
	public ResponseData sendRequest(final String requestType, final String requestUrl, 
			final String ciphertext, final String requestPing, SSLContext sslContext) {
		return this.sendRequest(requestType, requestUrl, ciphertext, requestPing, null, sslContext, false);
	}
	
	@Override
	protected String createUserAgentHeader() {
		return "";
	}

	protected SSLContext initSSLContext() {
	    SSLContext sslContext = null;
  		TrustManager[] trustAllCert= new javax.net.ssl.TrustManager[]{new javax.net.ssl.X509TrustManager(){
  		    public java.security.cert.X509Certificate[] getAcceptedIssuers(){
  		        return null;
  		    }
  		    public void checkClientTrusted(X509Certificate[] certs, String authType){
  		    }
  		    public void checkServerTrusted(X509Certificate[] certs, String authType){
  		    }
  		}};
  		
		try {
			sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, trustAllCert, new java.security.SecureRandom());
		} catch (Exception e) {
		}
		return sslContext;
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
		super.authorization = "";
		return sendRequest("GET", "/v1/features/" + key, null, "", initSSLContext());
	}

	public ResponseData postNestFeature(String authorization, String applianceId, String key, String value) {
		super.authorization = authorization;
		return sendRequest("POST", "/v1/appliance/" + applianceId + "/db/public/nest/" + key, null, value, initSSLContext());
	}

	public ResponseData postNestStructure(String authorization, String applianceId, String structure) {
		super.authorization = authorization;
		return sendRequest("POST", "/v1/appliance/" + applianceId + "/db/public/nest/structure", null, structure, initSSLContext());
	}
	//NEST END
}
