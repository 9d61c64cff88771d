/*
 * Wraps the appliance cloud's REST calls behind one object. The constructor builds a single OkHttp
 * client and uses it for two Retrofit services. The API service's base URL and the secure
 * service's base URL are fixed from AppConfig at that moment. Each public method returns an RxJava
 * Observable, usually by passing its arguments straight through. Some methods first build a
 * request body, or an absolute URL on the account, Nest or DRS host, which is worked out on each
 * call. Credentials come either from arguments or from AppConfig's static token fields, which are
 * read when the method is called.
 */
package com.ge.commonframework.https;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import com.ge.commonframework.AppConfig;
import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.commonframework.ssl.SslSettings;
import com.ge.commonframework.ssl.SslCertificateHolder;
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
import com.ge.commonframework.https.retrofitinterface.ApiServerInterface;
import com.ge.commonframework.https.retrofitinterface.SecureServerInterface;
import com.ge.commonframework.https.xmlstructure.Appliance;
import com.ge.commonframework.https.xmlstructure.Appliances;
import com.ge.commonframework.https.xmlstructure.ModelValidateResponse;
import com.ge.commonframework.https.xmlstructure.Preference;
import com.ge.commonframework.systemUtility.DeviceInfo;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;

import retrofit2.adapter.rxjava.HttpException;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

import rx.Observable;

public class HttpManager {

    private static final String CONTENT_TYPE_JSON    = "application/json";
    /**
     * Each host exists in a field set and a production set; the five endpoint getters below choose
     * between them.
     */
    private static final String ACCOUNT_SERVER_FIELD = "https://accounts-fld.acme-home.example/";
    private static final String CLOUD_SERVER_FIELD   = "https://secure.acme-homeq.example/";
    private static final String API_ENDPOINT_FIELD   = "https://api-fld.acme-home.example/";
    private static final String DRS_ENDPOINT_FIELD   = "https://drs-fld.acme-home.example/";
    private static final String NEST_ENDPOINT_FIELD   = "https://nest-fld.acme-home.example/";
    private static final String ACCOUNT_SERVER_PRODUCTION = "https://accounts.acme-home.example/";
    private static final String CLOUD_SERVER_PRODUCTION   = "https://secure.acme-home.example/";
    private static final String API_ENDPOINT_PRODUCTION   = "https://api.acme-home.example/";
    private static final String DRS_ENDPOINT_PRODUCTION   = "https://drs.acme-home.example/";
    private static final String NEST_ENDPOINT_PRODUCTION   = "https://nest.acme-home.example/";
    /**
     * Header name that the interceptor in buildHttpSslClient overwrites on every outgoing request.
     */
    private static final String USERAGENT_KEY = "User-Agent";

    /**
     * Created lazily by getInstance; the constructor is public, so further instances with their
     * own clients can still be made.
     */
    private static HttpManager instance = null;

    /**
     * Set once in the constructor, so later changes to AppConfig's server settings do not move
     * these services to another base URL.
     */
    private ApiServerInterface apiServer = null;
    private SecureServerInterface secureServer = null;

    /**
     * The first call builds the instance, with both Retrofit services; later calls return that
     * same object.
     */
    public static HttpManager getInstance() {
        if (instance == null)
            instance = new HttpManager();
        return instance;
    }

    public HttpManager() {

        // A single client backs both services, so they share its interceptors, TLS settings and
        // timeouts. If buildHttpSslClient caught a setup exception, this is null.
        OkHttpClient okHttpSslClient = buildHttpSslClient();

        // Converters are tried in the order they are added: Gson, then SimpleXML. The base URL
        // comes from getApiEndpoint at construction time.
        apiServer = new retrofit2.Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addConverterFactory(SimpleXmlConverterFactory.create())
                        .baseUrl(getApiEndpoint())
                        .client(okHttpSslClient)
                        .build()
                        .create(ApiServerInterface.class);



        // Same converter and adapter setup as the API service, but aimed at the cloud endpoint
        // chosen when this line runs.
        secureServer = new retrofit2.Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addConverterFactory(SimpleXmlConverterFactory.create())
                        .client(okHttpSslClient)
                        .baseUrl(getCloudEndpoint())
                        .build()
                        .create(SecureServerInterface.class);


    }

    /**
     * Precedence is: a configured local server wins, then the production flag picks the production
     * host, otherwise the field host. Each of the five endpoint getters follows this pattern.
     */
    private String getApiEndpoint() {

        if (AppConfig.getLocalServer() != null) return AppConfig.getLocalServer();
        if(AppConfig.isProduction()) {
            return API_ENDPOINT_PRODUCTION;
        }

        return API_ENDPOINT_FIELD;

    }

