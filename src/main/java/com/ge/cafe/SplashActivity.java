/*
 * Picks the first screen at launch. A duplicate launch closes, a flagged bad-padding state goes to
 * InvalidCertificateActivity, a user with no account id goes to WelcomeActivity after three
 * seconds, and otherwise the account's appliances are loaded. Loading gets a bearer token, fetches
 * the appliance list, restores the results into ApplianceRegistry and runs the terms check. The
 * terms check's onResult callback connects XMPP from stored credentials. The first roster update,
 * or an empty appliance list, then calls navigateToDashboard, which replaces the task with
 * DashboardActivity and passes on any notification message.
 */
package com.ge.cafe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.cafe.ViewUtility.LinkifyDialog;
import com.ge.cafe.appliance4.ModelInfoRepository;
import com.ge.cafe.applianceUI.TimeZoneManager;
import com.ge.cafe.applianceUI.dashboard.DashboardActivity;
import com.ge.cafe.callback.BooleanCallback;
import com.ge.cafe.utility.PrivacyPolicyManager;
import com.ge.commonframework.EndpointConfig;
import com.ge.commonframework.appliance.ApplianceInfo;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.connection.ConnectionManager;
import com.ge.commonframework.connection.NewConnectionManager;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.jsonstructure.ApplianceItem;
import com.ge.commonframework.https.jsonstructure.ApplianceList;
import com.ge.commonframework.systemUtility.DataManager;
import com.ge.commonframework.xmpp.XmppDataResponse;
import com.ge.commonframework.xmpp.XmppError;
import com.ge.commonframework.xmpp.XmppListener;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.commonframework.xmpp.XmppRosterResponse;

import java.util.ArrayList;

