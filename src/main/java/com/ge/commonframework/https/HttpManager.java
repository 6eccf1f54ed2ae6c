/*
 * Wraps the program's HTTPS back ends behind one object whose methods each hand back an RxJava
 * Observable from a Retrofit interface, so a request runs only once something subscribes. The
 * constructor first turns the Base64-encoded endpoint fields into URL text. It then builds one
 * OkHttpClient with certificate pinning, a User-Agent header and 20-second timeouts, and shares it
 * between two Retrofit services: apiServer, based on the API endpoint, and secureServer, based on
 * the cloud endpoint. Each endpoint getter picks the production or field variant from
 * EndpointConfig.isProduction(). The account, Nest and DRS hosts reach apiServer only as full URLs
 * built per call. getStatusCode turns failures from these Observables into numeric codes for
 * callers.
 */
package com.ge.commonframework.https;

import android.util.Base64;

import com.ge.commonframework.EndpointConfig;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.dataModel.XMPPCredential;
import com.ge.commonframework.https.jsonstructure.ApplianceList;
import com.ge.commonframework.https.jsonstructure.ApplianceProvisioningToken;
import com.ge.commonframework.https.jsonstructure.GECloudData;
import com.ge.commonframework.https.jsonstructure.GECloudFormat;
import com.ge.commonframework.https.jsonstructure.ModelInformation;
import com.ge.commonframework.https.jsonstructure.PreferenceItem;
import com.ge.commonframework.https.jsonstructure.PrivacyPolicyPostData;
import com.ge.commonframework.https.jsonstructure.PushTokenRequest;
import com.ge.commonframework.https.jsonstructure.PushTokenResponse;
import com.ge.commonframework.https.jsonstructure.UserLocalizedInformation;
import com.ge.commonframework.https.jsonstructure.drs.DRSInformation;
import com.ge.commonframework.https.jsonstructure.event.EventData;
import com.ge.commonframework.https.jsonstructure.feedback.FeedbackStructures;
import com.ge.commonframework.https.jsonstructure.laundry.WasherUsage;
import com.ge.commonframework.https.jsonstructure.nest.NestActivation;
import com.ge.commonframework.https.jsonstructure.nest.NestPostData;
import com.ge.commonframework.https.jsonstructure.nest.NestStructures;
import com.ge.commonframework.https.jsonstructure.nest.NestTextList;
import com.ge.commonframework.https.jsonstructure.nest.NestUserDataList;
import com.ge.commonframework.https.jsonstructure.notification.NotificationDataList;
import com.ge.commonframework.https.jsonstructure.notification.NotificationHistory;
import com.ge.commonframework.https.jsonstructure.oauth.MDTFormat;
import com.ge.commonframework.https.jsonstructure.oauth.Token;
import com.ge.commonframework.https.jsonstructure.scantocook.RecipeExecutionId;
import com.ge.commonframework.https.jsonstructure.scantocook.recieppost.RecipePostData;
import com.ge.commonframework.https.jsonstructure.scantocook.recieppost.RecipeSearchPostData;
import com.ge.commonframework.https.jsonstructure.scantocook.recipeexecutionresult.RecipeExecutionResult;
import com.ge.commonframework.https.jsonstructure.scantocook.recipeinstructionresult.RecipeInstructionsResult;
import com.ge.commonframework.https.jsonstructure.scantocook.reciperesult.RecipeResult;
import com.ge.commonframework.https.jsonstructure.scantocook.recipesearch.RecipeSearch;
import com.ge.commonframework.https.jsonstructure.schedule.PreferenceList;
import com.ge.commonframework.https.jsonstructure.schedule.ScheduleListData;
import com.ge.commonframework.https.jsonstructure.schedule.SchedulePostBodyData;
import com.ge.commonframework.https.jsonstructure.schedule.TimeZoneListData;
import com.ge.commonframework.https.retrofitinterface.ApiServerInterface;
import com.ge.commonframework.https.retrofitinterface.SecureServerInterface;
import com.ge.commonframework.https.xmlstructure.Appliance;
import com.ge.commonframework.https.xmlstructure.Appliances;
import com.ge.commonframework.https.xmlstructure.ModelValidateResponse;
import com.ge.commonframework.https.xmlstructure.Preference;
import com.ge.commonframework.pinning.PinHashes;
import com.ge.commonframework.pinning.SslContextFactory;
import com.ge.commonframework.systemUtility.DeviceInfo;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.HttpException;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