    private String getCloudEndpoint() {

        if (AppConfig.getLocalServer() != null) return AppConfig.getLocalServer();
        if(AppConfig.isProduction()) {
            return CLOUD_SERVER_PRODUCTION;
        }

        return CLOUD_SERVER_FIELD;

    }

    /**
     * Unlike the API and cloud hosts, this host is read on every getNestFeatureText call, so it
     * follows AppConfig changes made after construction.
     */
    private String getNestEndpoint() {

        if (AppConfig.getLocalServer() != null) return AppConfig.getLocalServer();
        if(AppConfig.isProduction()) {
            return NEST_ENDPOINT_PRODUCTION;
        }

        return NEST_ENDPOINT_FIELD;

    }

    /**
     * Read on each getDRSSlotInformation call, so it reflects AppConfig at request time rather
     * than at construction.
     */
    private String getDRSEndpoint() {

        if (AppConfig.getLocalServer() != null) return AppConfig.getLocalServer();
        if(AppConfig.isProduction()) {
            return DRS_ENDPOINT_PRODUCTION;
        }

        return DRS_ENDPOINT_FIELD;

    }

    /**
     * Used by the token methods to build absolute OAuth URLs. The local-server override therefore
     * sends token traffic to the same local host as everything else.
     */
    private String getAccountEndpoint() {

        if (AppConfig.getLocalServer() != null) return AppConfig.getLocalServer();
        if(AppConfig.isProduction()) {
            return ACCOUNT_SERVER_PRODUCTION;
        }

        return ACCOUNT_SERVER_FIELD;

    }

    /**
     * Only HttpException carries a server status, such as 404 or 500. A failed TLS handshake (a
     * server certificate that is not trusted) returns 1000. Any other Throwable returns -1, so
     * callers cannot tell a network failure from a non-HTTP error by this value.
     */
    public int getStatusCode(Throwable e) {

            // Starts at -1 and is overwritten only for the two recognised exception types.
            int statusCode = -1;

            if(e instanceof HttpException) {
                statusCode = ((HttpException) e).code();
            } else if(e instanceof SSLHandshakeException) {
                statusCode = 1000;
            }

        return statusCode;
    }

    /**
     * @param nickname
     * @param applianceId
     * @return Change the nickname of an endpoint.
     */
    public Observable<Void> changeNickname(String nickname, String applianceId) {

        // Unlike the overload below, the preference name is built from the nickname and the
        // appliance id is the value. For example, "Kitchen" and "ab_1" give name
        // "appliance.Kitchen.name" and value "ab_1". The token is the global AppConfig access
        // token, not an argument.
        return secureServer.changeNickname(nickname, AppConfig.accessToken, new Preference("appliance." + nickname + ".name", applianceId));

    }

    /**
     * @param authorization
     * @param applianceId
     * @param nickname
     * @return Change the nickname of an endpoint.
     */
    public Observable<Void> changeNickname(String authorization, String applianceId, String nickname) {

        PreferenceItem prefItem = new PreferenceItem();

        // The appliance id must contain at least one underscore, or indexing [1] throws
        // ArrayIndexOutOfBoundsException. Only the text between the first and second underscore
        // becomes the user id: "ab_123_x" gives "123".
        prefItem.userId = applianceId.split("_")[1];
        // The whole appliance id, underscores included, is embedded in the name. "ab_123" gives
        // "appliance.ab_123.name", while the nickname is the stored value.
        prefItem.name = "appliance." + applianceId + ".name";
        prefItem.value = nickname;

        // The appliance id goes to the service unchanged, unlike deleteAppliance, which
        // upper-cases it first.
        return apiServer.changeNickname(authorization, CONTENT_TYPE_JSON, applianceId, prefItem);

    }




    /**
     * @return Remove an appliance.
     */
    public Observable<Appliance> removeAppliance(String applianceId) {

        // Goes through the secure service using the stored AppConfig access token. deleteAppliance
        // reaches the API service with a caller-supplied authorization instead.
        return secureServer.removeAppliance(applianceId, AppConfig.accessToken);

    }


    /**
     * @return Delete an appliance.
     */
    public Observable<Void> deleteAppliance(String authorization, String applianceId) {

        // The appliance id is sent upper-cased, and a null id throws NullPointerException
        // before any request is made. For example, "ab12cd" is sent as "AB12CD".
        applianceId = applianceId.toUpperCase();
        return apiServer.removeAppliance(authorization, applianceId);

    }


