/*
 * Declares Retrofit calls on the cbsrestendpoint service to read, list and remove appliances,
 * validate a model number and rename an appliance. These calls authenticate with a
 * mobiledevicetoken header instead of Authorization, and their response types come from the
 * xmlstructure package.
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
import retrofit2.http.Path;

import rx.Observable;

public interface SecureServerInterface {

    @GET("/cbsrestendpoint/v1/appliance/{jid}")
    Observable<Appliance> getAppliance(@Path("jid") String jid,
                                     @Header("mobiledevicetoken") String token);

    @GET("/cbsrestendpoint/v1/appliance")
    Observable<Appliances> getAppliances(@Header("mobiledevicetoken") String token);

    /**
     * Sends no token header at all; only the model number goes into the path.
     */
    @GET("/cbsrestendpoint/v1/modelvalidate/{modelNumber}")
    Observable<ModelValidateResponse> modelValidate(@Path("modelNumber") String modelNumber);

    /**
     * This DELETE returns an Appliance parsed from the response body rather than discarding it.
     */
    @DELETE("/cbsrestendpoint/v1/appliance/{jid}")
    Observable<Appliance> removeAppliance(@Path("jid") String jid,
                                        @Header("mobiledevicetoken") String token);

    /**
     * The jid is embedded in the preference path as in ApiServerInterface.changeNickname, but the
     * new name travels as a Preference body.
     */
    @POST("/cbsrestendpoint/v1/preference/appliance.{jid}.name")
    Observable<Void> changeNickname(@Path("jid") String jid,
                                  @Header("mobiledevicetoken") String token,
                                  @Body Preference preference);
}
