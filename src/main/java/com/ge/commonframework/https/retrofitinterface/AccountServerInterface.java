/*
 * Declares a Retrofit call that asks the account server for the Nest activation status; the Void
 * type means no response body is parsed.
 */
package com.ge.commonframework.https.retrofitinterface;

import retrofit2.http.GET;
import retrofit2.http.Header;

import rx.Observable;

public interface AccountServerInterface {
    @GET("/v1/db/public/nest")
    Observable<Void> getNestActivationStatus(@Header("Authorization") String authorization);
}
