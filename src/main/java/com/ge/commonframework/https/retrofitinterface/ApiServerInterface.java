/*
 * Declares the main API server's Retrofit endpoints, each returning an RxJava Observable. They
 * cover scan-to-cook recipes, credentials, model data, time zones, preferences, schedules, push
 * tokens, notifications, provisioning, OAuth tokens, feedback, user terms, Nest features and
 * structures, appliance lists, events and drs replenishment data. Most calls take the
 * Authorization header value as their first argument, and Retrofit puts each @Path argument into
 * its matching {placeholder}. Calls typed Observable<Void> report only success or error. No
 * request is sent until the returned Observable is subscribed.
 */
package com.ge.commonframework.https.retrofitinterface;

import com.ge.commonframework.dataModel.XMPPCredential;
import com.ge.commonframework.https.jsonstructure.ApplianceList;
import com.ge.commonframework.https.jsonstructure.ApplianceProvisioningToken;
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
import com.google.gson.JsonObject;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Url;

import rx.Observable;

public interface ApiServerInterface {
    /**
     * Fetches one recipe by the id placed in {recipeId}. The same kind of id fills the {recipeId}
     * segment of postRecipeToMicrowave and getRecipeInstructionsResult.
     */
    @GET("/v1/recipe/{recipeId}")
    Observable<RecipeResult> getRecipe(@Header("Authorization") String authorization,
                                     @Path("recipeId") String recipeId);

    /**
     * Posts RecipePostData for one recipe to the appliance named in the path, and emits the
     * RecipeExecutionId the server returns.
     */
    @POST("/v1/appliance/{applianceId}/recipe/{recipeId}")
    Observable<RecipeExecutionId> postRecipeToMicrowave(@Header("Authorization") String authorization,
                                                      @Path("applianceId") String applianceId,
                                                      @Path("recipeId") String recipeId,
                                                      @Body RecipePostData data);

    /**
     * The search terms travel in the POST body as RecipeSearchPostData rather than in the URL.
     */
    @POST("/v1/recipesearch")
    Observable<RecipeSearch> getRecipeSearchResult(@Header("Authorization") String authorization,
                                                @Body RecipeSearchPostData data);

    /**
     * Reads the outcome of one recipe execution, chosen by the id placed in {executionId}.
     */
    @GET("/v1/recipe/execution/{executionId}")
    Observable<RecipeExecutionResult> getRecipeExecutionResult(@Header("Authorization") String authorization,
                                                             @Path("executionId") String executionId);

    /**
     * This path uses the plural appliances segment, while the other appliance paths in this
     * interface use the singular appliance.
     */
    @GET("/v1/appliances/recipe/{recipeId}/instructions")
    Observable<RecipeInstructionsResult> getRecipeInstructionsResult(@Header("Authorization") String authorization,
                                                                   @Path("recipeId") String recipeId);


    /**
     * This path has no leading slash, so Retrofit resolves it against the base URL's path rather
     * than from the host root. When the base URL ends at the host, both forms give the same
     * address.
     */
    @GET("v1/mdt/credentials")
    Observable<XMPPCredential> getXmppCredential(@Header("Authorization") String authorization);

    /**
     * Looks up model information for the model number placed in {model}.
     */
    @GET("/v1/model/{model}")
    Observable<ModelInformation> getModelInformation(@Header("Authorization") String authorization,
                                                   @Path("model") String applianceModel);

    @GET("/v1/timezone")
    Observable<TimeZoneListData> getTimeZone(@Header("Authorization") String authorization);

    @GET("/v1/preference")
    Observable<PreferenceList> getPreferenceList(@Header("Authorization") String Authorization);

    /**
     * Lists the schedules stored for one appliance.
     */
    @GET("/v1/appliance/{applianceId}/schedule")
    Observable<ScheduleListData> getSchedules(@Header("Authorization") String authorization,
                                            @Path("applianceId") String applianceId);

    /**
     * Posts one schedule as a SchedulePostBodyData; the appliance id appears both in the path and
     * inside the body.
     */
    @POST("/v1/appliance/{applianceId}/schedule")
    Observable<Void> postSchedules(@Header("Authorization") String authorization,
                                 @Path("applianceId") String applianceId,
                                 @Body SchedulePostBodyData schedulePostBodyData);

    /**
     * Removes one schedule, chosen by the name placed in {scheduleName}. Retrofit percent-encodes
     * reserved characters in that name, since the path is not marked as encoded.
     */
    @DELETE("/v1/appliance/{applianceId}/schedule/{scheduleName}")
    Observable<Void> deleteSchedule(@Header("Authorization") String authorization,
                                  @Path("applianceId") String applianceId,
                                  @Path("scheduleName") String scheduleName);