import rx.Observable;

/**
 * Holds the two Retrofit services. getInstance shares one object, but the public constructor also
 * lets callers build separate ones, each with its own client and its own decoded endpoints.
 */
public class HttpManager {
    /**
     * Header name the client interceptor sets on every outgoing request.
     */
    private static final String USERAGENT_KEY = "User-Agent";
    private static final String CONTENT_TYPE_JSON = "application/json";
    /**
     * Created lazily by getInstance on its first call.
     */
    private static HttpManager instance = null;

    /**
     * Each endpoint field starts as Base64 text and is overwritten with its decoded form by
     * urlDecoding during construction. The API and cloud values become Retrofit base URLs, which
     * Retrofit requires to end in a slash. The others are prefixed directly to paths such as
     * "oauth2/token" that carry no leading slash.
     */
    private String API_ENDPOINT_PRODUCTION = "aHR0cHM6Ly9hcGkuYnJpbGxpb24uZ2VhcHBsaWFuY2VzLmNvbS8=";
    private String API_ENDPOINT_FIELD = "aHR0cHM6Ly9hcGktZmxkLmJyaWxsaW9uLmdlYXBwbGlhbmNlcy5jb20v";
    private String NEST_ENDPOINT_PRODUCTION = "aHR0cHM6Ly9uZXN0LmJyaWxsaW9uLmdlYXBwbGlhbmNlcy5jb20v";
    private String NEST_ENDPOINT_FIELD = "aHR0cHM6Ly9uZXN0LWZsZC5icmlsbGlvbi5nZWFwcGxpYW5jZXMuY29tLw==";
    private String DRS_ENDPOINT_PRODUCTION = "aHR0cHM6Ly9kcnMuYnJpbGxpb24uZ2VhcHBsaWFuY2VzLmNvbS8=";
    private String DRS_ENDPOINT_FIELD = "aHR0cHM6Ly9kcnMtZmxkLmJyaWxsaW9uLmdlYXBwbGlhbmNlcy5jb20v";
    private String CLOUD_SERVER_PRODUCTION = "aHR0cHM6Ly9zZWN1cmUuYnJpbGxpb24uZ2VhcHBsaWFuY2VzLmNvbS8=";
    private String CLOUD_SERVER_FIELD = "aHR0cHM6Ly9zZWN1cmUuYnJpbGxpb25xLmdlYXBwbGlhbmNlcy5jb20v";
    private String ACCOUNT_SERVER_PRODUCTION = "aHR0cHM6Ly9hY2NvdW50cy5icmlsbGlvbi5nZWFwcGxpYW5jZXMuY29tLw==";
    private String ACCOUNT_SERVER_FIELD = "aHR0cHM6Ly9hY2NvdW50cy1mbGQuYnJpbGxpb24uZ2VhcHBsaWFuY2VzLmNvbS8=";

    /**
     * Retrofit proxy rooted at the API endpoint. It also receives full URLs built from the
     * account, Nest and DRS endpoints, so one service covers four hosts.
     */
    private ApiServerInterface apiServer = null;
    /**
     * Retrofit proxy rooted at the cloud endpoint, used for the calls whose bodies and results are
     * the xmlstructure types (Appliance, Appliances, Preference, ModelValidateResponse).
     */
    private SecureServerInterface secureServer = null;

    /**
     * Returns the same object on every call after the first, so all users of getInstance share one
     * client and its connection settings.
     */
    public static HttpManager getInstance() {
        if (instance == null)
            instance = new HttpManager();
        return instance;
    }

