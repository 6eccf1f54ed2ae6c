package com.ge.commonframework.https;

import com.ge.commonframework.systemUtility.Base64Encoder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;

public abstract class HttpsConnect {

    //Certificate constants
    public static boolean isValidHTTPCertificate = false;
    public static String rootCASubjectDN = null;

    private final String TAG = "HttpsConnect";
    private final String MDT_KEY = "mobiledevicetoken";
    private final String MDT_AUTHORIZATION = "Authorization";
    private final String USERAGENT_KEY = "User-Agent";

    private HttpsURLConnection urlConnection = null;
    protected String protocolUrlPrefix = "https://";
    protected String serverUrlPrefix;
    protected String authorization = "";
    protected int timeout = 0;

    /**
     * Performs an https request.
     *
     * @param method:    HTTP method of the request
     * @param suffix:    URL extension for request
     * @param mdtToken:  identifier string to be placed in request header
     * @param data:      data contents of the request
     * @param tag:       password used for basic authentication on appliance requests
     */
    protected ResponseData sendRequest(String method, String suffix, String mdtToken, String data, String tag, SSLContext sslContext, boolean isAppliance) {
        ResponseData responseData;
        InputStream in;
        OutputStream out;
        int status;
        String response;

        try {
            // Configuring the SSL Connection for the https call.
            URL url = new URL(protocolUrlPrefix + serverUrlPrefix + suffix);
            urlConnection = (HttpsURLConnection) url.openConnection();
            System.setProperty("http.keepAlive", "false");

            if (isAppliance) {
                ((HttpsURLConnection) urlConnection).setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return true;
                    }
                });
            }

            if (sslContext != null) {
                ((HttpsURLConnection) urlConnection).setSSLSocketFactory(sslContext.getSocketFactory());
            }

            urlConnection.setRequestMethod(method);

            if (timeout > 0) {
                urlConnection.setConnectTimeout(timeout);
                urlConnection.setReadTimeout(timeout);
            }

            if (isAppliance) {
                if (tag != null && !tag.isEmpty()) { // Avoid empty string for passwords next to basic auth
                    String appendedTag = "battlecat:" + tag;
                    String basicAuth = "Basic " + Base64Encoder.encode(appendedTag.getBytes());
                    urlConnection.setRequestProperty("Authorization", basicAuth);
                }
            } else {
                if (mdtToken != null && !mdtToken.isEmpty()) {
                    urlConnection.setRequestProperty(MDT_KEY, mdtToken);
                }

                urlConnection.setRequestProperty(USERAGENT_KEY, createUserAgentHeader());
            }

            if (!authorization.isEmpty()) {
                urlConnection.setRequestProperty(MDT_AUTHORIZATION, authorization);
            }

            // Carrying out the https call.
            if (method.equals("POST")) {
                byte[] bytes = data.getBytes();
                urlConnection.setDoOutput(true);
                urlConnection.setFixedLengthStreamingMode(bytes.length);
                out = urlConnection.getOutputStream();
                out.write(bytes);
            }

            status = urlConnection.getResponseCode();
            // Not SUCCESS (GOOD)
            if ((status / 100) != 2) {
                in = urlConnection.getErrorStream();
                response = (in != null) ? getStringFromInputStream(in) : "";
                responseData = new ResponseData(status, response);
            } else { // SUCCESS (GOOD)
                in = urlConnection.getInputStream();
                response = getStringFromInputStream(in);

                if (status == HttpsURLConnection.HTTP_OK) { // HTTP Status=200, data has been sent.
                    responseData = new ResponseData(status, response);
                } else if (status == HttpsURLConnection.HTTP_NO_CONTENT) { // HTTP Status=204, No content.
                    responseData = new ResponseData(status, response);
                } else { // Unidentified Response from Server.
                    responseData = null;
                }
            }

        } catch (MalformedURLException e) {// Not https url format. Eg: no slash after the domain name.
            responseData = new ResponseData(400, "");
        } catch (UnknownHostException e) { // No internet. Or wrong domain name.
            responseData = new ResponseData(500, "");
        } catch (SocketTimeoutException e) { // The server doesn't respond within the timeout.
            responseData = new ResponseData(500, "");
        } catch (SSLHandshakeException e) {// Invalid certificate. Or the wrong port specified in a wrong https format.
            String message = e.getMessage();
            if (message.contains("invalidCertificate")) {
                responseData = new ResponseData(1000, "");
            } else {
                responseData = new ResponseData(401, "");
            }
        } catch (IOException e) { // Other I/O errors, e.g. an unauthorized request.
            try {
                status = urlConnection.getResponseCode();

                if (status == HttpsURLConnection.HTTP_UNAUTHORIZED) {
                    in = urlConnection.getErrorStream();
                    response = (in != null) ? getStringFromInputStream(in) : "";
                    responseData = new ResponseData(status, response);
                } else {
                    responseData = null;
                }

            } catch (IOException e1) {
                e1.printStackTrace();
                responseData = new ResponseData(900, "");
            }
        } catch (Exception e) {// Other exceptions.
            responseData = null;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            urlConnection = null;
        }

        return responseData;
    }

    protected static String getStringFromInputStream(InputStream is) {
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        String line;

        try {
            br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

        } catch (IOException e) {
            // Return what has been read so far.
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }

        return sb.toString();
    }

    protected abstract String createUserAgentHeader();
}
