/*
 * Shows the commissioning welcome screen and keeps its start button disabled until an appliance
 * provisioning token has been fetched; the button then opens the setup flow that matches the
 * stored appliance type. When no token is held, onResume starts a one-shot connectivity watch. Its
 * first value either starts the token request or shows the error popup, and the watch then stops.
 * The request exchanges a bearer token for a provisioning token, refreshing the bearer token and
 * retrying once on a 401, and enables the button on completion. onPause cancels both the watch and
 * the request.
 */
package com.ge.cafe.commissioning;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ge.cafe.InvalidCertificateActivity;
import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.ActivityHelper;
import com.ge.cafe.ViewUtility.FrameAnimWelcome;
import com.ge.cafe.ViewUtility.LinkifyDialog;
import com.ge.cafe.WelcomeActivity;
import com.ge.cafe.appliance3.ApplianceType;
import com.ge.cafe.appliance4.ModelInfoRepository;
import com.ge.cafe.commissioning.hood.CommissioningActivity;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.jsonstructure.ApplianceProvisioningToken;
import com.ge.commonframework.systemUtility.DataManager;
import com.ge.commonframework.systemUtility.NetworkUtils;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class CommissioningWelcomeActivity extends Activity {
    /**
     * Read from the "back_pressed" extra in onCreate; it picks the backward or forward transition
     * and the button's first enabled state.
     */
    public boolean backPressed = false;
    private Subscription connectivitySubscription;
    /**
     * Non-null only between subscribeConnectivity and stopConnectivityWatch; subscribeConnectivity
     * builds a new watch only while this is null.
     */
    private ConnectivityChangeOnSubscribe connectivityObservable;
    /**
     * Empty until a token request delivers a value, and onResume fetches again only while it is
     * empty. As an instance field it starts empty in every new instance of this screen.
     */
    private String aptToken = "";
    /**
     * Kept so stopTokenRequest can cancel a request still in flight when onPause runs.
     */
    private Subscription tokenSubscription;
    private LinkifyDialog popupDialog;
    private Button startButton;
    private FrameAnimWelcome welcomeAnimView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commissioning_welcome2);
        // Defaults to false when the extra is absent, so a plain launch takes the forward path.
        backPressed = this.getIntent().getBooleanExtra("back_pressed", false);
        if (backPressed) {
            ActivityHelper.applyBackwardTransition(this);
        } else {
            ActivityHelper.applyForwardTransition(this);
        }

        startButton = (Button) findViewById(R.id.comissionwelcomebutton);
        // Coming back through back enables the button at once. onResume runs after onCreate,
        // though, and disables it again while aptToken is still empty.
        if (backPressed) {
            startButton.setEnabled(true);
        } else {
            startButton.setEnabled(false);
        }
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ApplianceType applianceType;
                // Reads the appliance type chosen earlier; the switch sends each type to its setup
                // flow, and a type with no case makes the button do nothing.
                applianceType = CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext());
                switch (applianceType) {
                    case Knob:
                    case Touch:
                        Intent captouchIntent = new Intent(CommissioningWelcomeActivity.this, CommissioningStep1of5Activity.class);

                        // Every branch uses request code 1320 so onActivityResult can recognise a
                        // result returning from any of these flows.
                        startActivityForResult(captouchIntent, 1320);
                        break;
                    case FridgeLCD:
                        Intent fridgeCE1Intent = new Intent(CommissioningWelcomeActivity.this, CommissioningFridgeCE1Activity.class);

                        startActivityForResult(fridgeCE1Intent, 1320);
                        break;
                    case FridgeConnectPlus:
                        Intent fridgeConnectIntent = new Intent(CommissioningWelcomeActivity.this, CommissioningHaveAcmActivity.class);
                        startActivityForResult(fridgeConnectIntent, 1320);
                        break;
                    // Range, Hood, CookTop, OvenLCD and Microwave all open the same activity, told
                    // apart only by the "productType" extra that carries the type's string form.
                    case Range:
                        Intent rangeIntent = new Intent(CommissioningWelcomeActivity.this, CommissioningActivity.class);
                        rangeIntent.putExtra("productType", ApplianceType.Range.toString());

                        startActivityForResult(rangeIntent, 1320);
                        break;
                    case Hood:
                        Intent hoodIntent = new Intent(CommissioningWelcomeActivity.this, CommissioningActivity.class);
                        hoodIntent.putExtra("productType", ApplianceType.Hood.toString());

                        startActivityForResult(hoodIntent, 1320);
                        break;
                    case CookTop:
                        Intent ctIntent = new Intent(CommissioningWelcomeActivity.this, CommissioningActivity.class);
                        ctIntent.putExtra("productType", ApplianceType.CookTop.toString());

                        startActivityForResult(ctIntent, 1320);
                        break;
                    case OvenLCD:
                        Intent owmIntent = new Intent(CommissioningWelcomeActivity.this, CommissioningActivity.class);
                        owmIntent.putExtra("productType", ApplianceType.OvenLCD.toString());
                        startActivityForResult(owmIntent, 1320);
                        break;
                    case Microwave:
                        Intent mwIntent = new Intent(CommissioningWelcomeActivity.this, CommissioningActivity.class);
                        mwIntent.putExtra("productType", ApplianceType.Microwave.toString());
                        startActivityForResult(mwIntent, 1320);
                        break;
                    case Dishwasher:
                        Intent dwIntent = new Intent(CommissioningWelcomeActivity.this, CommissioningDishSelectActivity.class);
                        startActivityForResult(dwIntent, 1320);
                        break;
                    default:
                        break;
                }
            }
        });

        TextView mStepCaption = (TextView) findViewById(R.id.comissionwelcome);
        mStepCaption.setText(getString(R.string.stepWelcome));

        TextView mCommissionCaption = (TextView) findViewById(R.id.comissionwelcomecontents);
        mCommissionCaption.setText(getString(R.string.commissioning_captouch_welcome_content));

        ((ImageView) findViewById(R.id.imageView1)).setBackgroundResource(R.drawable.img_welcomescreen_ring);
        ((ImageView) findViewById(R.id.imageView2)).setBackgroundResource(R.drawable.img_welcomescreen_ring);
        ((ImageView) findViewById(R.id.imageView3)).setBackgroundResource(R.drawable.img_welcomescreen_ring);

        findViewById(R.id.comissionwelcomepage_anim).setVisibility(View.VISIBLE);
        welcomeAnimView = (FrameAnimWelcome)findViewById(R.id.comissionwelcomepage_anim);
        welcomeAnimView.setAnimating(false);

    }
    @Override
    public void onDestroy() {
        // Dismissing here keeps the dialog's window from outliving the activity, and clearing the
        // field drops the reference to the dismissed dialog.
        if ( popupDialog != null ) {
            popupDialog.dismiss();
            popupDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Observable source that registers a broadcast receiver once subscribed and emits 0 for Wi-Fi,
     * 1 for mobile data or 2 for anything else on each matching broadcast; it never completes or
     * errors. Both methods are synchronized because call runs on the io scheduler while
     * unregisterReceiver runs on the main thread. The stopped flag keeps a late call from
     * registering after a stop.
     */
    public class ConnectivityChangeOnSubscribe implements Observable.OnSubscribe<Integer> {

        private IntentFilter filter;
        private BroadcastReceiver receiver;

        public ConnectivityChangeOnSubscribe(IntentFilter filter) {
            this.filter = filter;
        }

        /**
         * Set only by unregisterReceiver and never reset, so an instance cannot be reused once
         * stopped.
         */
        private boolean stopped = false;

        /**
         * May run before or after call(); once it has run, call() registers nothing.
         */
        public synchronized void unregisterReceiver() {
            stopped = true;
            // receiver stays null if call never ran, and then there is nothing to unregister.
            if (receiver != null) {
                CommissioningWelcomeActivity.this.unregisterReceiver(receiver);
            }
        }

        @Override
        public synchronized void call(final Subscriber<? super Integer> subscriber) {
            // When a stop wins the race, the subscriber gets no receiver and no values.
            if (stopped) {
                return;
            }
            receiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    String connectionDescription = NetworkUtils.getConnectionDescription(context);

                    int connectivityType;

                    // Matches NetworkUtils' exact description strings; a null or any other
                    // description falls through to 2.
                    if ("Wifi enabled".equals(connectionDescription)) {
                        connectivityType = 0;
                    } else if ("Mobile data enabled".equals(connectionDescription)) {
                        connectivityType = 1;
                    } else {
                        connectivityType = 2;
                    }

                    subscriber.onNext(connectivityType);
                }

            };

            registerReceiver(receiver, filter);
        }
    }

    /**
     * The listener acts only on the first connectivity value, because handling that value also
     * stops the watch.
     */
    public void observeConnectivity() {
        subscribeConnectivity(new Observer() {
            @Override
            public void onNext(Object o) {
                int connectivity = (Integer) o;
                handleNetworkState(connectivity);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            public void handleNetworkState(Integer connectivity) {
                // 0 (Wi-Fi) and 1 (mobile data) count as online. A 2 shows the popup and leaves
                // the button disabled.
                if (connectivity == 0 || connectivity == 1) {
                    requestAptToken();
                } else {
                    // Without a network connection, show the error popup.
                    runOnUiThread( new Runnable() {
                        @Override
                        public void run() {
                            showOopsPopup();
                        }
                    });
                }
                // Because the watch stops after one value, later network changes are ignored; a
                // new check starts only on the next onResume while aptToken is empty.
                stopConnectivityWatch();
            }
        });
    }
    /**
     * Ends the Rx subscription, unregisters the receiver and drops the observable so that the next
     * subscribeConnectivity call starts fresh.
     */
    public void stopConnectivityWatch() {
        connectivitySubscription.unsubscribe();
        if (connectivityObservable != null) {
            connectivityObservable.unregisterReceiver();
            connectivityObservable = null;
        }
    }
    private void requestAptToken() {
        // Each emitted bearer token is exchanged for an appliance provisioning token through
        // HttpManager.
        Observable<ApplianceProvisioningToken> cachedToken = ModelInfoRepository.getBearerToken()
                .flatMap(new Func1<String, Observable<ApplianceProvisioningToken>>() {
                    @Override
                    public Observable<ApplianceProvisioningToken> call(String aptToken) {
                        return requestToken(aptToken);
                    }

                    public Observable<ApplianceProvisioningToken> requestToken(String token) {
                        return HttpManager.getInstance().requestApplianceProvisioningToken(token);
                    }
                });

        // On a 401 the bearer token is refreshed and the provisioning request is made once more.
        // Any other error, and any error from that retry, reaches the subscriber's onError
        // unchanged.
        cachedToken = cachedToken
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends ApplianceProvisioningToken>>() {
                    @Override
                    public Observable<ApplianceProvisioningToken> call(Throwable error) {
                        return fallbackOnUnauthorized(error);
                    }

                    public Observable<ApplianceProvisioningToken> fallbackOnUnauthorized(Throwable error) {
                        int httpStatusCode = HttpManager.getInstance().getStatusCode(error);

                        if (httpStatusCode == 401) {
                            // refresh auth token and attempt to re-request appliance provisioning token
                            return ModelInfoRepository.refreshToken()
                                    .flatMap(new Func1<String, Observable<ApplianceProvisioningToken>>() {
                                        @Override
                                        public Observable<ApplianceProvisioningToken> call(String aptToken) {
                                            return requestToken(aptToken);
                                        }

                                        public Observable<ApplianceProvisioningToken> requestToken(String token) {
                                            return HttpManager.getInstance().requestApplianceProvisioningToken(token);
                                        }
                                    });
                        }

                        // Since we cannot recover from this error, forward the error on.
                        return Observable.error(error);
                    }
                });

        // Network work runs on the io scheduler and callbacks come back on the main thread, which
        // is why onCompleted can touch the button directly.
        tokenSubscription = cachedToken
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApplianceProvisioningToken>() {
                    @Override
                    public void onNext(ApplianceProvisioningToken applianceProvisioningToken) {
                        storeAptToken(applianceProvisioningToken);
                    }

                    @Override
                    public void onCompleted() {
                        // The button is enabled only when the stream completes, after onNext has
                        // stored the token; on error it stays disabled.
                        startButton.setEnabled(true);
                    }

                    @Override
                    public void onError(Throwable error) {
                        int httpStatusCode = HttpManager.getInstance().getStatusCode(error);
                        // Status code 1000 opens InvalidCertificateActivity, a 401 that remained
                        // after the refresh retry opens WelcomeActivity, and any other failure
                        // shows the popup.
                        if (httpStatusCode == 1000) {
                            Intent invalidCertificateActivityIntent = new Intent(getApplicationContext(), InvalidCertificateActivity.class);
                            startActivity(invalidCertificateActivityIntent);
                        } else if (httpStatusCode == 401) {
                            Intent welcomeIntent = new Intent(getApplicationContext(), WelcomeActivity.class);
                            startActivity(welcomeIntent);
                        } else {
                            runOnUiThread( new Runnable() {
                                @Override
                                public void run() {
                                    showOopsPopup();
                                }
                            });
                        }
                    }

                    public void storeAptToken(ApplianceProvisioningToken token) {
                        // Stored locally under the key "apt" and also kept in aptToken, so
                        // onResume enables the button without fetching again while this instance
                        // lives.
                        DataManager.StoreDataToLocal(getApplicationContext(), "apt", token.apt);
                        aptToken = token.apt;
                    }
                });
    }
    /**
     * Cancels any pending token request and clears the field; when nothing is pending it only
     * clears the field.
     */
    public void stopTokenRequest() {
        if (tokenSubscription != null) {
            tokenSubscription.unsubscribe();
        }

        tokenSubscription = null;
    }

    /**
     * Each call dismisses and replaces popupDialog, and onDestroy dismisses only the dialog held here.
     */
    public void showOopsPopup() {
        int okString = R.string.popup_button_OK;
        if (popupDialog != null) {
            popupDialog.dismiss();
        }
        popupDialog = new LinkifyDialog(CommissioningWelcomeActivity.this,
                R.string.popup_modelNumberOops,
                R.string.popup_welcomeoops_contents,
                okString,
                null);
        popupDialog.show();
    }
    /**
     * Keeps at most one watch at a time: while connectivityObservable is non-null a second call is
     * ignored, including its listener. The filter listens to both connectivity changes and Wi-Fi
     * state changes. subscribeOn(io) runs the source's call, and so registerReceiver, off the main
     * thread, while values are observed on the main thread.
     */
    private void subscribeConnectivity(Observer<Integer> listener) {
        if (connectivityObservable == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

            connectivityObservable = new ConnectivityChangeOnSubscribe(filter);
            connectivitySubscription = Observable.create(connectivityObservable)
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(listener);

        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 48 from any flow started with request code 1320 is passed on to this screen's
        // caller and this screen finishes, so the result travels further back. Other results get
        // default handling.
        if ( requestCode == 1320 && resultCode == 48) {
            setResult(48);
            finish();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        // Stops both background tasks whenever the screen leaves the foreground; onResume starts a
        // fresh check if no token was obtained.
        stopConnectivityWatch();
        stopTokenRequest();
        super.onPause();
    }
    @Override
    public void onResume(){
        // With no token yet, the button is disabled and a connectivity check begins, which leads
        // to the token request; with a token the button is simply enabled.
        if (aptToken.isEmpty()) {
            startButton.setEnabled(false);
            observeConnectivity();
        }
        else {
            startButton.setEnabled(true);
        }

        super.onResume();
    }
}