    /**
     * The order matters here: urlDecoding has to run before getApiEndpoint and getCloudEndpoint
     * are read, or the base URLs would still be Base64 text.
     */
    public HttpManager() {
        urlDecoding();
        // One client backs both services, so pinning, the User-Agent header and the timeouts apply
        // alike to every request made through this object.
        OkHttpClient client = buildHttpSslClient();
        apiServer = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addConverterFactory(SimpleXmlConverterFactory.create())
                .baseUrl(getApiEndpoint())
                .client(client)
                .build().create(ApiServerInterface.class);

        // Same converters and call adapter as apiServer; only the base URL and the interface
        // differ.
        secureServer = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addConverterFactory(SimpleXmlConverterFactory.create())
                .client(client)
                .baseUrl(getCloudEndpoint())
                .build().create(SecureServerInterface.class);
    }

    /**
     * Decodes each field in place. It must run only once per object, because a second pass would
     * treat the decoded URLs as Base64 again. new String uses the platform default charset for the
     * decoded bytes.
     */
    private void urlDecoding() {
        API_ENDPOINT_PRODUCTION = new String(Base64.decode(API_ENDPOINT_PRODUCTION, Base64.DEFAULT));
        API_ENDPOINT_FIELD = new String(Base64.decode(API_ENDPOINT_FIELD, Base64.DEFAULT));
        NEST_ENDPOINT_PRODUCTION = new String(Base64.decode(NEST_ENDPOINT_PRODUCTION, Base64.DEFAULT));
        NEST_ENDPOINT_FIELD = new String(Base64.decode(NEST_ENDPOINT_FIELD, Base64.DEFAULT));
        DRS_ENDPOINT_PRODUCTION = new String(Base64.decode(DRS_ENDPOINT_PRODUCTION, Base64.DEFAULT));
        DRS_ENDPOINT_FIELD = new String(Base64.decode(DRS_ENDPOINT_FIELD, Base64.DEFAULT));
        CLOUD_SERVER_PRODUCTION = new String(Base64.decode(CLOUD_SERVER_PRODUCTION, Base64.DEFAULT));
        CLOUD_SERVER_FIELD = new String(Base64.decode(CLOUD_SERVER_FIELD, Base64.DEFAULT));
        ACCOUNT_SERVER_PRODUCTION = new String(Base64.decode(ACCOUNT_SERVER_PRODUCTION, Base64.DEFAULT));
        ACCOUNT_SERVER_FIELD = new String(Base64.decode(ACCOUNT_SERVER_FIELD, Base64.DEFAULT));
    }

    /**
     * The production flag is read each time a getter runs. Since the two base URLs are fixed in
     * the constructor, flipping the flag later changes only the per-call URLs built from the Nest,
     * DRS and account getters.
     */
    private String getApiEndpoint() {
        return EndpointConfig.standIn(EndpointConfig.isProduction() ? API_ENDPOINT_PRODUCTION : API_ENDPOINT_FIELD);
    }

    /**
     * Base URL for secureServer, picked the same way as the API endpoint.
     */
    private String getCloudEndpoint() {
        return EndpointConfig.standIn(EndpointConfig.isProduction() ? CLOUD_SERVER_PRODUCTION : CLOUD_SERVER_FIELD);
    }

    /**
     * Prefix for the Nest feature text URL built in getNestFeatureText.
     */
    private String getNestEndpoint() {
        return EndpointConfig.standIn(EndpointConfig.isProduction() ? NEST_ENDPOINT_PRODUCTION : NEST_ENDPOINT_FIELD);
    }

    /**
     * Prefix for the DRS model URL built in getDRSSlotInformation.
     */
    private String getDRSEndpoint() {
        return EndpointConfig.standIn(EndpointConfig.isProduction() ? DRS_ENDPOINT_PRODUCTION : DRS_ENDPOINT_FIELD);
    }

    /**
     * Prefix for the OAuth token paths used by requestRefreshToken, requestAccessToken and
     * requestGeToken.
     */
    private String getAccountEndpoint() {
        return EndpointConfig.standIn(EndpointConfig.isProduction() ? ACCOUNT_SERVER_PRODUCTION : ACCOUNT_SERVER_FIELD);
    }