    /**
     * Sends a DELETE for one appliance; only success or failure is reported.
     */
    @DELETE("/v1/appliance/{applianceId}")
    Observable<Void> removeAppliance(@Header("Authorization") String authorization,
                                   @Path("applianceId") String applianceId);

    /**
     * Logout is a DELETE on /v1/mdt, the same path that requestMobileDeviceToken posts to.
     */
    @DELETE("/v1/mdt")
    Observable<Void> logout(@Header("Authorization") String authorization);

    /**
     * The jid sits inside the path segment, so jid ABC gives /v1/preference/appliance.ABC.name.
     * This call matches changePreferenceItem with the preference "appliance." + jid + ".name".
     */
    @POST("/v1/preference/appliance.{jid}.name")
    Observable<Void> changeNickname(@Header("Authorization") String authorization,
                                  @Header("Content-Type") String contentType,
                                  @Path("jid") String jid,
                                  @Body PreferenceItem preferenceItem);

    /**
     * Writes the preference named in the path. A dotted name such as appliance.X.name stays one
     * path segment.
     */
    @POST("/v1/preference/{name}")
    Observable<Void> changePreferenceItem(@Header("Authorization") String authorization,
                                   @Header("Content-Type") String contentType,
                                   @Path("name") String preference,
                                   @Body PreferenceItem preferenceItem);

    /**
     * Registers a push token, with an explicit Content-Type header; the reply is parsed into
     * PushTokenResponse.
     */
    @POST("/v1/mdt/push")
    Observable<PushTokenResponse> postPushToken(@Header("Authorization") String authorization,
                                              @Header("Content-Type") String contentType,
                                              @Body PushTokenRequest pushTokenRequest);

    /**
     * Fetches the notification list for the product-line string placed in {productline}.
     */
    @GET("/v1/notification/{productline}")
    Observable<NotificationDataList> getNotificationList(@Header("Authorization") String authorization,
                                                       @Path("productline") String productLine);


    /**
     * The body is a raw Gson JsonObject, so the caller builds the request fields itself and no
     * typed request class checks them.
     */
    @POST("/v1/provision")
    Observable<ApplianceProvisioningToken> requestApplianceProvisioningToken(@Header("Authorization") String authorization,
                                                                           @Header("Content-Type") String contentType,
                                                                           @Body JsonObject token);


    /**
     * MDTFormat serves as both request body and parsed response.
     */
    @POST("/v1/mdt")
    Observable<MDTFormat> requestMobileDeviceToken(@Header("Authorization") String authorization,
                                                 @Body MDTFormat mdt);


    /**
     * OAuth API for getting a token from a mobile device token, getting a refresh token from
     * an authorization code and renewing the access token with a refresh token
     */

    @FormUrlEncoded
    @POST
    Observable<Token> requestGeToken(@Url String url, @Field("client_id") String clientId,
                                   @Field("client_secret") String clientSecret,
                                   @Field("mdt") String mdt);

    @FormUrlEncoded
    @POST
    Observable<Token> requestAccessToken(@Url String url, @Field("client_id") String clientId,
                                       @Field("client_secret") String clientSecret,
                                       @Field("redirect_uri") String redirectUri,
                                       @Field("grant_type") String grantType,
                                       @Field("refresh_token") String refreshToken);

    /**
     * Sends an authorization code in the code field along with the client credentials and
     * redirect_uri. The caller supplies grant_type, and oauth_url must be absolute or resolvable
     * against the base URL.
     */
    @FormUrlEncoded
    @POST
    Observable<Token> requestRefreshToken(@Url String oauth_url,
                                        @Field("code") String code,
                                        @Field("client_id") String clientID,
                                        @Field("client_secret") String clientSecret,
                                        @Field("redirect_uri") String callbackURl,
                                        @Field("grant_type") String grant_type);

    /**
     * Sends user feedback; only success or failure is reported.
     */
    @POST("/v1/feedback")
    Observable<Void> postFeedback(@Header("Authorization") String authorization,
                                @Body FeedbackStructures feedbackStructures);

    /**
     * Fetches the signed-in user's details, parsed into UserLocalizedInformation.
     */
    @GET("/v1/user")
    Observable<UserLocalizedInformation> getUserLocalizedInfo(@Header("Authorization") String authorization);

    /**
     * Typed Observable<Object>, so Gson turns whatever JSON comes back into generic maps, lists or
     * primitives instead of a model class.
     */
    @POST("/v1/user/connectedterms")
    Observable<Object> postPrivacyPolicy(@Header("Authorization") String authorization,
                                       @Body PrivacyPolicyPostData privacyPolicyPostData);

