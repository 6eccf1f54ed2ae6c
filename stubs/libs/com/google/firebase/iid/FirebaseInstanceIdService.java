// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (Firebase Instance ID SDK, not
// served by Maven Central): the service whose onTokenRefresh the app overrides. Android starts it
// with the instance-ID event's intent (action INSTANCE_ID_EVENT) when the token is refreshed; that
// intent reaches onTokenRefresh.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.firebase.INSTANCE_ID_EVENT".equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