import org.json.JSONObject;
import org.json.JSONTokener;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SplashActivity extends Activity implements BooleanCallback {

    /**
     * Static and set by CafeApplication.onCreate from the stored account value;
     * InvalidCertificateActivity clears it on re-sign-in.
     */
    public static Boolean badPaddingException = false;
    private final String logTag = "SplashActivity: ";
    /**
     * Built once in the constructor so the same reference is passed to both addListener and
     * removeListener.
     */
    private XmppListener rosterListener;

    /**
     * Filled by onNext and handed to restoreAppliances on completion; whether it is empty decides
     * the paths in onResult and connectFromCredentials.
     */
    private ArrayList<ApplianceInfo> appliances = new ArrayList<>();

    /**
     * Set at the start of navigateToDashboard, even when the screen-off state holds navigation
     * back. onResume then repeats the call, and later roster updates are ignored.
     */
    private boolean navigated = false;
    private String notificationMessage = "";

    public SplashActivity() {
        rosterListener = new XmppListener() {

            @Override
            public void onRosterUpdated(ArrayList<XmppRosterResponse> roster) {
                if (!navigated) {
                    navigateToDashboard();
                }
            }

            @Override
            public void onReceivedData(XmppDataResponse dataResponse) {

            }

            @Override
            public void onError(XmppError e) {
                // Opens the certificate screen and stops listening, but leaves this activity open.
                if (e.getCode() == 2) {
                    Intent intent = new Intent(SplashActivity.this, InvalidCertificateActivity.class);
                    startActivity(intent);
                    XmppManager.getInstance().removeListener(rosterListener);
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getString("notificationMessage") != null) {
                notificationMessage = extras.getString("notificationMessage");
            }
        }

        // A splash started on top of an existing task without a notification closes and leaves
        // that task as it is. A launch carrying a notification continues so the message can reach
        // the dashboard.
        if (!isTaskRoot() && notificationMessage.equals("")) {
            finish();
        } else if (badPaddingException) {

            Intent intent = new Intent(this, InvalidCertificateActivity.class);
            // The extra makes InvalidCertificateActivity show its bad-padding message and buttons.
            intent.putExtra("BadPaddingException", true);
            startActivity(intent);
            finish();

        } else {

            setContentView(R.layout.activity_splash);

            if (EndpointConfig.accountId.isEmpty()) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Read after the 3000 ms delay, so an error 1000 that arrives within that
                        // window shows the certificate screen instead of sign-in. On that path the
                        // splash is not finished.
                        if (CafeApplication.certificateInvalid) {
                            Intent intent = new Intent(SplashActivity.this, InvalidCertificateActivity.class);
                            startActivity(intent);
                            XmppManager.getInstance().removeListener(rosterListener);
                        } else {
                            Intent intent = new Intent(SplashActivity.this, WelcomeActivity.class);
                            startActivity(intent);
                            XmppManager.getInstance().removeListener(rosterListener);
                            SplashActivity.this.finish();
                        }
                    }
                }, 3000);
            } else {
                loadAppliances();
            }

            // These run on both the sign-in and the loading branch. The listener added below comes
            // after loadAppliances starts, but results are delivered on the main thread, so no
            // load callback can run before onCreate returns.
            startService(new Intent(getBaseContext(), ConnectionManager.AppCloseObserver.class));
            ConnectionManager.getInstance().enable(CafeApplication.getInstance());

            NewConnectionManager.getInstance().init(getApplicationContext());

            // Removed again on navigation, on a load error, on a certificate failure, or on going to sign-in.
            XmppManager.getInstance().addListener(rosterListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: a roster update while the screen is off sets navigated but starts nothing. The
        // next start clears wasScreenOff in CafeApplication before this resume, so the repeated
        // call now opens the dashboard.
        if (navigated) {
            navigateToDashboard();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_splash, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void navigateToDashboard() {
        navigated = true;

        if (!CafeApplication.wasScreenOff) {
            // The listener is removed only when navigation goes ahead, so a held call still lets
            // later roster updates through.
            XmppManager.getInstance().removeListener(rosterListener);

            try {
                // This callback stays installed after this activity finishes; on error 1000 it
                // opens the certificate screen and then clears itself.
                TimeZoneManager.getInstance().setCallback(new TimeZoneManager.TimeZoneCallback() {
                    @Override
                    public void onStepCompleted(String callId) {

                    }

                    @Override
                    public void onHttpError(int errorCode) {
                        if (errorCode == 1000) {
                            Intent intent = new Intent(SplashActivity.this, InvalidCertificateActivity.class);
                            startActivity(intent);
                            XmppManager.getInstance().removeListener(rosterListener);
                            TimeZoneManager.getInstance().clearCallback();
                        }
                    }
                });

                if (notificationMessage.isEmpty()) {
                    Intent intent = new Intent(this, DashboardActivity.class);
                    // NEW_TASK with CLEAR_TASK starts the dashboard as the root of a fresh task,
                    // with this splash removed along with anything below it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    this.finish();
                } else {
                    Intent intent = new Intent(this, DashboardActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("notification", notificationMessage);
                    // Cleared so the message is not passed on again if navigation runs a second
                    // time.
                    notificationMessage = "";
                    startActivity(intent);
                    this.finish();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Same credential parsing as in CafeApplication; keep the two in step. On a failure no connect
     * happens; when appliances wait for the roster, sign-in opens.
     */
    public void connectFromCredentials() {

        try {
            final String jsonCredentialStr = DataManager.LoadDataFromLocal(this.getBaseContext(), "xmppCredential");
            final JSONObject credential = (JSONObject) new JSONTokener(jsonCredentialStr).nextValue();

            String jid = credential.getString("jid");
            String password = credential.getString("jidPassword");
            String xmppServer = credential.getString("xmppAddress");
            Integer xmppPort = Integer.parseInt(credential.getString("xmppPort"));

            XmppManager.getInstance().connect(jid, password, xmppServer, xmppPort);
        } catch (Exception ex) {
            // Only a non-empty list goes to sign-in here. With an empty list, onResult goes on to
            // the dashboard right after this call, so the two branches never both navigate.
            if (!appliances.isEmpty()) {
                Intent intent = new Intent(SplashActivity.this, WelcomeActivity.class);
                startActivity(intent);
                XmppManager.getInstance().removeListener(rosterListener);
            }
        }

    }

    private void loadAppliances() {
        // The bearer token and fetch run on an io thread, and results arrive on the main thread so
        // the callbacks can start activities and show dialogs.
        ModelInfoRepository.getBearerToken()
                .flatMap(new Func1<String, Observable<ApplianceList>>() {
                    @Override
                    public Observable<ApplianceList> call(String bearerToken) {
                        return fetchAppliances(bearerToken);
                    }

                    private Observable<ApplianceList> fetchAppliances(final String bearerToken) {
                        return HttpManager.getInstance().getApplianceList(bearerToken);
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<ApplianceList>>() {
                    @Override
                    public Observable<ApplianceList> call(Throwable throwable) {
                        return recoverFromError(throwable);
                    }

                    private Observable<ApplianceList> recoverFromError(Throwable throwable) {
                        int statusCode = HttpManager.getInstance().getStatusCode(throwable);
                        if (statusCode == 401) {
                            return ModelInfoRepository.refreshToken().flatMap(new Func1<String, Observable<ApplianceList>>() {
                                @Override
                                public Observable<ApplianceList> call(String bearerToken) {
                                    return fetchAppliances(bearerToken);
                                }

                                private Observable<ApplianceList> fetchAppliances(final String bearerToken) {
                                    return HttpManager.getInstance().getApplianceList(bearerToken);
                                }
                            });
                        }
                        return Observable.error(throwable);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApplianceList>() {
                    @Override
                    public void onCompleted() {
                        // Runs only after a load without errors and after every onNext. The
                        // registry is filled before startDataSync begins the terms check, whose
                        // callback then connects.
                        ApplianceRegistry.getInstance().restoreAppliances(appliances);
                        startDataSync();
                        TimeZoneManager.getInstance().clearCallback();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Status 1000 opens the certificate screen, 401 (when the refreshed retry
                        // also fails) opens sign-in, and any other status shows a connectivity
                        // dialog whose button does nothing, leaving the splash on screen. On every
                        // branch, roster updates stop being handled.
                        int statusCode = HttpManager.getInstance().getStatusCode(e);
                        if (statusCode == 1000) {
                            Intent intent = new Intent(SplashActivity.this.getApplicationContext(), InvalidCertificateActivity.class);
                            startActivity(intent);
                        } else if (statusCode == 401) {
                            Intent intent = new Intent(SplashActivity.this.getApplicationContext(), WelcomeActivity.class);
                            startActivity(intent);
                        } else {
                            new LinkifyDialog(SplashActivity.this,
                                    R.string.popup_connectivity, R.string.popup_connectivity_contents_splash,
                                    R.string.popup_connectivity_OK, new MaterialDialog.ButtonCallback() {

                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    //Dummy override
                                }
                            }).show();
                        }

                        XmppManager.getInstance().removeListener(rosterListener);
                        TimeZoneManager.getInstance().clearCallback();
                    }

                    @Override
                    public void onNext(ApplianceList applianceList) {
                        // getSelectedAppliance returns null as written, so only the fetched items
                        // are added.
                        ApplianceInfo selectedAppliance = getSelectedAppliance();
                        if (selectedAppliance != null) {
                            appliances.add(selectedAppliance);
                        }

                        // Each item becomes an ApplianceInfo through the registry, and the list
                        // keeps the order of the response.
                        for (ApplianceItem applianceItem : applianceList.getItems()){
                            ApplianceInfo applianceInfo = ApplianceRegistry.getInstance().createApplianceInfo(applianceItem);
                            appliances.add(applianceInfo);
                        }
                    }
                });
    }

    /**
     * Every call reaches return null, whatever the flavour strings hold.
     */
    public static ApplianceInfo getSelectedAppliance() {
        if (!"market".equals("field")) {
        }
        return null;
    }

    private void startDataSync() {
        PrivacyPolicyManager privacyPolicyManager = new PrivacyPolicyManager();
        // This activity is passed as the BooleanCallback, so the check reports back through
        // onResult.
        privacyPolicyManager.checkTermsAccepted(this, true);
    }

    /**
     * Called back by the terms check. The connect runs on the UI thread, and the roster update
     * that follows drives navigation. An account with no appliances gets no roster update, so it
     * goes straight on to the dashboard, where such a user adds one.
     */
    @Override
    public void onResult(boolean isAccepted) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                connectFromCredentials();
                // Checked after the connect attempt. An empty list has no path to the dashboard
                // through the roster listener here, so navigation is started directly.
                if (appliances.isEmpty()) {
                    navigateToDashboard();
                }
            }
        });
    }
}
