/*
 * Retrofit calls to the XML cloud server, whose bodies and answers are Simple XML classes such as
 * Preference and Appliance. The path value comes before the token here, unlike in
 * ApiServerInterface, but parameter order does not change the request.
 */
package com.ge.commonframework.https.retrofitinterface;

import com.ge.commonframework.https.xmlstructure.Appliance;
import com.ge.commonframework.https.xmlstructure.Appliances;
import com.ge.commonframework.https.xmlstructure.ModelValidateResponse;
import com.ge.commonframework.https.xmlstructure.Preference;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The XML cloud server.
 */
public interface SecureServerInterface {

    @PUT("appliances/nickname/{nickname}")
    Observable<Void> changeNickname(@Path("nickname") String nickname, @Header("Authorization") String accessToken,
                                    @Body Preference preference);

    @DELETE("appliances/{id}")
    Observable<Appliance> removeAppliance(@Path("id") String applianceId, @Header("Authorization") String accessToken);

    /**
     * Sends prebuilt XML text as the body, with no Authorization header.
     */
    @POST("models/validate")
    Observable<ModelValidateResponse> modelValidate(@Body String xmlAppliance);

    @GET("appliances")
    Observable<Appliances> getAppliances(@Header("Authorization") String accessToken);

    /**
     * No token header. details becomes a query value, and a null value drops it from the URL.
     */
    @GET("appliances/{id}")
    Observable<Appliance> getAppliance(@Path("id") String applianceId, @Query("details") String details);
}
