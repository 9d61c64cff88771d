/*
 * Each method declares one HTTP call for Retrofit, which builds the request and converts the
 * answer into the Observable's type. With the rx adapter, the request is sent only when the
 * Observable is subscribed. Relative paths resolve against the Retrofit base URL, while methods
 * that take @Url use the full address given, so they can reach other hosts. The Token calls
 * produce the bearer value that most calls send as Authorization. The MDTFormat answer carries
 * mdt, the name of the header parameter in the push and XMPP calls.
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
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;
import rx.Observable;

/**
 * The JSON API server, and the account, Nest text and DRS servers through full URLs. The first
 * String of most calls is the Authorization header value ("Bearer ..."); {id} is the appliance id
 * (12 hex MAC, upper case).
 */
public interface ApiServerInterface {

    /**
     * The new nickname travels in the PreferenceItem body, while jid names the appliance. The
     * explicit Content-Type argument replaces the type the body converter would set.
     */
    @PUT("v1/appliance/{jid}/nickname")
    Observable<Void> changeNickname(@Header("Authorization") String authorization, @Header("Content-Type") String contentType,
                                    @Path("jid") String jid, @Body PreferenceItem item);

    /**
     * DELETE without a body. With a Void result, success shows only as completion and an HTTP
     * failure arrives through onError.
     */
    @DELETE("v1/appliance/{id}")
    Observable<Void> removeAppliance(@Header("Authorization") String authorization, @Path("id") String applianceId);

    /**
     * Form-encoded post to a full URL that trades an authorization code, together with the client
     * id, secret and redirect URI, for a Token. That Token's refresh_token is the value
     * requestAccessToken takes later.
     */
    @FormUrlEncoded
    @POST
    Observable<Token> requestRefreshToken(@Url String url, @Field("code") String code, @Field("client_id") String clientId,
                                          @Field("client_secret") String clientSecret, @Field("redirect_uri") String redirectUri,
                                          @Field("grant_type") String grantType);

    /**
     * The same form post, but it sends refresh_token in place of code. In OAuth 2 the grant_type
     * tells the server which of the two fields to read, so grantType must name this flow.
     */
    @FormUrlEncoded
    @POST
    Observable<Token> requestAccessToken(@Url String url, @Field("client_id") String clientId, @Field("client_secret") String clientSecret,
                                         @Field("redirect_uri") String redirectUri, @Field("grant_type") String grantType,
                                         @Field("refresh_token") String refreshToken);

    /**
     * JSON post of kind, appId and os. The constructor leaves mdt unset in the sent object, and
     * the MDTFormat answer is where mdt comes back.
     */
    @POST("v1/mdt")
    Observable<MDTFormat> requestMobileDeviceToken(@Header("Authorization") String authorization, @Body MDTFormat mdt);

    /**
     * Form post that exchanges an existing access token plus the client credentials for another
     * Token at a full URL.
     */
    @FormUrlEncoded
    @POST
    Observable<Token> requestGeToken(@Url String url, @Field("client_id") String clientId, @Field("client_secret") String clientSecret,
                                     @Field("access_token") String accessToken);

    /**
     * The body is a raw JsonObject, so its fields come from the caller rather than from a mapped
     * class.
     */
    @POST("v1/appliance/provisioning-token")
    Observable<ApplianceProvisioningToken> requestApplianceProvisioningToken(@Header("Authorization") String authorization,
                                                                             @Header("Content-Type") String contentType, @Body JsonObject body);

    @GET("v1/nest/activation")
    Observable<NestActivation> getNestActivationStatus(@Header("Authorization") String authorization);

    /**
     * Appliance-wide features come back in the GECloudFormat wrapper, while the user's own
     * settings at userfeatures come back as NestUserDataList.
     */
    @GET("v1/nest/{id}/features")
    Observable<GECloudFormat> getNestFeatureList(@Header("Authorization") String authorization, @Path("id") String applianceId);

    @GET("v1/nest/{id}/userfeatures")
    Observable<NestUserDataList> getNestUserFeatureList(@Header("Authorization") String authorization, @Path("id") String applianceId);

    @POST("v1/nest/{id}/features/{name}")
    Observable<Void> postNestFeature(@Header("Authorization") String authorization, @Path("id") String applianceId,
                                     @Path("name") String name, @Body GECloudFormat feature);

    /**
     * The answer is typed Object, so whatever the body converts to is passed on without a fixed
     * class.
     */
    @POST("v1/nest/{id}/userfeatures/{name}")
    Observable<Object> postNestUserFeature(@Header("Authorization") String authorization, @Path("id") String applianceId,
                                           @Path("name") String name, @Body NestPostData data);

    @GET("v1/nest/structures")
    Observable<NestStructures> getNestStructures(@Header("Authorization") String authorization);

