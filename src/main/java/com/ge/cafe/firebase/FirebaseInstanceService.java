package com.ge.cafe.firebase;

import com.ge.cafe.utility.AuthTokenHelper;
import com.ge.commonframework.EndpointConfig;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.jsonstructure.PushTokenResponse;
import com.ge.commonframework.systemUtility.DataManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FirebaseInstanceService extends FirebaseInstanceIdService {


  /**
   * Keeps the latest push token locally under "pushToken" each time it is refreshed, and sends it
   * to the cloud while signed in.
   */
  @Override
  public void onTokenRefresh() {
    String refreshedToken = FirebaseInstanceId.getInstance().getToken();

    saveToken(refreshedToken);
    DataManager.StoreDataToLocal(getApplicationContext(),"pushToken",refreshedToken);
  }

  private void saveToken(final String refreshedToken) {
    // Signed in means the account's mobile device token is known. A failure leaves only the local
    // copy.
    if (EndpointConfig.accountId.isEmpty()) {
      return;
    }
    AuthTokenHelper.getAuthToken()
        .flatMap(new Func1<String, Observable<PushTokenResponse>>() {
          @Override
          public Observable<PushTokenResponse> call(String accountToken) {
            return HttpManager.getInstance().postPushToken(refreshedToken);
          }
        })
        .subscribeOn(Schedulers.io())
        .subscribe(new Action1<PushTokenResponse>() {
          @Override
          public void call(PushTokenResponse response) {
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable e) {
          }
        });
  }
}
