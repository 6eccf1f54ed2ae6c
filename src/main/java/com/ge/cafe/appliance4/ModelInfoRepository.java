/*
 * Supplies model information for an appliance over HTTP and records each appliance's model number
 * locally. A request first takes the bearer token kept in the static EndpointConfig.accountToken,
 * fetching a new one when it is empty. A 401 anywhere in that chain makes it fetch a fresh token
 * and repeat the lookup once. The network work runs on the io scheduler, and the result or error
 * reaches the caller's Observer on the Android main thread. saveModelNumber stands apart: it
 * rewrites the stored "applianceData" JSON array.
 */
package com.ge.cafe.appliance4;

import com.ge.cafe.CafeApplication;
import com.ge.commonframework.EndpointConfig;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.jsonstructure.ModelInformation;
import com.ge.commonframework.https.jsonstructure.oauth.Token;
import com.ge.commonframework.systemUtility.DataManager;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ModelInfoRepository {
  /**
   * Chooses between the cached token and a refresh; an empty string marks that no usable token is
   * held.
   */
  public static Observable<String> getBearerToken() {
    return getCachedToken()
      .flatMap(new Func1<String, Observable<String>>() {
        @Override
        public Observable<String> call(String token) {
          return resolveToken(token);
        }

        private Observable<String> resolveToken(String token) {
          return token.isEmpty() ? ModelInfoRepository.refreshToken() : Observable.just(token);
        }
      });
  }

  /**
   * The static field is read when this method is called, not when the Observable is subscribed, so
   * a token stored between the two is not seen.
   */
  public static Observable<String> getCachedToken() {
    return Observable.just(EndpointConfig.accountToken);
  }

  /**
   * Both static fields are cleared at call time, before any request. If the token request then
   * fails they stay empty, so the next getBearerToken call refreshes again. On success the stored
   * value is the type and access token joined by a space, e.g. "Bearer abc", and id_token goes to
   * accountRegion.
   */
  public static Observable<String> refreshToken() {
    EndpointConfig.accountToken = "";
    EndpointConfig.accountRegion = "";
    return HttpManager.getInstance().requestGeToken()
      .flatMap(new Func1<Token, Observable<String>>() {
        @Override
        public Observable<String> call(Token token) {
          return storeToken(token);
        }

        private Observable<String> storeToken(Token token) {
          EndpointConfig.accountToken = token.token_type + " " + token.access_token;
          EndpointConfig.accountRegion = token.id_token;
          return Observable.just(EndpointConfig.accountToken);
        }
      });
  }

  public static Subscription fetchModelInformation(final String modelNumber, Observer<ModelInformation> callback) {
    return getBearerToken()
      .flatMap(new Func1<String, Observable<ModelInformation>>() {
        @Override
        public Observable<ModelInformation> call(String token) {
          return fetchWithToken(token);
        }

        private Observable<ModelInformation> fetchWithToken(String token) {
          return HttpManager.getInstance().getModelInformation(token, modelNumber);
        }
      })
      .onErrorResumeNext(new Func1<Throwable, Observable<ModelInformation>>() {
        @Override
        public Observable<ModelInformation> call(Throwable throwable) {
          return retryOnUnauthorized(throwable);
        }

        private Observable<ModelInformation> retryOnUnauthorized(Throwable throwable) {
          return HttpManager.getInstance().getStatusCode(throwable) == 401
            ? ModelInfoRepository.refreshToken().flatMap(new Func1<String, Observable<ModelInformation>>() {
            @Override
            public Observable<ModelInformation> call(String token) {
              return fetchWithToken(token);
            }

            private Observable<ModelInformation> fetchWithToken(String token) {
              return HttpManager.getInstance().getModelInformation(token, modelNumber);
            }
          })
            : Observable.error(throwable);
        }
      })
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(callback);
  }

  /**
   * Keeps one entry per jid. With [{"jid":"a","modelNumber":"X"}] stored, ("a","Z") changes X to
   * Z, while ("b","Y") appends a new entry. When jids repeat, only the first match changes. Any
   * exception, such as unparseable stored text, is swallowed and nothing is written.
   */
  public static void saveModelNumber(String jid, String modelNumber) {
    try {
      String appliancesString = DataManager.LoadDataFromLocal(CafeApplication.getInstance().getApplicationContext(), "applianceData");
      JSONArray appliances;
      if (appliancesString.equals("") || appliancesString.equals("[]")) {
        appliances = new JSONArray();
        JSONObject applianceDetails = new JSONObject();
        applianceDetails.put("jid", jid);
        applianceDetails.put("modelNumber", modelNumber);
        appliances.put(applianceDetails);
      } else {
        boolean found = false;
        appliances = new JSONArray(appliancesString);
        for (int i = 0; i < appliances.length(); i++) {
          JSONObject appliance = appliances.getJSONObject(i);
          String existingJid = appliance.optString("jid");
          if (appliance.length() > 0 && existingJid.equals(jid)) {
            appliance.put("modelNumber", modelNumber);
            found = true;
            break;
          }
        }
        if (!found) {
          JSONObject applianceDetails = new JSONObject();
          applianceDetails.put("jid", jid);
          applianceDetails.put("modelNumber", modelNumber);
          appliances.put(applianceDetails);
        }
      }
      DataManager.StoreDataToLocal(CafeApplication.getInstance().getApplicationContext(), "applianceData", appliances.toString());
    } catch (Exception ignored) {}
  }
}