    /**
     * Full URL with no Authorization parameter, so this request carries no bearer token.
     */
    @GET
    Observable<NestTextList> getNestFeatureText(@Url String url);

    @GET("v1/model/{model}")
    Observable<ModelInformation> getModelInformation(@Header("Authorization") String authorization, @Path("model") String modelNumber);

    /**
     * Status and replenishment level share the GECloudFormat wrapper, and postReplenishmentLevel
     * sends a level back in that same wrapper.
     */
    @GET("v1/drs/{id}/status")
    Observable<GECloudFormat> getDRSStatus(@Header("Authorization") String authorization, @Path("id") String applianceId);

    @GET("v1/drs/{id}/replenishlevel")
    Observable<GECloudFormat> getReplenishmentLevel(@Header("Authorization") String authorization, @Path("id") String applianceId);

    @POST("v1/drs/{id}/replenishlevel")
    Observable<Void> postReplenishmentLevel(@Header("Authorization") String authorization, @Path("id") String applianceId,
                                            @Body GECloudFormat level);

    /**
     * Full URL without Authorization. The DRSInformation answer is Parcelable, so it can be put
     * into Intents or Bundles.
     */
    @GET
    Observable<DRSInformation> getDRSSlotInformation(@Url String url);

    @POST("v1/feedback")
    Observable<Void> postFeedback(@Header("Authorization") String authorization, @Body FeedbackStructures feedback);

    @GET("v1/appliance/{id}/schedules")
    Observable<ScheduleListData> getSchedules(@Header("Authorization") String authorization, @Path("id") String applianceId);

    /**
     * The body repeats the appliance id next to the path id and takes its name from the schedule
     * item.
     */
    @POST("v1/appliance/{id}/schedules")
    Observable<Void> postSchedules(@Header("Authorization") String authorization, @Path("id") String applianceId,
                                   @Body SchedulePostBodyData schedule);

    /**
     * Retrofit percent-encodes the schedule name, so a name with spaces still forms a single path
     * segment.
     */
    @DELETE("v1/appliance/{id}/schedules/{name}")
    Observable<Void> deleteSchedule(@Header("Authorization") String authorization, @Path("id") String applianceId,
                                    @Path("name") String scheduleName);

    @GET("v1/timezones")
    Observable<TimeZoneListData> getTimeZone(@Header("Authorization") String authorization);

    /**
     * Keyed by appliance type rather than by appliance id.
     */
    @GET("v1/notifications/{type}")
    Observable<NotificationDataList> getNotificationList(@Header("Authorization") String authorization, @Path("type") String applianceType);

    /**
     * The preference name goes in the path and the PreferenceItem in the body, with an explicit
     * Content-Type as in changeNickname.
     */
    @PUT("v1/preferences/{name}")
    Observable<Void> changePreferenceItem(@Header("Authorization") String authorization, @Header("Content-Type") String contentType,
                                          @Path("name") String name, @Body PreferenceItem item);

    @GET("v1/preferences")
    Observable<PreferenceList> getPreferenceList(@Header("Authorization") String authorization);

    @GET("v1/appliance/{id}/notifications")
    Observable<NotificationHistory> getNotificationHistory(@Header("Authorization") String authorization, @Path("id") String applianceId);

    @GET("v1/appliance")
    Observable<ApplianceList> getApplianceList(@Header("Authorization") String authorization);

    /**
     * Authorization takes the parameter named mdt, and contentType is set explicitly.
     */
    @POST("v1/mdt/push")
    Observable<PushTokenResponse> postPushToken(@Header("Authorization") String mdt, @Header("Content-Type") String contentType,
                                                @Body PushTokenRequest request);

    @GET("v1/mdt/xmpp")
    Observable<XMPPCredential> getXmppCredential(@Header("Authorization") String mdt);

    /**
     * POST with no body; Retrofit sends an empty request body.
     */
    @POST("v1/logout")
    Observable<Void> logout(@Header("Authorization") String authorization);

    /**
     * The answer is left as Object, like postNestUserFeature.
     */
    @POST("v1/user/terms")
    Observable<Object> postPrivacyPolicy(@Header("Authorization") String authorization, @Body PrivacyPolicyPostData data);

    /**
     * The query parameters lead the signature, yet Retrofit appends them after the path as start
     * and end query values. A null value is left out of the URL.
     */
    @GET("v1/laundry/usage")
    Observable<WasherUsage> getWasherUsage(@Query("start") String startDate, @Query("end") String endDate,
                                           @Header("Authorization") String authorization);

    @GET("v1/user")
    Observable<UserLocalizedInformation> getUserLocalizedInfo(@Header("Authorization") String authorization);
}