    /**
     * Worked cases: a Retrofit HttpException from a 401 response returns 401. A handshake failure
     * whose message contains "invalidCertificate" returns 1000, which lies outside the HTTP status
     * range so callers can tell the two apart. Any other throwable, such as a socket timeout,
     * returns -1.
     */
    public int getStatusCode(Throwable throwable) {
        if (throwable instanceof HttpException) {
            HttpException exception = (HttpException) throwable;
            return exception.code();
        }
        // The app's certificate check refused the server, as HttpsConnect reads it
        if (throwable instanceof SSLHandshakeException && throwable.getMessage().contains("invalidCertificate")) {
            return 1000;
        }
        return -1;
    }

    /**
     * Sends the nickname as an XML Preference named "appliance.<id>.name" under
     * EndpointConfig.accountId. For example, id "AB12" gives the name "appliance.AB12.name".
     */
    public Observable<Void> changeNickname(String applianceId, String newNickname) {
        return secureServer.changeNickname(applianceId, EndpointConfig.accountId, new Preference("appliance." + applianceId + ".name", newNickname));
    }

    /**
     * Takes userId from the text between the first and second underscores of applianceId:
     * "x_u42_y" splits into [x, u42, y], giving "u42". An id with no underscore throws
     * ArrayIndexOutOfBoundsException before any request is built.
     */
    public Observable<Void> changeNickname(String accessToken, String applianceId, String newNickname) {
        String userId = applianceId.split("_")[1];
        PreferenceItem item = new PreferenceItem();
        item.userId = userId;
        item.name = "appliance." + applianceId + ".name";
        item.value = newNickname;
        // The same "appliance.<id>.name" preference as the cloud variant, but sent as a JSON
        // PreferenceItem with the caller's token and an explicit JSON content type.
        return apiServer.changeNickname(accessToken, CONTENT_TYPE_JSON, applianceId, item);
    }

    /**
     * Passes the MAC unchanged to the cloud service, with the account taken from EndpointConfig
     * rather than from a caller-supplied token.
     */
    public Observable<Appliance> removeAppliance(String mac) {
        return secureServer.removeAppliance(mac, EndpointConfig.accountId);
    }

    public Observable<Void> deleteAppliance(String accessToken, String applianceId) {
        // Upper-cases the id before sending, so "ab12cd" and "AB12CD" target the same appliance.
        applianceId = applianceId.toUpperCase();
        return apiServer.removeAppliance(accessToken, applianceId);
    }

    /**
     * Asks the cloud service to validate a model number, answered as XML.
     */
    public Observable<ModelValidateResponse> modelValidate(String model) {
        return secureServer.modelValidate(model);
    }

    /**
     * Sends accessToken to the account host's oauth2/token path with grant type
     * "authorization_code", plus the app key, SSO and redirect values from EndpointConfig.
     */
    public Observable<Token> requestRefreshToken(String accessToken) {
        return apiServer.requestRefreshToken(getAccountEndpoint() + "oauth2/token", accessToken,
                EndpointConfig.getAppKeyUrl(), EndpointConfig.getSsoUrl(), EndpointConfig.getOauthRedirectUrl(), "authorization_code");
    }

    /**
     * Same token path and EndpointConfig values as above, but with grant type "refresh_token" and
     * the given refresh token.
     */
    public Observable<Token> requestAccessToken(String refreshToken) {
        return apiServer.requestAccessToken(getAccountEndpoint() + "oauth2/token", EndpointConfig.getAppKeyUrl(), EndpointConfig.getSsoUrl(), EndpointConfig.getOauthRedirectUrl(),
                "refresh_token", refreshToken);
    }

    public Observable<MDTFormat> requestMobileDeviceToken(String accessToken) {
        // The token is sent as a Bearer authorization header. The body asks for an "mdt#login"
        // token for the "google_android" platform with EndpointConfig's callback URL.
        String authorization = "Bearer " + accessToken;
        return apiServer.requestMobileDeviceToken(authorization, new MDTFormat("mdt#login", EndpointConfig.getCallbackUrl(), "google_android"));
    }

