/*
 * Performs the token requests of an OAuth sign-in, each as a POST to a URL read from
 * EndpointConfig, sent through the inherited sendRequest with an empty URL suffix. Every request
 * method first overwrites the inherited serverUrlPrefix and authorization fields, so each call
 * replaces what the previous call on the same instance set. The form bodies are built with
 * Uri.Builder and the mobile device token body as JSON. requestGeToken wraps requestIdToken and
 * copies the token parts into static EndpointConfig fields.
 */
package com.ge.commonframework.https;

import android.content.Context;
import android.net.Uri;

import com.ge.commonframework.EndpointConfig;
import com.ge.commonframework.pinning.PinHashes;
import com.ge.commonframework.pinning.SslContextFactory;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpsOAuthConnect extends HttpsConnect {

	/**
	 * Ten seconds in milliseconds (10 * 1000 = 10000), copied into the inherited timeout by both
	 * constructors.
	 */
	private static int TIME_OUT_OAUTH = 10 * 1000; // 10s
	private Context context;
	
	public HttpsOAuthConnect(Context context){
		this.context = context;
		serverUrlPrefix = "";
		timeout = TIME_OUT_OAUTH;
	}

	public HttpsOAuthConnect(){
		serverUrlPrefix = "";
		timeout = TIME_OUT_OAUTH;
	}

	public ResponseData requestRefreshToken(String code){
		serverUrlPrefix = EndpointConfig.getTokenUrl(); //refresh token
		Uri.Builder builder = new Uri.Builder();
    	builder.appendQueryParameter("code", code);
    	builder.appendQueryParameter("client_id", EndpointConfig.getAppKeyUrl());
    	builder.appendQueryParameter("client_secret", EndpointConfig.getSsoUrl());
    	builder.appendQueryParameter("redirect_uri", EndpointConfig.getOauthRedirectUrl());
    	builder.appendQueryParameter("grant_type", "authorization_code");
		// A builder holding only query parameters renders as
		// "?code=abc&...&grant_type=authorization_code", and dropping the first character leaves a
		// form-encoded body whose values appendQueryParameter has already percent-encoded.
		String data = builder.build().toString().substring(1);
		// Cleared so that a bearer value left by requestMobileDeviceToken on this instance is not
		// reused for the form request.
		authorization = "";
		return super.sendRequest("POST", "", null,
				data, "", initSSLContext(), false);
	}
	
	public ResponseData requestAccessToken(String refreshToken){
		serverUrlPrefix = EndpointConfig.getOauthTokenUrl(); //refresh token
		
		Uri.Builder builder = new Uri.Builder();
    	builder.appendQueryParameter("client_id", EndpointConfig.getAppKeyUrl());
    	builder.appendQueryParameter("client_secret", EndpointConfig.getSsoUrl());
    	builder.appendQueryParameter("refresh_token", refreshToken);
    	builder.appendQueryParameter("grant_type", "refresh_token");
		String data = builder.build().toString().substring(1);
		authorization = "";
		return super.sendRequest("POST", "", null,
				data, "", initSSLContext(), false);
	}

	public ResponseData requestMobileDeviceToken(String accessToken){
		serverUrlPrefix = EndpointConfig.getMdtUrl();
		JSONObject contentValues = new JSONObject();
		String data = "";
		// If a put throws JSONException, the body stays the empty string and the request is still
		// sent.
		try {
			contentValues.put("kind", "mdt#login");
			contentValues.put("app", EndpointConfig.getCallbackUrl());
			contentValues.put("os", "google_android");
			data = contentValues.toString();
		} catch (JSONException ex){}

		// This is the only request in this class that sets a non-empty authorization: the access
		// token prefixed with "Bearer ".
		authorization = "Bearer " + accessToken;
		return super.sendRequest("POST", "", null,
				data, "", initSSLContext(), false);
	}

	public ResponseData requestIdToken(){
		serverUrlPrefix = EndpointConfig.getAccountsGetTokenUrl();

		Uri.Builder builder = new Uri.Builder();
		builder.appendQueryParameter("client_id", EndpointConfig.getAppKeyUrl());
		builder.appendQueryParameter("client_secret", EndpointConfig.getSsoUrl());
		// The mdt value is read from the static EndpointConfig.accountId at call time, so it
		// carries whatever value was last stored there.
		builder.appendQueryParameter("mdt", EndpointConfig.accountId);
		String data = builder.build().toString().substring(1);
		authorization = "";
		return super.sendRequest("POST", "", null,
				data, "", initSSLContext(), false);
	}
	
	public ResponseData requestGeToken(){
		ResponseData results = requestIdToken();
		// Only a 200 response is parsed. For any other status the EndpointConfig fields keep their
		// previous values, and the response is returned unchanged.
		if(results.getStatus() == 200){
			try{
				JSONObject jsonObject = new JSONObject(results.getData());
				String tokenType = jsonObject.getString("token_type");
				String token = jsonObject.getString("access_token");
				String idToken = jsonObject.getString("id_token");
				// With token_type "Bearer" and access_token "xyz", this stores "Bearer xyz".
				EndpointConfig.accountToken = tokenType + " " + token;
				EndpointConfig.accountRegion = idToken;
			} catch (JSONException ex) {
				// All three reads come before any write, so a missing key clears both fields
				// instead of leaving a partial update.
				EndpointConfig.accountToken = "";
				EndpointConfig.accountRegion = "";
			}			
		}
		return results;

	}

	@Override
	protected String createUserAgentHeader() {
		return " ";
	}

	/**
	 * Builds a new SSLContext on every call from the embedded PEM certificate and
	 * PinHashes.pinHashes. If one of the three caught exceptions is thrown, the stack trace is
	 * printed and null is returned to sendRequest.
	 */
	protected SSLContext initSSLContext() {
		SSLContext sslContext = null;
		String[] ret = PinHashes.pinHashes;

		try{

			SslContextFactory sslContextFactory =
					new SslContextFactory("-----BEGIN CERTIFICATE-----\nMIIEmTCCA4GgAwIBAgIJANGmKZoFwwKvMA0GCSqGSIb3DQEBBQUAMIGDMQswCQYD\nVQQGEwJVUzELMAkGA1UECBMCS1kxEzARBgNVBAcTCkxvdWlzdmlsbGUxGTAXBgNV\nBAoTEEdlbmVyYWwgRWxlY3RyaWMxEzARBgNVBAsTCkFwcGxpYW5jZXMxIjAgBgNV\nBAMTGUdFIEFwcGxpYW5jZXMgQnJpbGxpb24gQ0EwHhcNNzAwMTAxMDAwMTEwWhcN\nMzgwMTE4MDAwMTEwWjCBgzELMAkGA1UEBhMCVVMxCzAJBgNVBAgTAktZMRMwEQYD\nVQQHEwpMb3Vpc3ZpbGxlMRkwFwYDVQQKExBHZW5lcmFsIEVsZWN0cmljMRMwEQYD\nVQQLEwpBcHBsaWFuY2VzMSIwIAYDVQQDExlHRSBBcHBsaWFuY2VzIEJyaWxsaW9u\nIENBMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzNgZl4RAoPb27Fy8\nVRsOD5liLL70yRvo2C3Cycbh/MryyBJfxGSDTOq6jp7Cneg5UyQNmW0AjwK/y27Y\nHh3culLRoqg7QcNtr+zYyg0rt6E35Kg8OT42/0ynxILopdF5EyZOx2YNxhb3SlyV\na/lesW+SIRqY0FdsGHBUzkOkE+JcwV8ycmSdPrkvfmnHouFyBLIf2olNz7PZsDRs\nJTmGwJvQzNF6L++szlEN0HPMpcUcF0OTvkv4CuhBYfV6UMJ478LwXIi+iSVlLiAk\nvUT8WAnVaLjkOuJQr5AnIzz12UcVQfMQ7twjTNFTFVg+ml5FQiyrbRuoI1h4bcSg\naeTKXwIDAQABo4IBDDCCAQgwHQYDVR0OBBYEFBF+/QG2pljExb+t61/+18t9qowq\nMIG4BgNVHSMEgbAwga2AFBF+/QG2pljExb+t61/+18t9qowqoYGJpIGGMIGDMQsw\nCQYDVQQGEwJVUzELMAkGA1UECBMCS1kxEzARBgNVBAcTCkxvdWlzdmlsbGUxGTAX\nBgNVBAoTEEdlbmVyYWwgRWxlY3RyaWMxEzARBgNVBAsTCkFwcGxpYW5jZXMxIjAg\nBgNVBAMTGUdFIEFwcGxpYW5jZXMgQnJpbGxpb24gQ0GCCQDRpimaBcMCrzAMBgNV\nHRMEBTADAQH/MAsGA1UdDwQEAwIBBjARBglghkgBhvhCAQEEBAMCAAcwDQYJKoZI\nhvcNAQEFBQADggEBAGspx47HuKKhJSjC4UFti79r8PeWDUA91UyJPe//tS32TJiA\nvczTze/J+Qp8xfQFKBBRA17xihhldltTSGZ8Qm8vhjvrmW5cy6n/hYHgWnBooJ3T\nok5NIYJUdcYbM0bj2Mjn7wWTaVU0v5YScS/Zq8Zhfg3MH51phgM5fRYQ8qlpIIWk\nm3nONQu12bKGKfGK+1CSuK0aYs7gp5cwW1F+TKFeFLEiJoSmrZTxhm1f0HCzNOL2\nw+3/Bz9V8n4OyqJJqAHKMUz2NNTg0o+34PpmdSl4YJUBnCJz97YyGdC7n6yYzZeY\nmpbVm5CVICLZRxu7vDLAKGtPGi/AmaU2ElYpOfc=\n-----END CERTIFICATE-----\n", ret);
			sslContext = sslContextFactory.createSslContext();

		}catch(KeyManagementException e){
			e.printStackTrace();
		}catch(NoSuchAlgorithmException e){
			e.printStackTrace();
		}catch(CertificateException e){
			e.printStackTrace();
		}

		return sslContext;
	}

}