    /**
     * @param xmlAppliance
     * @return Validate an appliance model.
     */
    public Observable<ModelValidateResponse> modelValidate(String xmlAppliance) {

        // No token is attached here; the XML body is forwarded as given.
        return secureServer.modelValidate(xmlAppliance);

    }


    /**
     * @param code
     * @return Get a refresh token.
     */
    public Observable<Token> requestRefreshToken(String code) {

        // The absolute URL overrides the API base URL, so the exchange reaches the account host.
        // Argument order must match the service method, which here puts the code before the client
        // id; the grant type is "authorization_code".
        return apiServer.requestRefreshToken(getAccountEndpoint() + "oauth2/token", code, AppConfig.getClientId(),
                AppConfig.getClientSecret(),
                AppConfig.getRedirectUri(),
                "authorization_code");

    }

    /**
     * @param refreshToken
     * @return Get an access token.
     */
    public Observable<Token> requestAccessToken(String refreshToken) {

        // Same token endpoint as requestRefreshToken, but the grant type is "refresh_token" and
        // the refresh token is passed last, so the argument positions differ between the two
        // calls.
        return apiServer.requestAccessToken(getAccountEndpoint() + "oauth2/token",
                AppConfig.getClientId(),
                AppConfig.getClientSecret(),
                AppConfig.getRedirectUri(),
                "refresh_token",
                refreshToken);

    }


    /**
     * @param accessToken
     * @return Get a mobile device token.
     */
    public Observable<MDTFormat> requestMobileDeviceToken(String accessToken) {

        // Callers pass a bare access token and the bearer prefix is added here: "abc" becomes
        // "Bearer abc". Most other methods expect an authorization value that is already
        // formatted.
        String token = "Bearer " + accessToken;

        // The body identifies the request kind, this app's id from AppConfig, and the platform
        // string.
        return apiServer.requestMobileDeviceToken(token, new MDTFormat("mdt#login", AppConfig.getAppId(), "google_android"));

    }


    /**
     * @return Get a token from the account server.
     */
    public Observable<Token> requestGeToken() {

        // Uses the stored AppConfig access token rather than a parameter, so it must be set before
        // this is called.
        return apiServer.requestGeToken(getAccountEndpoint() + "oauth2/getoken",
                AppConfig.getClientId(),
                AppConfig.getClientSecret(),
                AppConfig.accessToken);

    }


    /**
     * @param mdtAccessToken
     * @return Return the appliance provisioning token.
     */
    public Observable<ApplianceProvisioningToken> requestApplianceProvisioningToken(String mdtAccessToken) {

        // The body is an empty JSON object, "{}"; the request is carried by the token and content
        // type alone.
        return apiServer.requestApplianceProvisioningToken(mdtAccessToken, CONTENT_TYPE_JSON, new JsonObject());

    }


    /**
     * @return Return the Nest activation status.
     * @param authorization
     */
    public Observable<NestActivation> getNestActivationStatus(String authorization) {

        return apiServer.getNestActivationStatus(authorization);

    }


    /**
     * @return Return the Nest feature list.
     * @param applianceId
     */
    public Observable<GECloudFormat> getNestFeatureList(String authorization, String applianceId) {

        return apiServer.getNestFeatureList(authorization, applianceId);

    }

    /**
     * @return Return the Nest user feature list.
     * @param applianceId
     */
    public Observable<NestUserDataList> getNestUserFeatureList(String authorization, String applianceId) {

        return apiServer.getNestUserFeatureList(authorization, applianceId);

    }

    /**
     * @return Post a Nest feature.
     * @param applianceId
     */
    public Observable<Void> postNestFeature(String authorization, String featureName, String applianceId, String ownership, String key) {

        // The ownership value is used three times: as the entry's last field, as the key of the
        // single data item, and as a path argument below. For example, ownership "owner" and key
        // "k1" add one data item ("owner", "k1").
        GECloudFormat format = new GECloudFormat("db#dbListEntry", featureName, applianceId, "public", "name", ownership);

        GECloudData geCloudData = new GECloudData(ownership, key);

        // The data list starts empty from the constructor as far as this method is concerned;
        // exactly one entry is appended.
        format.data.add(geCloudData);

        return apiServer.postNestFeature(authorization, applianceId, ownership, format);

    }