    /**
     * Uses the account host's "oauth2/getoken" path and identifies the account through
     * EndpointConfig.accountId instead of a parameter.
     */
    public Observable<Token> requestGeToken() {
        return apiServer.requestGeToken(getAccountEndpoint() + "oauth2/getoken", EndpointConfig.getAppKeyUrl(),
                EndpointConfig.getSsoUrl(), EndpointConfig.accountId);
    }

    public Observable<ApplianceProvisioningToken> requestApplianceProvisioningToken(String accountId) {
        // Posts an empty JSON object; the content-type header is set explicitly so the server
        // parses it as JSON.
        return apiServer.requestApplianceProvisioningToken(accountId, CONTENT_TYPE_JSON, new JsonObject());
    }

    public Observable<NestActivation> getNestActivationStatus(String applianceId) {
        return apiServer.getNestActivationStatus(applianceId);
    }

    /**
     * Reads the account's Nest feature list for one appliance from the API host.
     */
    public Observable<GECloudFormat> getNestFeatureList(String accountId, String applianceId) {
        return apiServer.getNestFeatureList(accountId, applianceId);
    }

    public Observable<NestUserDataList> getNestUserFeatureList(String applianceId, String name) {
        return apiServer.getNestUserFeatureList(applianceId, name);
    }

    public Observable<Void> postNestFeature(String applianceId, String accountId, String featureId, String name, String text) {
        // Wraps the name/text pair as a single GECloudData entry inside a "db#dbListEntry"
        // GECloudFormat owned by accountId. The same name is also passed to the call separately
        // from the body.
        GECloudFormat format = new GECloudFormat("db#dbListEntry", accountId, featureId, "public", "name", name);
        GECloudData data = new GECloudData(name, text);
        format.data.add(data);
        return apiServer.postNestFeature(applianceId, featureId, name, format);
    }

    public Observable<Object> postNestUserFeature(String accessToken, NestPostData data) {
        // The appliance id and name used for the request are read from data itself, so data must
        // have both set before posting.
        return apiServer.postNestUserFeature(accessToken, data.getApplianceId(), data.getName(), data);
    }

    public Observable<NestStructures> getNestStructures(String applianceId) {
        return apiServer.getNestStructures(applianceId);
    }

    public Observable<NestTextList> getNestFeatureText(String featureId) {
        // Builds a full URL on the Nest host. For example, feature "f1" becomes the Nest endpoint
        // followed by "v1/features/f1".
        String url = getNestEndpoint() + "v1/features/" + featureId;
        return apiServer.getNestFeatureText(url);
    }

    public Observable<Appliances> getAppliances(String accessToken) {
        return secureServer.getAppliances(accessToken);
    }

    public Observable<Appliance> getAppliance(String accessToken, String applianceId) {
        // The service takes applianceId before the token, the reverse of this method's parameter
        // order.
        return secureServer.getAppliance(applianceId, accessToken);
    }

    public Observable<ModelInformation> getModelInformation(String applianceId, String modelNumber) {
        return apiServer.getModelInformation(applianceId, modelNumber);
    }

    /**
     * Reads the DRS status for one appliance of the account from the API host.
     */
    public Observable<GECloudFormat> getDRSStatus(String accountId, String applianceId) {
        return apiServer.getDRSStatus(accountId, applianceId);
    }

    public Observable<GECloudFormat> getReplenishmentLevel(String accountId, String applianceId) {
        return apiServer.getReplenishmentLevel(accountId, applianceId);
    }

    public Observable<Void> postReplenishmentLevel(String accountId, String userId, String applianceId, int podStamp) {
        // The list entry is owned by userId and keyed "drs"/"replenishlevels", while accountId
        // goes only into the request path. A podStamp of 12 is stored as the string "12" under
        // "DishwasherPods".
        GECloudFormat format = new GECloudFormat("db#dbListEntry", userId, applianceId, "public", "drs", "replenishlevels");
        GECloudData data = new GECloudData("DishwasherPods", String.valueOf(podStamp));
        format.data.add(data);
        return apiServer.postReplenishmentLevel(accountId, applianceId, format);
    }

