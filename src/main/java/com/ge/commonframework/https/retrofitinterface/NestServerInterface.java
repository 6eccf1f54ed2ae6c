/*
 * Declares one Retrofit call on the Nest server that fetches feature text for the appliance type
 * in the path, sent with an Authorization header and parsed into GECloudFormat.
 */
package com.ge.commonframework.https.retrofitinterface;

import com.ge.commonframework.https.jsonstructure.GECloudFormat;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

import rx.Observable;

public interface NestServerInterface {

    @GET("/v1/features/{applType}")
    Observable<GECloudFormat> getNestFeatureText(@Header("Authorization") String authorization,
                                               @Path("applType") String applianceType);


}
