/*
 * Wraps each cloud account, appliance, preference and schedule call as one HTTPS request. Every
 * public method first builds a pinned SSLContext with initSSLContext, then assembles a path suffix
 * and, for most writes, an XML body, and hands them to the base class's sendRequest. Requests
 * identify the account through the mobiledevicetoken header, filled from the static
 * EndpointConfig.accountId, from a token the caller passes, or left out for sign-up and password
 * recovery. The schedule and time zone methods instead copy EndpointConfig.accountToken into the
 * inherited authorization field, which stays set for every later request made through this
 * instance. Methods that return int give only the HTTP status.
 */
package com.ge.commonframework.https;

import android.content.Context;
import android.text.TextUtils;

import com.ge.commonframework.EndpointConfig;
import com.ge.commonframework.dataModel.UserInfo;
import com.ge.commonframework.pinning.PinHashes;
import com.ge.commonframework.pinning.SslContextFactory;
import com.ge.commonframework.systemUtility.DeviceInfo;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class HttpsCloudConnect extends HttpsConnect {

    private static final String TAG = "HttpsCloudConnect: ";
    /**
     * Read only by createUserAgentHeader, to look up the app's version name.
     */
    private Context context;

    public HttpsCloudConnect(Context context, String urlPrefix) {
        serverUrlPrefix = urlPrefix;
        timeout = 10000;
        this.context = context;
    }

    // Escapes text for use inside an XML element or attribute value.
    private static String xmlEscape(String value) {
        // TextUtils.htmlEncode replaces <, >, &, ' and " with entities, so user text cannot close
        // a tag or attribute early. A null value is returned unchanged.
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    // Changes the nickname of an appliance.
    public ResponseData changeNickName(String applianceID, String nickName) {
        SSLContext curSslContext = initSSLContext();
        // The key appliance.<id>.name is both the name attribute and the last path segment; for
        // example, ID 42 posts to /preference/appliance.42.name.
        String requestBody = "<preference name=\"appliance." + applianceID + ".name\">" + xmlEscape(nickName) + "</preference>";
        return sendRequest("POST", "/preference/appliance." + applianceID + ".name", EndpointConfig.accountId, requestBody, curSslContext);
    }

    // Register an account on the cloud.
    public ResponseData postRegister(UserInfo user) {
        SSLContext curSslContext = initSSLContext();
        // A null token is passed, so the request carries no mobiledevicetoken header, only the
        // User-Agent.
        String requestBody = "<registerrequest>" + user.toXmlString(true) + "</registerrequest>";
        return sendRequest("POST", "/register", null, requestBody, curSslContext);
    }

    // This post request update the account details
    public ResponseData updateProfile(UserInfo user) {
        SSLContext curSslContext = initSSLContext();
        String requestBody = "<accountdetails>" + user.toXmlString(false) + "</accountdetails>";
        return sendRequest("POST", "/details", EndpointConfig.accountId, requestBody, curSslContext);
    }

    // Asks the cloud to resend the email confirmation.
    public int postResendemailconfirmation(String email, String password) {
        SSLContext curSslContext = initSSLContext();
        String requestBody = "<resendemailconfirmation><email>" + xmlEscape(email) + "</email><password>" + xmlEscape(password) + "</password></resendemailconfirmation>";
        // Only the status code comes back, so any response body from the server is dropped.
        return sendRequest("POST", "/resendemailconfirmation", null, requestBody, curSslContext).getStatus();
    }

    // Changes the password of an account.
    public ResponseData postChangePassword(String email, String oldPassword, String newPassword) {
        SSLContext curSslContext = initSSLContext();
        String requestBody = "<changepasswordrequest>" + "<email>" + xmlEscape(email) + "</email>" + "<oldpassword>" + xmlEscape(oldPassword) + "</oldpassword>" + "<newpassword>" + xmlEscape(newPassword) + "</newpassword>" + "</changepasswordrequest>";
        return sendRequest("POST", "/changepassword", null, requestBody, curSslContext);
    }

    // Requests a password reset for the given email.
    public ResponseData postResetPassword(String email) {
        SSLContext curSslContext = initSSLContext();
        String requestBody = "<resetpasswordrequest>" + "<email>" + xmlEscape(email) + "</email>" + "</resetpasswordrequest>";
        return sendRequest("POST", "/resetpassword", null, requestBody, curSslContext);
    }

    /**
     * question is the numeric challenge ID, written in decimal, so 3 gives
     * <challengeid>3</challengeid>. Only the status code is returned.
     */
    public int postResetPasswordAnswer(String email, int question, String answer) {
        SSLContext curSslContext = initSSLContext();
        String requestBody = "<resetanswerrequest><email>" + xmlEscape(email) + "</email><challengeid>" + question
                + "</challengeid><answer>" + xmlEscape(answer) + "</answer></resetanswerrequest>";
        return sendRequest("POST", "/resetanswer", null, requestBody, curSslContext).getStatus();
    }

    // Checks the status of a user registration request.
    public ResponseData getRegisterStatus(String registrationid) {
        SSLContext curSslContext = initSSLContext();
        // The registration ID is appended to the path as given, and no device token is sent.
        return sendRequest("GET", "/register/status/" + registrationid, null, "", curSslContext);
    }

    // Signs in to the cloud.
    public ResponseData postLoginInfo(String userName, String password, boolean isRemember) {
        SSLContext curSslContext = initSSLContext();
        String requestBody = "<loginrequest>";
        requestBody += "<email>" + xmlEscape(userName) + "</email>";
        requestBody += "<password>" + xmlEscape(password) + "</password>";
        // The os value is fixed, and app carries the callback URL from EndpointConfig.
        requestBody += "<os>google_android</os>";
        requestBody += "<app>" + EndpointConfig.getCallbackUrl() + "</app>";
        requestBody += "</loginrequest>";
        return sendRequest("POST", "/login", null, requestBody, curSslContext);
    }

    public ResponseData postLogout() {
        // accountToken is cleared before the request goes out, so it stays empty even if the
        // logout request fails. accountId is still sent as the device token.
        EndpointConfig.accountToken = "";
        SSLContext curSslContext = initSSLContext();
        String requestBody = "";
        return sendRequest("POST", "/logout", EndpointConfig.accountId, requestBody, curSslContext);
    }

    public ResponseData getMobileCredentials() {
        SSLContext curSslContext = initSSLContext();
        return sendRequest("GET", "/mobilexmppcredentials", EndpointConfig.accountId, "", curSslContext);
    }

    /**
     * Same request as the no-argument overload, but with a token the caller supplies in place of
     * EndpointConfig.accountId.
     */
    public ResponseData getMobileCredentials(String mdtToken) {
        SSLContext curSslContext = initSSLContext();
        return sendRequest("GET", "/mobilexmppcredentials", mdtToken, "", curSslContext);
    }

    public ResponseData getAppliances(String mdtToken) {
        SSLContext curSslContext = initSSLContext();
        return sendRequest("GET", "/appliance", mdtToken, "", curSslContext);
    }

    public int postSingleUserPreference(String name, String value) {
        SSLContext curSslContext = initSSLContext();
        // The name and value go into the body and path exactly as given.
        String requestBody = "<preference name=\"" + name + "\">" + value + "</preference>";
        return sendRequest("POST", "/preference/" + name, EndpointConfig.accountId, requestBody, curSslContext).getStatus();
    }

    public ResponseData getUserPreference(String name) {
        SSLContext curSslContext = initSSLContext();
        // A null name fetches the whole preference list from /preference; any other name fetches
        // that single entry.
        if (name == null) {
            return sendRequest("GET", "/preference", EndpointConfig.accountId, "", curSslContext);
        } else {
            return sendRequest("GET", "/preference/" + name, EndpointConfig.accountId, "", curSslContext);
        }
    }

    public int deleteSingleUserPreference(String name) {
        SSLContext curSslContext = initSSLContext();
        return sendRequest("DELETE", "/preference/" + name, EndpointConfig.accountId, "", curSslContext).getStatus();
    }

    public ResponseData getChallengeQuestions() {
        SSLContext curSslContext = initSSLContext();
        // Sent with no device token.
        return sendRequest("GET", "/challengequestions", null, "", curSslContext);
    }

    public ResponseData getNotificationByProductLine(String productLine) {
        SSLContext curSslContext = initSSLContext();
        return sendRequest("GET", "/notification/" + productLine, null, "", curSslContext);
    }

    public int deleteAppliance(String JID) {
        SSLContext curSslContext = initSSLContext();
        return sendRequest("DELETE", "/appliance/" + JID, EndpointConfig.accountId, "", curSslContext).getStatus();
    }

    public ResponseData getAccountDetail() {
        SSLContext curSslContext = initSSLContext();
        return sendRequest("GET", "/details", EndpointConfig.accountId, "", curSslContext);
    }

    public int postAccountDetail(UserInfo user) {
        SSLContext curSslContext = initSSLContext();
        // level is always 2 and middlename is always a single space. The two challenge question
        // IDs are written as numbers, and every text field is escaped.
        String requestBody = "<accountdetails><level>2</level>" + "<password>" + xmlEscape(user.getPassword()) + "</password>" + "<firstname>" + xmlEscape(user.getFirstName()) + "</firstname>"
                + "<middlename> </middlename>" + "<lastname>" + xmlEscape(user.getLastName()) + "</lastname>" + "<address>" + xmlEscape(user.getAddress()) + "</address>" + "<address2>" + xmlEscape(user.getAddress2())
                + "</address2>" + "<city>" + xmlEscape(user.getCity()) + "</city>" + "<state>" + xmlEscape(user.getState()) + "</state>" + "<zip>" + xmlEscape(user.getZip()) + "</zip>" + "<country>" + xmlEscape(user.getCountry()) + "</country>"
                + "<phone>" + xmlEscape(user.getPhone()) + "</phone>" + "<challengequestionid1>" + user.getChallengeQuestion1() + "</challengequestionid1>" + "<challengeanswer1>" + xmlEscape(user.getAnswer1())
                + "</challengeanswer1>" + "<challengequestionid2>" + user.getChallengeQuestion2() + "</challengequestionid2>" + "<challengeanswer2>" + xmlEscape(user.getAnswer2()) + "</challengeanswer2>"
                + "</accountdetails>";

        return sendRequest("POST", "/details", EndpointConfig.accountId, requestBody, curSslContext).getStatus();
    }

    public int operatePushToken(String pushToken, boolean post) {
        SSLContext curSslContext = initSSLContext();
        // true posts the token wrapped in whitespace inside the XML to /details. false sends a
        // DELETE to /details with an empty body. Neither path uses the /pushtoken endpoint that
        // postPushToken calls.
        if (post) {
            String postData = "<pushtokenrequest> <pushtoken> " + pushToken + " </pushtoken> </pushtokenrequest>";
            return sendRequest("POST", "/details", EndpointConfig.accountId, postData, curSslContext).getStatus();
        } else {
            return sendRequest("DELETE", "/details", EndpointConfig.accountId, "", curSslContext).getStatus();
        }
    }


    // Requests an appliance provisioning token.
    public ResponseData postProvisioningToken() {
        SSLContext curSslContext = initSSLContext();
        // The body is empty, but because the method is POST, sendRequest still streams it with a
        // fixed length of 0.
        return sendRequest("POST", "/applianceprovisioningtoken", EndpointConfig.accountId, "", curSslContext);

    }

    // Validates a model number.
    public ResponseData checkModelNumber(String modelNumber) {
        SSLContext curSslContext = initSSLContext();
        // The model number is appended to the path as given, and no device token is sent.
        return sendRequest("GET", "/modelvalidate/" + modelNumber, null, "", curSslContext);

    }

    //Register push token
    public ResponseData postPushToken(String pushtoken) {
        SSLContext curSslContext = initSSLContext();
        String postData = "<pushtokenrequest><pushtoken>" + pushtoken + "</pushtoken></pushtokenrequest>";
        return sendRequest("POST", "/pushtoken", EndpointConfig.accountId, postData, curSslContext);
    }

    // Brillion - request for Water Heater schedule
    public ResponseData getHotWaterSchedule(String applianceId) {
        SSLContext curSslContext = initSSLContext();
        String url = "/" + applianceId + "/schedule";
        // A non-empty authorization makes sendRequest add an Authorization header, while the empty
        // mdtToken leaves out mobiledevicetoken. For example, applianceId abc requests
        // /abc/schedule.
        authorization = EndpointConfig.accountToken;
        return sendRequest("GET", url, "", "", curSslContext);
    }

    //Brillion - post new or updated schedule for water heater
    public ResponseData sendHotWaterSchedule(String applianceId, JSONObject schedule) {
        SSLContext curSslContext = initSSLContext();
        String url = "/" + applianceId + "/schedule";
        // JSONObject.toString gives compact JSON with no whitespace, and this text is the whole
        // POST body.
        String content = schedule.toString();
        authorization = EndpointConfig.accountToken;
        return sendRequest("POST", url, "", content, curSslContext);
    }

    //Brillion - delete request to remove existing schedule
    public ResponseData deleteHotWaterSchedule(String applianceId, String scheduleId) {
        SSLContext curSslContext = initSSLContext();
        String url = "/" + applianceId + "/schedule/" + scheduleId;
        authorization = EndpointConfig.accountToken;
        // null data is allowed here because sendRequest reads data only for POST.
        return sendRequest("DELETE", url, null, null, curSslContext);
    }

    //Brillion - Request for time zone list.
    public ResponseData getListTimeZones() {
        SSLContext curSslContext = initSSLContext();
        authorization = EndpointConfig.accountToken;
        // The empty suffix sends the GET to the base URL itself, with no path added.
        return sendRequest("GET", "", "", "", curSslContext);
    }

    @Override
    protected String createUserAgentHeader() {
        // Gives a value of the form "<app name> <versionName> /Android <osVersion>/ <manufacturer>
        // <model>". sendRequest sets it only for non-appliance requests, which are the only kind
        // this class makes.
        String userAgent = "GE Brillion Mobile " + DeviceInfo.loadVersionName(context) + " /Android " + DeviceInfo.getOsVersion()
                + "/ " + DeviceInfo.getManufacturer() + " " + DeviceInfo.getModel();
        return userAgent;
    }

    /**
     * Performs a cloud https request without basic authentication.
     */
    protected ResponseData sendRequest(String method, String suffix, String mdtToken, String data, SSLContext sslContext) {

        // isAppliance false means the default hostname check is kept and no basic-auth header is
        // added. The header then carries the device token when it is non-empty, plus the
        // authorization field when that is non-empty.
        return sendRequest(method, suffix, mdtToken, data, null /*password*/, sslContext, false /* isAppliance */);
    }

    /**
     * Builds a fresh SSLContext on every call from the embedded PEM CA certificate and
     * PinHashes.pinHashes, using SslContextFactory. If any of the three caught exceptions occurs,
     * its stack trace is printed and null is returned. sendRequest then installs no socket
     * factory, so the connection keeps its default one.
     */
    protected SSLContext initSSLContext() {
        SSLContext sslContext;

        String[] pinHashes = PinHashes.pinHashes;

        sslContext = null;
        SslContextFactory sslFactory;
        try {
            sslFactory = new SslContextFactory("-----BEGIN CERTIFICATE-----\nMIIEmTCCA4GgAwIBAgIJANGmKZoFwwKvMA0GCSqGSIb3DQEBBQUAMIGDMQswCQYD\nVQQGEwJVUzELMAkGA1UECBMCS1kxEzARBgNVBAcTCkxvdWlzdmlsbGUxGTAXBgNV\nBAoTEEdlbmVyYWwgRWxlY3RyaWMxEzARBgNVBAsTCkFwcGxpYW5jZXMxIjAgBgNV\nBAMTGUdFIEFwcGxpYW5jZXMgQnJpbGxpb24gQ0EwHhcNNzAwMTAxMDAwMTEwWhcN\nMzgwMTE4MDAwMTEwWjCBgzELMAkGA1UEBhMCVVMxCzAJBgNVBAgTAktZMRMwEQYD\nVQQHEwpMb3Vpc3ZpbGxlMRkwFwYDVQQKExBHZW5lcmFsIEVsZWN0cmljMRMwEQYD\nVQQLEwpBcHBsaWFuY2VzMSIwIAYDVQQDExlHRSBBcHBsaWFuY2VzIEJyaWxsaW9u\nIENBMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzNgZl4RAoPb27Fy8\nVRsOD5liLL70yRvo2C3Cycbh/MryyBJfxGSDTOq6jp7Cneg5UyQNmW0AjwK/y27Y\nHh3culLRoqg7QcNtr+zYyg0rt6E35Kg8OT42/0ynxILopdF5EyZOx2YNxhb3SlyV\na/lesW+SIRqY0FdsGHBUzkOkE+JcwV8ycmSdPrkvfmnHouFyBLIf2olNz7PZsDRs\nJTmGwJvQzNF6L++szlEN0HPMpcUcF0OTvkv4CuhBYfV6UMJ478LwXIi+iSVlLiAk\nvUT8WAnVaLjkOuJQr5AnIzz12UcVQfMQ7twjTNFTFVg+ml5FQiyrbRuoI1h4bcSg\naeTKXwIDAQABo4IBDDCCAQgwHQYDVR0OBBYEFBF+/QG2pljExb+t61/+18t9qowq\nMIG4BgNVHSMEgbAwga2AFBF+/QG2pljExb+t61/+18t9qowqoYGJpIGGMIGDMQsw\nCQYDVQQGEwJVUzELMAkGA1UECBMCS1kxEzARBgNVBAcTCkxvdWlzdmlsbGUxGTAX\nBgNVBAoTEEdlbmVyYWwgRWxlY3RyaWMxEzARBgNVBAsTCkFwcGxpYW5jZXMxIjAg\nBgNVBAMTGUdFIEFwcGxpYW5jZXMgQnJpbGxpb24gQ0GCCQDRpimaBcMCrzAMBgNV\nHRMEBTADAQH/MAsGA1UdDwQEAwIBBjARBglghkgBhvhCAQEEBAMCAAcwDQYJKoZI\nhvcNAQEFBQADggEBAGspx47HuKKhJSjC4UFti79r8PeWDUA91UyJPe//tS32TJiA\nvczTze/J+Qp8xfQFKBBRA17xihhldltTSGZ8Qm8vhjvrmW5cy6n/hYHgWnBooJ3T\nok5NIYJUdcYbM0bj2Mjn7wWTaVU0v5YScS/Zq8Zhfg3MH51phgM5fRYQ8qlpIIWk\nm3nONQu12bKGKfGK+1CSuK0aYs7gp5cwW1F+TKFeFLEiJoSmrZTxhm1f0HCzNOL2\nw+3/Bz9V8n4OyqJJqAHKMUz2NNTg0o+34PpmdSl4YJUBnCJz97YyGdC7n6yYzZeY\nmpbVm5CVICLZRxu7vDLAKGtPGi/AmaU2ElYpOfc=\n-----END CERTIFICATE-----\n", pinHashes);
            sslContext = sslFactory.createSslContext();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        }

        return sslContext;
    }
}
