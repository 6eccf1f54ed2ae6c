package com.ge.commonframework.https.retrofitinterface;

import retrofit2.http.GET;
import retrofit2.http.Header;

import rx.f_2;

public interface AccountServerInterface {
    /**
     * Void means callers see only whether the call succeeded; no body is converted into an object.
     */
    @GET("/v1/db/public/nest")
    f_2<Void> getNestActivationStatus(@Header("Authorization") String authorization);
}
