package com.ge.cafe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ge.cafe.ViewUtility.ActivityDialog;
import com.ge.cafe.ViewUtility.LinkifyDialog;
import com.ge.cafe.account.ExternalSignInActivity;
import com.ge.commonframework.EndpointConfig;
import com.ge.commonframework.dataModel.XMPPCredential;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.jsonstructure.PushTokenResponse;
import com.ge.commonframework.https.jsonstructure.oauth.MDTFormat;
import com.ge.commonframework.https.jsonstructure.oauth.Token;
import com.ge.commonframework.systemUtility.DataManager;
import com.google.firebase.iid.FirebaseInstanceId;

import java.net.HttpURLConnection;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Sign-in screen, opened when there is no account or the account's token is refused. The sign-in
 * page runs in ExternalSignInActivity; the code it returns is exchanged for tokens, the mobile
 * device token ("mdt") and the XMPP credentials ("xmppCredential"), which are stored where the
 * splash, the application and the registry read them. The app then starts again from the splash.
 */
public class WelcomeActivity extends Activity {

    /**
     * Authorization code set by ExternalSignInActivity when the sign-in page returns one.
     */
    public static String currentToken = null;

    private static final int SIGN_IN_REQUEST = 1;

    private CompositeSubscription subscriptions = new CompositeSubscription();
    private ActivityDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        Button buttonSignIn = (Button) findViewById(R.id.buttonSignIn);
        buttonSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A code left from an earlier sign-in must not be taken for this one.
                currentToken = null;
                startActivityForResult(new Intent(WelcomeActivity.this, ExternalSignInActivity.class), SIGN_IN_REQUEST);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SIGN_IN_REQUEST) {
            if (currentToken != null) {
                signIn(currentToken);
            } else if (resultCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                showSignInError();
            }
        }
    }

    @Override
    protected void onDestroy() {
        subscriptions.unsubscribe();
        super.onDestroy();
    }

    /**
     * Code → tokens → mobile device token → XMPP credentials → push token. Each step stores what
     * the later steps and the rest of the app read.
     */
    private void signIn(final String authorizationCode) {
        progressDialog = new ActivityDialog(this, R.string.welcome_signing_in_title, R.string.welcome_signing_in_message);
        progressDialog.show();

        subscriptions.add(HttpManager.getInstance().requestRefreshToken(authorizationCode)
                .flatMap(new Func1<Token, Observable<MDTFormat>>() {
                    @Override
                    public Observable<MDTFormat> call(Token token) {
                        // Stored as ModelInfoRepository stores the tokens it gets.
                        EndpointConfig.accountToken = token.token_type + " " + token.access_token;
                        EndpointConfig.accountRegion = token.id_token;
                        return HttpManager.getInstance().requestMobileDeviceToken(token.access_token);
                    }
                })
                .flatMap(new Func1<MDTFormat, Observable<XMPPCredential>>() {
                    @Override
                    public Observable<XMPPCredential> call(MDTFormat mobileDeviceToken) {
                        EndpointConfig.accountId = mobileDeviceToken.mdt;
                        DataManager.StoreDataToLocal(getApplicationContext(), "mdt", mobileDeviceToken.mdt);
                        return HttpManager.getInstance().getXmppCredential();
                    }
                })
                .flatMap(new Func1<XMPPCredential, Observable<PushTokenResponse>>() {
                    @Override
                    public Observable<PushTokenResponse> call(XMPPCredential credential) {
                        // Read back as JSON by CafeApplication, SplashActivity and ApplianceRegistry.
                        DataManager.StoreDataToLocal(getApplicationContext(), "xmppCredential", credential.toString());

                        // The push token lets the cloud reach this device; signing in goes on if
                        // it cannot be sent.
                        return HttpManager.getInstance().postPushToken(FirebaseInstanceId.getInstance().getToken())
                                .onErrorResumeNext(Observable.<PushTokenResponse>empty());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PushTokenResponse>() {
                    @Override
                    public void onCompleted() {
                        progressDialog.dismiss();

                        // Stored account: the splash loads the appliances and leads on from there.
                        Intent intent = new Intent(WelcomeActivity.this, SplashActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressDialog.dismiss();
                        if (HttpManager.getInstance().getStatusCode(e) == 1000) {
                            startActivity(new Intent(WelcomeActivity.this, InvalidCertificateActivity.class));
                        } else {
                            showSignInError();
                        }
                    }

                    @Override
                    public void onNext(PushTokenResponse response) {
                    }
                }));
    }

    private void showSignInError() {
        new LinkifyDialog(this, R.string.commissioning_error_title,
                R.string.popup_login_error_something_went_wrong, R.string.popup_button_OK, null).show();
    }
}