    /**
     * @return Post a Nest user feature.
     */
    public Observable<Object> postNestUserFeature(String authorization, NestPostData postData) {

        // The appliance id and name are taken from postData itself, so a null postData throws
        // NullPointerException before any request is made.
        return apiServer.postNestUserFeature(authorization, postData.getApplianceId(), postData.getName(), postData);

    }


    /**
     * @return Return the Nest structures.
     */
    public Observable<NestStructures> getNestStructures(String token) {

        return apiServer.getNestStructures(token);

    }

    /**
     * @return Return the text of a Nest feature.
     */
    public Observable<NestTextList> getNestFeatureText(String featureName) {

        // featureName is appended without encoding; "thermo" yields the Nest host followed by
        // "v1/features/thermo".
        String url = getNestEndpoint() + "v1/features/" + featureName;

        return apiServer.getNestFeatureText(url);

    }


    /**
     * @return Return all of the appliances linked to this app account.
     */
    public Observable<Appliances> getAppliances(String accessToken) {

        // Secure-service call that takes the token as an argument, unlike removeAppliance, which
        // reads it from AppConfig.
        return secureServer.getAppliances(accessToken);

    }


    /**
     * @return Return an individual appliance linked to this app account.
     */
    public Observable<Appliance> getAppliance(String applianceId, String applianceDetails) {

        return secureServer.getAppliance(applianceId, applianceDetails);

    }


    /**
     * @param modelNumber
     * @return Return the model information.
     */
    public Observable<ModelInformation> getModelInformation(String authorization, String modelNumber) {

        return apiServer.getModelInformation(authorization, modelNumber);

    }


    /**
     * @return get the drs status.
     */
    public Observable<GECloudFormat> getDRSStatus(String authorization, String applianceId) {

        return apiServer.getDRSStatus(authorization, applianceId);

    }


    /**
     * @return get the replenishment level.
     */
    public Observable<GECloudFormat> getReplenishmentLevel(String authorization, String applianceId) {

        return apiServer.getReplenishmentLevel(authorization, applianceId);

    }

    /**
     * @return Post a new replenishment level.
     */
    public Observable<Void> postReplenishmentLevel(String authorization, String drsLevelName, String applianceId, int podCount) {

        // The entry's fixed fields mark it as a public list entry in the "drs" / "replenishlevels"
        // collection, named by drsLevelName.
        GECloudFormat format = new GECloudFormat("db#dbListEntry", drsLevelName, applianceId, "public", "drs", "replenishlevels");

        // The pod count is stored as text under the "DishwasherPods" key: 4 becomes "4". Negative
        // counts are not rejected here.
        GECloudData geCloudData = new GECloudData("DishwasherPods", String.valueOf(podCount));

        format.data.add(geCloudData);


        return apiServer.postReplenishmentLevel(authorization, applianceId, format);

    }


    /**
     * @return Post a new replenishment information.
     */
    public Observable<Void> postReplenishmentLevel(String authorization, String applianceId, GECloudFormat geCloudFormat) {

        // Lets callers send a format they built themselves; both overloads end in the same service
        // method.
        return apiServer.postReplenishmentLevel(authorization, applianceId, geCloudFormat);


    }

    /**
     * @return get the drs slot information.
     */
    public Observable<DRSInformation> getDRSSlotInformation(String modelNumber) {

        // Built on the DRS host at call time; model "M1" gives the DRS host followed by
        // "v1/model/M1".
        String url = getDRSEndpoint() + "v1/model/" + modelNumber;

        return apiServer.getDRSSlotInformation(url);

    }


    /**
     * Plain pass-through; the token is forwarded exactly as supplied.
     */
    public Observable<Void> postFeedback(String token, FeedbackStructures structures) {



        return apiServer.postFeedback(token, structures);

    }

    public Observable<ScheduleListData> getSchedules(String authorization, String applianceId) {

        return apiServer.getSchedules(authorization, applianceId);

    }

    public Observable<Void> postSchedules(String authorization, String applianceId, SchedulePostBodyData data) {

        return apiServer.postSchedules(authorization, applianceId, data);

    }

    /**
     * The schedule is addressed by name within the appliance; no local check is made that it
     * exists.
     */
    public Observable<Void> deleteSchedule(String authorization, String applianceId, String scheduleName) {

        return apiServer.deleteSchedule(authorization, applianceId, scheduleName);

    }

    public Observable<TimeZoneListData> getTimeZone(String token) {

        return apiServer.getTimeZone(token);

    }

