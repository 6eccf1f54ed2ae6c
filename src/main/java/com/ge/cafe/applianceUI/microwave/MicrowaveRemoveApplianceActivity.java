/*
 * Confirms and carries out the removal of one appliance from the user's account. The Yes button
 * sends a delete request to the server, and on a 401 it retries once with a refreshed token. On
 * success the appliance is dropped from the local registry, and the app restarts at the dashboard
 * with the back stack cleared. The No button simply closes the screen.
 */
package com.ge.cafe.applianceUI.microwave;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ge.cafe.InvalidCertificateActivity;
import com.ge.cafe.R;
import com.ge.cafe.WelcomeActivity;
import com.ge.cafe.appliance4.ModelInfoRepository;
import com.ge.cafe.applianceUI.dashboard.DashboardActivity;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.https.HttpManager;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MicrowaveRemoveApplianceActivity extends AppCompatActivity {


    /**
     * Holds the SelectedJid extra. Part of it is sent to the server, and the whole value is used
     * for the registry updates.
     */
    private String applianceJid = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_microwave_remove_appliance);

        Bundle bun = getIntent().getExtras();
        // Both buttons are wired only when the extra is present; without it, neither button does
        // anything.
        if (bun.containsKey("SelectedJid")) {
            applianceJid = bun.getString("SelectedJid");
            findViewById(R.id.remove_appliance_yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeAppliance();
                }
            });

            findViewById(R.id.remove_appliance_no).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    private void removeAppliance() {

        // Shown before the request starts, and dismissed when the request completes or fails.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.removing));
        dialog.show();

        // Takes the part before the first underscore; for example, 'x_y' gives 'x'. A jid without
        // an underscore is sent whole.
        final String applianceId = applianceJid.split("_")[0];

        // get the token to access the backend
        Observable<String> token = ModelInfoRepository.getBearerToken();


        token.flatMap(new Func1<String, Observable<Void>>() {
            @Override
            public Observable<Void> call(String token) {
                return deleteAppliance(token);
            }

            private Observable<Void> deleteAppliance(String token) {
                // attempt to perform the operation
                return HttpManager.getInstance().deleteAppliance(token, applianceId);
            }
        }).onErrorResumeNext(new Func1<Throwable, Observable<? extends Void>>() {
            @Override
            public Observable<Void> call(Throwable throwable) {
                return recover(throwable);
            }

            // Only a 401 is retried, once, after the token is refreshed; a failed retry, like any
            // other error, goes to onError.
            private Observable<Void> recover(Throwable ex) {
                // check for an auth error
                int code = HttpManager.getInstance().getStatusCode(ex);

                if (code == 401) {
                    // refresh token, then retry the operation
                    return ModelInfoRepository.refreshToken()
                            .flatMap(new Func1<String, Observable<Void>>() {
                                @Override
                                public Observable<Void> call(String text) {
                                    return deleteAppliance(text);
                                }

                                private Observable<Void> deleteAppliance(String token) {
                                    return HttpManager.getInstance().deleteAppliance(token, applianceId);
                                }
                            });
                } else {
                    return Observable.error(ex);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Void>() {
                    @Override
                    public void onNext(Void value) {
                        handleResult(value);
                    }

                    @Override
                    public void onCompleted() {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        //Change the attribute and then remove appliance;
                        ApplianceRegistry.getInstance().setApplianceAttribute(applianceJid, "0x6003", "00");
                        ApplianceRegistry.getInstance().removeAppliance(applianceJid);


                        Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
                        // CLEAR_TASK together with NEW_TASK removes every activity in the task, so
                        // Back cannot return to this screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }

                    @Override
                    public void onError(Throwable ex) {
                        dialog.dismiss();
                        handleException(ex);
                    }

                    private void handleException(Throwable ex) {
                        // open the certificate or sign-in screen for matching errors
                        Intent intent = null;
                        int code = HttpManager.getInstance().getStatusCode(ex);
                        // Errors other than 1000 and 401 start no screen; the user stays here with
                        // the dialog closed and can tap Yes again.
                        if (code == 1000) {
                            intent = new Intent(getApplicationContext(), InvalidCertificateActivity.class);
                        } else if (code == 401) {
                            intent = new Intent(getApplicationContext(), WelcomeActivity.class);

                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }

                    private void handleResult(Void value) {
                    }
                });
    }




}