    /**
     * Posts a caller-built GECloudFormat as is, for callers that need more than the single pod
     * entry above.
     */
    public Observable<Void> postReplenishmentLevel(String accountId, String applianceId, GECloudFormat format) {
        return apiServer.postReplenishmentLevel(accountId, applianceId, format);
    }

    public Observable<DRSInformation> getDRSSlotInformation(String modelType) {
        // Full URL on the DRS host. For example, model type "DW1" becomes the DRS endpoint
        // followed by "v1/model/DW1".
        String url = getDRSEndpoint() + "v1/model/" + modelType;
        return apiServer.getDRSSlotInformation(url);
    }

    public Observable<Void> postFeedback(String accessToken, FeedbackStructures data) {
        return apiServer.postFeedback(accessToken, data);
    }

    /**
     * The schedule, time zone, notification, preference-list and appliance-list calls below take a
     * cook token rather than the OAuth access token used elsewhere.
     */
    public Observable<ScheduleListData> getSchedules(String cookToken, String applianceId) {
        return apiServer.getSchedules(cookToken, applianceId);
    }

    public Observable<Void> postSchedules(String cookToken, String applianceId, SchedulePostBodyData data) {
        return apiServer.postSchedules(cookToken, applianceId, data);
    }

    /**
     * Deletes one schedule, named by scheduleName, from the given appliance.
     */
    public Observable<Void> deleteSchedule(String cookToken, String applianceId, String scheduleName) {
        return apiServer.deleteSchedule(cookToken, applianceId, scheduleName);
    }

    public Observable<TimeZoneListData> getTimeZone(String cookToken) {
        return apiServer.getTimeZone(cookToken);
    }

    public Observable<NotificationDataList> getNotificationList(String cookToken, String applianceId) {
        return apiServer.getNotificationList(cookToken, applianceId);
    }

    public Observable<Void> postSingleUserPreference(String accessToken, String userId, String name, String value) {
        // The preference name is used both in the request path and inside the JSON body.
        PreferenceItem item = new PreferenceItem();
        item.userId = userId;
        item.name = name;
        item.value = value;
        return apiServer.changePreferenceItem(accessToken, CONTENT_TYPE_JSON, name, item);
    }

    public Observable<PreferenceList> getPreferenceList(String cookToken) {
        return apiServer.getPreferenceList(cookToken);
    }

    public Observable<NotificationHistory> getNotificationHistory(String cookToken, String applianceId) {
        return apiServer.getNotificationHistory(cookToken, applianceId);
    }

    public Observable<ApplianceList> getApplianceList(String cookToken) {
        return apiServer.getApplianceList(cookToken);
    }

    public Observable<PushTokenResponse> postPushToken(String pushToken) {
        // Registers the push token as kind "mdt#push", authorised with
        // EndpointConfig.accountToken, so that token has to be set before this is called.
        PushTokenRequest request = new PushTokenRequest();
        request.setKind("mdt#push");
        request.setToken(pushToken);
        return apiServer.postPushToken(EndpointConfig.accountToken, CONTENT_TYPE_JSON, request);
    }

    public Observable<XMPPCredential> getXmppCredential() {
        // Also relies on EndpointConfig.accountToken rather than a caller-supplied token.
        return apiServer.getXmppCredential(EndpointConfig.accountToken);
    }

    /**
     * Ends the session for the given access token.
     */
    public Observable<Void> logout(String accessToken) {
        return apiServer.logout(accessToken);
    }

    public Observable<Object> postPrivacyPolicy(String accessToken, PrivacyPolicyPostData data) {
        return apiServer.postPrivacyPolicy(accessToken, data);
    }

    /**
     * queryStart is passed through unchanged, so the caller has to supply it in whatever form the
     * server expects.
     */
    public Observable<WasherUsage> getWasherUsage(String accountId, String applianceId, String queryStart) {
        return apiServer.getWasherUsage(accountId, applianceId, queryStart);
    }