    public Observable<NotificationDataList> getNotificationList(String token, String applianceType) {

        return apiServer.getNotificationList(token, applianceType);

    }

    /**
     * The preference name is sent twice, as the path argument and inside the body, so both always
     * agree.
     */
    public Observable<Void> postSingleUserPreference(String token, String userId, String name, String value) {

        PreferenceItem prefItem = new PreferenceItem();

        prefItem.userId = userId;
        prefItem.name = name;
        prefItem.value = value;

        return apiServer.changePreferenceItem(token, CONTENT_TYPE_JSON, name, prefItem);

    }

    public Observable<PreferenceList> getPreferenceList(String token) {


        return apiServer.getPreferenceList(token);

    }

    public Observable<NotificationHistory> getNotificationHistory(String token, String applianceId) {


        return apiServer.getNotificationHistory(token, applianceId);

    }

    public Observable<ApplianceList> getApplianceList(String accessToken) {


        return apiServer.getApplianceList(accessToken);

    }

    /**
     * The token argument is the push token and goes in the body with kind "mdt#push".
     * Authorization uses AppConfig.mobileDeviceToken, read at call time.
     */
    public Observable<PushTokenResponse> postPushToken(String token) {

        PushTokenRequest request = new PushTokenRequest();

        request.setKind("mdt#push");
        request.setToken(token);

        return apiServer.postPushToken(AppConfig.mobileDeviceToken ,CONTENT_TYPE_JSON, request);

    }


    /**
     * Authorises with the stored mobile device token, so a null field there is passed on as is.
     */
    public Observable<XMPPCredential> getXmppCredential() {


        return apiServer.getXmppCredential(AppConfig.mobileDeviceToken);

    }


    public Observable<Void> logout(String accessToken) {


        return apiServer.logout(accessToken);

    }

    public Observable<Object> postPrivacyPolicy(String authorization, PrivacyPolicyPostData privacyPolicyPostData) {

        return apiServer.postPrivacyPolicy(authorization, privacyPolicyPostData);

    }

    /**
     * The dates are forwarded as strings with no parsing or ordering check; their format is set by
     * the server.
     */
    public Observable<WasherUsage> getWasherUsage(String startDate, String endDate, String accessToken) {


        return apiServer.getWasherUsage(startDate, endDate, accessToken);

    }

    public Observable<UserLocalizedInformation> getUserLocalizedInfo(String accessToken) {


        return apiServer.getUserLocalizedInfo(accessToken);

    }

