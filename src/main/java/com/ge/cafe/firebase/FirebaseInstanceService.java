package com.ge.cafe.firebase;

import com.ge.commonframework.systemUtility.DataManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstanceService extends FirebaseInstanceIdService {


  /**
   * Keeps the latest push token locally under "pushToken" each time it is refreshed.
   */
  @Override
  public void onTokenRefresh() {
    String refreshedToken = FirebaseInstanceId.getInstance().getToken();

    // saveToken does nothing, so the local copy is the only place the token is kept.
    saveToken(refreshedToken);
    DataManager.StoreDataToLocal(getApplicationContext(),"pushToken",refreshedToken);
  }

  private void saveToken(String refreshedToken) {
    // Intentionally does nothing.
  }
}
