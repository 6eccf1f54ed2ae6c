/*
 * Supplies an authorization value, held in the static field EndpointConfig.accountToken, as an
 * Observable. getAuthToken reuses the stored value and asks HttpManager for a new token only when
 * that value is empty. refreshAuthToken can also be called directly, for example after a 401, to
 * force a new token.
 */
package com.ge.cafe.utility;

import com.ge.commonframework.EndpointConfig;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.jsonstructure.oauth.Token;

import rx.Observable;
import rx.functions.Func1;

public class AuthTokenHelper {

    /**
     * The cached value is read when this method is called, not when the result is subscribed.
     */
    public static Observable<String> getAuthToken() {
        return getCachedToken()
            .flatMap(new Func1<String, Observable<? extends String>>() {
                public Observable<String> resolveToken(final String cachedToken) {
                    boolean tokenIsEmpty = cachedToken.isEmpty();

                    if (tokenIsEmpty) {
                        return refreshAuthToken();
                    } else {
                        return Observable.just(cachedToken);
                    }
                }

                public Observable<? extends String> call(String cachedToken) {
                    return resolveToken(cachedToken);
                }
            });
    }

    public static Observable<String> getCachedToken() {
        return Observable.just(EndpointConfig.accountToken);
    }

    public static Observable<String> refreshAuthToken() {
        // Both fields are cleared first, so if the request fails, later getAuthToken calls see an
        // empty token and request again.
        EndpointConfig.accountToken = "";
        EndpointConfig.accountRegion = "";

        return HttpManager.getInstance()
            .requestGeToken()
            .flatMap(new Func1<Token, Observable<? extends String>>() {
                @Override
                public Observable<String> call(Token token) {
                    return storeToken(token);
                }

                public Observable<String> storeToken(Token token) {
                    // Type and access token are joined by a space: type "Bearer" with access token
                    // "abc" gives "Bearer abc".
                    EndpointConfig.accountToken = token.token_type + " " + token.access_token;
                    EndpointConfig.accountRegion = token.id_token;

                    return Observable.just(EndpointConfig.accountToken);
                }
            });
    }
}
