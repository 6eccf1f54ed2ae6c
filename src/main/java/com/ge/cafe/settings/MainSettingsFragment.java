/*
 * Top settings menu. Its rows open the clock, about, general and help screens through
 * SettingsMainActivity.showFragment positions 1 to 4, open the account page in a browser, or start
 * sign-out. Sign-out asks for confirmation, then gets a bearer token and calls logout off the main
 * thread, retrying once with a refreshed token after a 401. A logout that emits a result, or a 400
 * or 401 error, disconnects XMPP and clears the saved preferences, the appliance registry and the
 * current token. It then starts WelcomeActivity in a fresh task. The Firebase instance ID is reset
 * on completion and on some error codes.
 */
package com.ge.cafe.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ge.cafe.InvalidCertificateActivity;
import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.ActivityDialog;
import com.ge.cafe.ViewUtility.ButtonDialog;
import com.ge.cafe.ViewUtility.LinkifyDialog;
import com.ge.cafe.WelcomeActivity;
import com.ge.cafe.appliance4.ModelInfoRepository;
import com.ge.cafe.firebase.ScreenTrackingFragment;
import com.ge.commonframework.EndpointConfig;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.xmpp.XmppManager;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MainSettingsFragment extends ScreenTrackingFragment
{
    private RelativeLayout  manageAccountLayout = null;
    private RelativeLayout  aboutLayout         = null;
    private RelativeLayout  generalLayout       = null;
    private RelativeLayout  helpLayout          = null;
    private RelativeLayout  signOutLayout       = null;
    private RelativeLayout  clockLayout         = null;
    private ButtonDialog    signOutDialog       = null;
    private ActivityDialog  progressDialog      = null;

    public MainSettingsFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_settings_main, container, false);

        this.manageAccountLayout = (RelativeLayout) view.findViewById(R.id.main_settings_manage_account);
        this.manageAccountLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Prefixes the login host from EndpointConfig with https to build the account page
                // address handed to the browser.
                String manageAccountUri = "https://" + EndpointConfig.getLoginUrl();
                Intent manageAccountIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(manageAccountUri));
                startActivity(manageAccountIntent);
            }
        });

        this.clockLayout = (RelativeLayout) view.findViewById(R.id.main_settings_clock);
        this.clockLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SettingsMainActivity settingsMainActivity = (SettingsMainActivity) getActivity();
                settingsMainActivity.showFragment(1);
            }
        });

        this.aboutLayout = (RelativeLayout) view.findViewById(R.id.main_settings_about);
        this.aboutLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SettingsMainActivity settingsMainActivity = (SettingsMainActivity) getActivity();
                settingsMainActivity.showFragment(2);
            }
        });

        this.generalLayout = (RelativeLayout) view.findViewById(R.id.main_settings_general);
        this.generalLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SettingsMainActivity settingsMainActivity = (SettingsMainActivity) getActivity();
                settingsMainActivity.showFragment(3);
            }
        });

        this.helpLayout = (RelativeLayout) view.findViewById(R.id.main_settings_help);
        this.helpLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SettingsMainActivity settingsMainActivity = (SettingsMainActivity) getActivity();
                settingsMainActivity.showFragment(4);
            }
        });

        this.signOutLayout = (RelativeLayout) view.findViewById(R.id.main_settings_signout);
        this.signOutLayout.setClickable(true);
        this.signOutLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog is kept in signOutDialog so that dismissSignOutDialog can close it
                // from the No button or from signOut. Yes runs signOut and No only closes the
                // dialog; the message text is empty.
                signOutDialog = new ButtonDialog(getActivity(),
                        getString(R.string.popup_signout),
                        "",
                        getString(R.string.popup_remove_yes),
                        getString(R.string.popup_remove_no),
                        new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback()
                {
                    @Override
                    public void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog)
                    {
                        signOut();
                    }

                    @Override
                    public void onNegative(com.afollestad.materialdialogs.MaterialDialog dialog)
                    {
                        dismissSignOutDialog();
                    }
                });

                signOutDialog.show();
            }
        });

        return view;
    }

    /**
     * Checks for null and clears the field, so a second call does nothing.
     */
    private void dismissSignOutDialog()
    {
        if(signOutDialog != null)
        {
            signOutDialog.dismiss();
            signOutDialog = null;
        }
    }

    /**
     * Removes every key from the private "save" preferences file. commit writes synchronously, and
     * its boolean result is ignored.
     */
    private void clearPreferences()
    {
        SharedPreferences preferences = getActivity().getSharedPreferences("save", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * The progress dialog stays up until onCompleted or onError dismisses it. The confirm dialog
     * is closed only after the progress dialog is showing.
     */
    public void signOut()
    {
        progressDialog = new ActivityDialog(getActivity(), getString(R.string.settings_title_sign_out), "");
        progressDialog.show();
        dismissSignOutDialog();

        // The chain is only built here and runs when subscribe is called. getBearerToken supplies
        // the token that the first logout call uses.
        ModelInfoRepository.getBearerToken()
                .flatMap(new Func1<String, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(String bearerToken) {
                        return HttpManager.getInstance().logout(bearerToken);
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<Void>>() {
                    // Only a 401 gets a second try: refreshToken supplies a new token and logout
                    // runs again. Any other first error, or an error from the retry, reaches
                    // onError unchanged.
                    @Override
                    public Observable<Void> call(Throwable throwable) {
                        int status = HttpManager.getInstance().getStatusCode(throwable);
                        if (status == 401) {
                            return ModelInfoRepository.refreshToken()
                                    .flatMap(new Func1<String, Observable<Void>>() {
                                        @Override
                                        public Observable<Void> call(String bearerToken) {
                                            return HttpManager.getInstance().logout(bearerToken);
                                        }
                                    });
                        }
                        return Observable.error(throwable);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Void>()
                {
                    // subscribeOn runs the token and logout calls on the io scheduler, and
                    // observeOn delivers these callbacks on the main thread. Rx calls onNext
                    // before onCompleted, so the sign-out cleanup in onNext runs first. If logout
                    // completes without emitting, only the Firebase reset and the dismissal
                    // happen.
                    @Override
                    public void onCompleted()
                    {
                        resetFirebaseInstance();
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable err)
                    {
                        progressDialog.dismiss();
                        int status = HttpManager.getInstance().getStatusCode(err);
                        Intent intent;

                        // 400 and 401 run the same local cleanup as onNext, plus a Firebase reset.
                        // 500 only closes the progress dialog and leaves the user signed in. 1000
                        // opens InvalidCertificateActivity after a Firebase reset. Any other
                        // status shows a server error dialog.
                        switch (status)
                        {
                            case 400:
                            case 401:
                                resetFirebaseInstance();
                                new DisconnectTask().execute(null, null, null);
                                clearPreferences();
                                ApplianceRegistry.getInstance().clearAppliances();
                                WelcomeActivity.currentToken = null;
                                intent = new Intent(MainSettingsFragment.this.getActivity(), WelcomeActivity.class);
                                // CLEAR_TASK together with NEW_TASK removes every activity in the
                                // task, this one included, so back cannot return to the signed-in
                                // screens.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                MainSettingsFragment.this.startActivity(intent);
                                break;

                            case 500:
                                break;

                            case 1000:  // special code when certificate is invalid
                                resetFirebaseInstance();
                                intent = new Intent(MainSettingsFragment.this.getActivity(), InvalidCertificateActivity.class);
                                MainSettingsFragment.this.startActivity(intent);
                                break;

                            default:
                                LinkifyDialog dialog = new LinkifyDialog(MainSettingsFragment.this.getActivity(), R.string.popup_oops, R.string.popup_setting_server, R.string.popup_button_OK, null);
                                dialog.show();
                        }
                    }

                    @Override
                    public void onNext(Void result)
                    {
                        // DisconnectTask runs the XMPP disconnect on a background thread. The
                        // clearing of preferences and the registry that follows does not wait for
                        // it.
                        new DisconnectTask().execute(null, null, null);
                        clearPreferences();
                        ApplianceRegistry.getInstance().clearAppliances();
                        WelcomeActivity.currentToken = null;

                        Intent welcomeIntent = new Intent(MainSettingsFragment.this.getActivity(), WelcomeActivity.class);
                        welcomeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        MainSettingsFragment.this.startActivity(welcomeIntent);
                    }
                });
    }

    /**
     * AsyncTask used only for its background step; its pre and post hooks do nothing.
     */
    private class DisconnectTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            XmppManager.getInstance().disconnect();
            return null;
        }

        @Override
        protected void onPostExecute(Void voids)
        {
        }
    }

    /**
     * Deletes the Firebase instance ID and then requests a token again. An IOException from either
     * call is printed and otherwise ignored.
     */
    private void resetFirebaseInstance() {
        try {
            FirebaseInstanceId.getInstance().deleteInstanceId();
            FirebaseInstanceId.getInstance().getToken();
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((SettingsMainActivity)getActivity()).updateNavigationIcon();
    }

}