    public Observable<UserLocalizedInformation> getUserLocalizedInfo(String accountId) {
        return apiServer.getUserLocalizedInfo(accountId);
    }

    /**
     * Posts the search criteria for the account and returns the matching recipes.
     */
    public Observable<RecipeSearch> getRecipeSearchResult(String accountId, RecipeSearchPostData data) {
        return apiServer.getRecipeSearchResult(accountId, data);
    }

    public Observable<RecipeInstructionsResult> getRecipeInstructionsResult(String accountId, String recipeId) {
        return apiServer.getRecipeInstructionsResult(accountId, recipeId);
    }

    public Observable<RecipeResult> getRecipe(String accountId, String recipeId) {
        return apiServer.getRecipe(accountId, recipeId);
    }

    /**
     * Posting a recipe yields an execution id, which getRecipeExecutionResult then takes to read
     * the outcome.
     */
    public Observable<RecipeExecutionId> postRecipeToMicrowave(String accessToken, String accountId, String applianceId, RecipePostData data) {
        return apiServer.postRecipeToMicrowave(accessToken, accountId, applianceId, data);
    }

    public Observable<RecipeExecutionResult> getRecipeExecutionResult(String accountId, String recipeExecutionId) {
        return apiServer.getRecipeExecutionResult(accountId, recipeExecutionId);
    }

    /**
     * Reads one event of an appliance by its id.
     */
    public Observable<EventData> getEvent(String accountId, String applianceId, String eventId) {
        return apiServer.getEvent(accountId, applianceId, eventId);
    }