    /**
     * Same GET as getNestFeatureList; only the parsed type differs, NestUserDataList here and
     * GECloudFormat there.
     */
    @GET("/v1/appliance/{macid}/db/public/nest")
    Observable<NestUserDataList> getNestUserFeatureList(@Header("Authorization") String authorization,
                                                      @Path("macid") String macid);

    /**
     * Same GET as getNestUserFeatureList, but the response is parsed as GECloudFormat.
     */
    @GET("/v1/appliance/{macid}/db/public/nest")
    Observable<GECloudFormat> getNestFeatureList(@Header("Authorization") String authorization,
                                               @Path("macid") String macid);

    /**
     * Writes one Nest feature, named in {name}, as a GECloudFormat body for the appliance given by
     * macId.
     */
    @POST("/v1/appliance/{macId}/db/public/nest/{name}")
    Observable<Void> postNestFeature(@Header("Authorization") String authorization,
                                   @Path("macId") String macid,
                                   @Path("name") String nestFeatureName,
                                   @Body GECloudFormat gecloudFormat);

    /**
     * Same path pattern as postNestFeature, but sends NestPostData and parses the reply
     * generically as Object.
     */
    @POST("/v1/appliance/{applianceId}/db/public/nest/{name}")
    Observable<Object> postNestUserFeature(@Header("Authorization") String authorization,
                                         @Path("applianceId") String applianceId,
                                         @Path("name") String nestFeatureName,
                                         @Body NestPostData nestPostData);

    @GET
    Observable<NestTextList> getNestFeatureText(@Url String url);

    /**
     * Fetches Nest structures from a path that is not tied to any appliance.
     */
    @GET("/v1/db/public/neststructures")
    Observable<NestStructures> getNestStructures(@Header("Authorization") String authorization);

    /**
     * Same path as AccountServerInterface.getNestActivationStatus, but here the body is parsed
     * into NestActivation. Which host answers depends on the base URL of the Retrofit instance
     * that builds this interface.
     */
    @GET("/v1/db/public/nest")
    Observable<NestActivation> getNestActivationStatus(@Header("Authorization") String authorization);

    /**
     * Lists the appliances visible to the authorized user.
     */
    @GET("/v1/appliance")
    Observable<ApplianceList> getApplianceList(@Header("Authorization") String authorization);

    /**
     * Reads the message history for one appliance as NotificationHistory.
     */
    @GET("/v1/appliance/{applianceId}/message")
    Observable<NotificationHistory> getNotificationHistory(@Header("Authorization") String authorization,
                                                         @Path("applianceId") String applianceId);

    @GET
    Observable<DRSInformation> getDRSSlotInformation(@Url String url);

    /**
     * Shares its endpoint with getEvent; the string in {event} chooses the event, and this variant
     * parses the reply into WasherUsage.
     */
    @GET("/v1/appliance/{applianceId}/event/{event}")
    Observable<WasherUsage> getWasherUsage(@Header("Authorization") String authorization,
                                         @Path("applianceId") String applianceId,
                                         @Path("event") String washerUsageEvent);

    /**
     * The general form of the event call, parsing any event's reply into EventData.
     */
    @GET("/v1/appliance/{applianceId}/event/{event}")
    Observable<EventData> getEvent(@Header("Authorization") String authorization,
                                 @Path("applianceId") String applianceId,
                                 @Path("event") String washer);

    /**
     * Reads the drs slotenabled value for one appliance as a GECloudFormat.
     */
    @GET("/v1/appliance/{applianceId}/db/public/drs/slotenabled")
    Observable<GECloudFormat> getDRSStatus(@Header("Authorization") String authorization,
                                         @Path("applianceId") String applianceId);

    /**
     * Reads the drs replenishlevels value; postReplenishmentLevel writes to the same path.
     */
    @GET("/v1/appliance/{applianceId}/db/public/drs/replenishlevels")
    Observable<GECloudFormat> getReplenishmentLevel(@Header("Authorization") String authorization,
                                                  @Path("applianceId") String applianceId);

    /**
     * Writes replenishment levels as a GECloudFormat, the same type getReplenishmentLevel reads
     * from this path.
     */
    @POST("/v1/appliance/{applianceId}/db/public/drs/replenishlevels")
    Observable<Void> postReplenishmentLevel(@Header("Authorization") String authorization,
                                          @Path("applianceId") String applianceId,
                                          @Body GECloudFormat gecloudFormat);



}