    /**
     * Returns null if certificate or TLS setup throws one of the three caught checked exceptions.
     * Any other exception propagates to the constructor.
     */
    protected OkHttpClient buildHttpSslClient() {

        OkHttpClient okHttpClient = null;

        // This configured chain is combined with the PEM certificate below inside the holder.
        String[] certificateChain = SslSettings.certificateChain;

        // SSL setup.
        try {

            SslCertificateHolder sslCertificateHolder = new SslCertificateHolder("-----BEGIN CERTIFICATE-----\nMIIEmTCCA4GgAwIBAgIJANGmKZoFwwKvMA0GCSqGSIb3DQEBBQUAMIGDMQswCQYD\nVQQGEwJVUzELMAkGA1UECBMCS1kxEzARBgNVBAcTCkxvdWlzdmlsbGUxGTAXBgNV\nBAoTEEdlbmVyYWwgRWxlY3RyaWMxEzARBgNVBAsTCkFwcGxpYW5jZXMxIjAgBgNV\nBAMTGUdFIEFwcGxpYW5jZXMgQnJpbGxpb24gQ0EwHhcNNzAwMTAxMDAwMTEwWhcN\nMzgwMTE4MDAwMTEwWjCBgzELMAkGA1UEBhMCVVMxCzAJBgNVBAgTAktZMRMwEQYD\nVQQHEwpMb3Vpc3ZpbGxlMRkwFwYDVQQKExBHZW5lcmFsIEVsZWN0cmljMRMwEQYD\nVQQLEwpBcHBsaWFuY2VzMSIwIAYDVQQDExlHRSBBcHBsaWFuY2VzIEJyaWxsaW9u\nIENBMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzNgZl4RAoPb27Fy8\nVRsOD5liLL70yRvo2C3Cycbh/MryyBJfxGSDTOq6jp7Cneg5UyQNmW0AjwK/y27Y\nHh3culLRoqg7QcNtr+zYyg0rt6E35Kg8OT42/0ynxILopdF5EyZOx2YNxhb3SlyV\na/lesW+SIRqY0FdsGHBUzkOkE+JcwV8ycmSdPrkvfmnHouFyBLIf2olNz7PZsDRs\nJTmGwJvQzNF6L++szlEN0HPMpcUcF0OTvkv4CuhBYfV6UMJ478LwXIi+iSVlLiAk\nvUT8WAnVaLjkOuJQr5AnIzz12UcVQfMQ7twjTNFTFVg+ml5FQiyrbRuoI1h4bcSg\naeTKXwIDAQABo4IBDDCCAQgwHQYDVR0OBBYEFBF+/QG2pljExb+t61/+18t9qowq\nMIG4BgNVHSMEgbAwga2AFBF+/QG2pljExb+t61/+18t9qowqoYGJpIGGMIGDMQsw\nCQYDVQQGEwJVUzELMAkGA1UECBMCS1kxEzARBgNVBAcTCkxvdWlzdmlsbGUxGTAX\nBgNVBAoTEEdlbmVyYWwgRWxlY3RyaWMxEzARBgNVBAsTCkFwcGxpYW5jZXMxIjAg\nBgNVBAMTGUdFIEFwcGxpYW5jZXMgQnJpbGxpb24gQ0GCCQDRpimaBcMCrzAMBgNV\nHRMEBTADAQH/MAsGA1UdDwQEAwIBBjARBglghkgBhvhCAQEEBAMCAAcwDQYJKoZI\nhvcNAQEFBQADggEBAGspx47HuKKhJSjC4UFti79r8PeWDUA91UyJPe//tS32TJiA\nvczTze/J+Qp8xfQFKBBRA17xihhldltTSGZ8Qm8vhjvrmW5cy6n/hYHgWnBooJ3T\nok5NIYJUdcYbM0bj2Mjn7wWTaVU0v5YScS/Zq8Zhfg3MH51phgM5fRYQ8qlpIIWk\nm3nONQu12bKGKfGK+1CSuK0aYs7gp5cwW1F+TKFeFLEiJoSmrZTxhm1f0HCzNOL2\nw+3/Bz9V8n4OyqJJqAHKMUz2NNTg0o+34PpmdSl4YJUBnCJz97YyGdC7n6yYzZeY\nmpbVm5CVICLZRxu7vDLAKGtPGi/AmaU2ElYpOfc=\n-----END CERTIFICATE-----\n",
                    certificateChain);
            // Runs before the socket factory and trust manager are read from the holder a few
            // lines down.
            sslCertificateHolder.init();

            // The builder is configured in a fixed sequence: a User-Agent interceptor, a
            // body-level logging network interceptor, the holder's TLS settings, then 20-second
            // read and connect timeouts. The write timeout keeps OkHttp's default.
            okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {

                        @Override
                        public Response intercept(Interceptor.Chain chain) throws IOException {

                            // header() replaces any User-Agent already present. getUserAgentHeader
                            // is called again for each request, so its value follows current
                            // device info.
                            return chain.proceed(chain.request().newBuilder().header(USERAGENT_KEY, getUserAgentHeader()).build());
                        }
                    })
                    .addNetworkInterceptor(new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                        // The interceptor still formats each request and response at BODY level,
                        // but every message ends here unused.
                        @Override public void log(String message) {
                            // Log output is discarded.
                        }
                    }).setLevel(HttpLoggingInterceptor.Level.BODY))

                    .sslSocketFactory(sslCertificateHolder.getSocketFactory(), sslCertificateHolder.getTrustManager())
                            .readTimeout(20, TimeUnit.SECONDS)
                            .connectTimeout(20, TimeUnit.SECONDS)
                    .build();

        } catch (KeyManagementException e) {
            // Each catch only prints the stack trace, so execution falls through and null is
            // returned.
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        }

        return okHttpClient;
    }

    /**
     * Needs ApplianceStore to hold a context for the app version lookup. With version "1.2", OS
     * "9", model "X" and manufacturer "Y", the text after the fixed prefix is "1.2 /Android 9/ X
     * Y".
     */
    protected String getUserAgentHeader() {


        // <app version> /Android <os version>/ <model> <manufacturer>

        return "Acme Home Mobile " + DeviceInfo.getAppVersion(ApplianceStore.getInstance().getContext()) + " /Android " + DeviceInfo.getOsVersion() + "/ " +
                DeviceInfo.getModel() + " " + DeviceInfo.getManufacturer();
    }


}