    /**
     * Builds the shared client. Trust is limited to the embedded CA certificate together with the
     * SHA-1 pins from PinHashes. If one of the three caught exceptions is thrown, the exception
     * is printed and client is returned still as null.
     */
    protected OkHttpClient buildHttpSslClient() {
        // Stays null unless the builder below completes.
        OkHttpClient client = null;
        // Pins are read from PinHashes and handed to the factory together with the embedded CA
        // certificate.
        String[] sha1pins = PinHashes.pinHashes;
        try {
            // The PEM block is the single CA certificate the factory trusts; any edit to it
            // changes which servers pass the handshake.
            SslContextFactory sslContextFactory = new SslContextFactory(
                    "-----BEGIN CERTIFICATE-----\n" +
                            "MIIEmTCCA4GgAwIBAgIJANGmKZoFwwKvMA0GCSqGSIb3DQEBBQUAMIGDMQswCQYD\n" +
                            "VQQGEwJVUzELMAkGA1UECBMCS1kxEzARBgNVBAcTCkxvdWlzdmlsbGUxGTAXBgNV\n" +
                            "BAoTEEdlbmVyYWwgRWxlY3RyaWMxEzARBgNVBAsTCkFwcGxpYW5jZXMxIjAgBgNV\n" +
                            "BAMTGUdFIEFwcGxpYW5jZXMgQnJpbGxpb24gQ0EwHhcNNzAwMTAxMDAwMTEwWhcN\n" +
                            "MzgwMTE4MDAwMTEwWjCBgzELMAkGA1UEBhMCVVMxCzAJBgNVBAgTAktZMRMwEQYD\n" +
                            "VQQHEwpMb3Vpc3ZpbGxlMRkwFwYDVQQKExBHZW5lcmFsIEVsZWN0cmljMRMwEQYD\n" +
                            "VQQLEwpBcHBsaWFuY2VzMSIwIAYDVQQDExlHRSBBcHBsaWFuY2VzIEJyaWxsaW9u\n" +
                            "IENBMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzNgZl4RAoPb27Fy8\n" +
                            "VRsOD5liLL70yRvo2C3Cycbh/MryyBJfxGSDTOq6jp7Cneg5UyQNmW0AjwK/y27Y\n" +
                            "Hh3culLRoqg7QcNtr+zYyg0rt6E35Kg8OT42/0ynxILopdF5EyZOx2YNxhb3SlyV\n" +
                            "a/lesW+SIRqY0FdsGHBUzkOkE+JcwV8ycmSdPrkvfmnHouFyBLIf2olNz7PZsDRs\n" +
                            "JTmGwJvQzNF6L++szlEN0HPMpcUcF0OTvkv4CuhBYfV6UMJ478LwXIi+iSVlLiAk\n" +
                            "vUT8WAnVaLjkOuJQr5AnIzz12UcVQfMQ7twjTNFTFVg+ml5FQiyrbRuoI1h4bcSg\n" +
                            "aeTKXwIDAQABo4IBDDCCAQgwHQYDVR0OBBYEFBF+/QG2pljExb+t61/+18t9qowq\n" +
                            "MIG4BgNVHSMEgbAwga2AFBF+/QG2pljExb+t61/+18t9qowqoYGJpIGGMIGDMQsw\n" +
                            "CQYDVQQGEwJVUzELMAkGA1UECBMCS1kxEzARBgNVBAcTCkxvdWlzdmlsbGUxGTAX\n" +
                            "BgNVBAoTEEdlbmVyYWwgRWxlY3RyaWMxEzARBgNVBAsTCkFwcGxpYW5jZXMxIjAg\n" +
                            "BgNVBAMTGUdFIEFwcGxpYW5jZXMgQnJpbGxpb24gQ0GCCQDRpimaBcMCrzAMBgNV\n" +
                            "HRMEBTADAQH/MAsGA1UdDwQEAwIBBjARBglghkgBhvhCAQEEBAMCAAcwDQYJKoZI\n" +
                            "hvcNAQEFBQADggEBAGspx47HuKKhJSjC4UFti79r8PeWDUA91UyJPe//tS32TJiA\n" +
                            "vczTze/J+Qp8xfQFKBBRA17xihhldltTSGZ8Qm8vhjvrmW5cy6n/hYHgWnBooJ3T\n" +
                            "ok5NIYJUdcYbM0bj2Mjn7wWTaVU0v5YScS/Zq8Zhfg3MH51phgM5fRYQ8qlpIIWk\n" +
                            "m3nONQu12bKGKfGK+1CSuK0aYs7gp5cwW1F+TKFeFLEiJoSmrZTxhm1f0HCzNOL2\n" +
                            "w+3/Bz9V8n4OyqJJqAHKMUz2NNTg0o+34PpmdSl4YJUBnCJz97YyGdC7n6yYzZeY\n" +
                            "mpbVm5CVICLZRxu7vDLAKGtPGi/AmaU2ElYpOfc=\n" +
                            "-----END CERTIFICATE-----\n", sha1pins);

            sslContextFactory.createSslContext();

            // Interceptors run in the order added: the application interceptor sets the header
            // first, so the network logger sees the final request.
            client = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Interceptor.Chain chain) throws IOException {
                            // header() replaces any User-Agent already on the request. The value
                            // is rebuilt on every request, so each call reads the device and
                            // version details again.
                            return chain.proceed(chain.request().newBuilder().header(USERAGENT_KEY, getUserAgentHeader()).build());
                        }
                    })
                    .addNetworkInterceptor(new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                        @Override
                        public void log(String msg) {

                        }
                    }).setLevel(HttpLoggingInterceptor.Level.BODY))
                    .sslSocketFactory(sslContextFactory.getSocketFactory(), sslContextFactory.getTrustManager())
                    .readTimeout(20L, TimeUnit.SECONDS)
                    .connectTimeout(20L, TimeUnit.SECONDS)
                    .build();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        return client;
    }

    /**
     * Needs ApplianceRegistry to hold a context before the first request. For example, version
     * "3.1", OS "9", manufacturer "Maker" and model "X1" give the fixed prefix followed by "3.1
     * /Android 9/ Maker X1".
     */
    protected String getUserAgentHeader() {
        return "GE Brillion Mobile " + DeviceInfo.loadVersionName(ApplianceRegistry.getInstance().getContext()) +
                " /Android " + DeviceInfo.getOsVersion() + "/ " + DeviceInfo.getManufacturer() + " "
                + DeviceInfo.getModel();
    }
}
