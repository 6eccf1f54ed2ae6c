/*
 * Asks the server whether the signed-in user has accepted the connected terms and, if not, shows a
 * terms dialog whose Accept button posts the acceptance. The outcome is kept in CafeApplication's
 * appInForeground flag. When the context implements BooleanCallback, the outcome is also reported
 * through onResult, after which all pending requests are cancelled. Requests run on an io thread
 * and deliver on the main thread, so the dialogs can be shown from the handlers. A failed post
 * shows a connectivity dialog whose OK button reports the current flag.
 */
package com.ge.cafe.utility;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.cafe.CafeApplication;
import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.LinkifyDialog;
import com.ge.cafe.callback.BooleanCallback;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.jsonstructure.PrivacyPolicyPostData;
import com.ge.commonframework.https.jsonstructure.UserLocalizedInformation;
import com.ge.commonframework.systemUtility.DataManager;
import com.google.gson.internal.LinkedTreeMap;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class PrivacyPolicyManager {

    /**
     * Holds every request this manager starts, so that a single unsubscribe cancels all of them.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Built lazily and reused until dismissDialogs clears them while they are showing.
     */
    private LinkifyDialog termsDialog;
    private LinkifyDialog connectivityDialog;

    /**
     * storeLocally also saves the user's country through DataManager under
     * "user_country_information".
     */
    public void checkTermsAccepted(final Context context, final boolean storeLocally){

        subscriptions.add(fetchUserInfo().subscribe(new Observer<UserLocalizedInformation>() {
            @Override
            public void onCompleted() {}

            @Override
            public void onError(Throwable error) {
                // A failed lookup counts as not accepted: the callback gets false and no dialog is
                // shown.
                CafeApplication.getInstance().appInForeground = false;
                if (context instanceof BooleanCallback){
                    // Unsubscribing before the callback stops any other pending request from
                    // reaching this context afterwards.
                    subscriptions.unsubscribe();
                    ((BooleanCallback) context).onResult(false);
                }
            }

            @Override
            public void onNext(UserLocalizedInformation userInfo) {
                handleUserInfo(userInfo);
            }

            public void handleUserInfo(UserLocalizedInformation information) {
                // Only the exact string "true" counts as accepted; "TRUE" or "1" do not.
                CafeApplication.getInstance().appInForeground = information.termsConnectedAccepted.equals("true");

                if (storeLocally && information != null){
                    DataManager.StoreDataToLocal(context,"user_country_information",information.country);
                }
                // When the terms are not accepted, nothing is reported here; the report waits for
                // a successful post or for OK on the connectivity dialog.
                if (!CafeApplication.getInstance().appInForeground) {
                    createTermsDialog(context,information.userId).show();

                } else if (context instanceof BooleanCallback){
                    subscriptions.unsubscribe();
                    ((BooleanCallback) context).onResult(CafeApplication.getInstance().appInForeground);
                }
            }
        }));
    }

    /**
     * Posts the acceptance for userId using a token from AuthTokenHelper, and reads the response
     * as a Gson map.
     */
    private void postTermsAcceptance(final Context context, final String userId) {
        final PrivacyPolicyPostData postData = new PrivacyPolicyPostData();
        postData.userId = userId;
        postData.termsConnectedAccepted = true;

        subscriptions.add(AuthTokenHelper.getAuthToken()
                .flatMap(new Func1<String, Observable<Object>>() {
                    @Override
                    public Observable<Object> call(String s) {
                         return sendPrivacyPolicy(s);
                    }

                    public Observable<Object> sendPrivacyPolicy(String token) {
                        return HttpManager.getInstance().postPrivacyPolicy(token, postData);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable error) {
                        createConnectivityDialog(context).show();
                    }

                    @Override
                    public void onNext(Object response) {
                        // Any "status" other than "success" sets the flag to false.
                        CafeApplication.getInstance().appInForeground = ((LinkedTreeMap) response).get("status").equals("success");

                        // Only a successful post is reported; any other status changes the flag
                        // without a callback.
                        if (CafeApplication.getInstance().appInForeground && context instanceof BooleanCallback){
                            subscriptions.unsubscribe();
                            ((BooleanCallback) context).onResult(CafeApplication.getInstance().appInForeground);
                        }
                    }
                }));
    }

    /**
     * Fetches the user's localized info with the current token. A 401 refreshes the token once and
     * repeats the request, and a second 401 is not retried. single() fails the stream unless
     * exactly one item arrives.
     */
    private Observable<UserLocalizedInformation> fetchUserInfo() {
        return AuthTokenHelper.getAuthToken()
            .flatMap(new Func1<String, Observable<UserLocalizedInformation>>() {
                @Override
                public Observable<UserLocalizedInformation> call(String token) {
                    return requestUserInfo(token);
                }

                public Observable<UserLocalizedInformation> requestUserInfo(String token) {
                    return HttpManager.getInstance().getUserLocalizedInfo(token);
                }
            })
            .onErrorResumeNext(new Func1<Throwable, Observable<UserLocalizedInformation>>() {
                @Override
                public Observable<UserLocalizedInformation> call(Throwable t) {
                    return retryIfUnauthorized(t);
                }

                public Observable<UserLocalizedInformation> retryIfUnauthorized(Throwable error) {
                    int responseCode = HttpManager.getInstance().getStatusCode(error);

                    if (responseCode == 401) {
                        return AuthTokenHelper.refreshAuthToken()
                            .flatMap(new Func1<String, Observable<UserLocalizedInformation>>() {
                                @Override
                                public Observable<UserLocalizedInformation> call(String token) {
                                    return requestUserInfo(token);
                                }

                                public Observable<UserLocalizedInformation> requestUserInfo(String token) {
                                    return HttpManager.getInstance().getUserLocalizedInfo(token);
                                }
                            });
                    } else {
                        // Errors other than 401 go on unchanged to the subscriber's onError.
                        return Observable.error(error);
                    }
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .single();
    }

    /**
     * The dialog is built once; later calls return it as is, so its Accept button keeps the
     * context and userId from the first call.
     */
    public LinkifyDialog createTermsDialog(final Context context, final String userId) {

        if (termsDialog == null){
            termsDialog =  new LinkifyDialog(context,
                buildTermsText(context),
                context.getString(R.string.popup_button_accept),
                new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        postTermsAcceptance(context, userId);
                    }
                }
            );
        }

        return termsDialog;

    }
    /**
     * The OK button reports the flag as it stands at the moment of the tap.
     */
    public LinkifyDialog createConnectivityDialog(final Context context) {

        if (connectivityDialog == null){
            connectivityDialog =  new LinkifyDialog(context,
                        R.string.popup_connectivity,
                        R.string.popup_connectivity_contents_splash,
                        R.string.popup_button_OK,
                        new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {

                                if (context instanceof BooleanCallback) {
                                    subscriptions.unsubscribe();
                                    ((BooleanCallback) context).onResult(CafeApplication.getInstance().appInForeground);
                                }
                            }
                        }
            );
        }

        return connectivityDialog;

    }
    /**
     * Makes two phrases of the terms text clickable, each found by searching the whole text for
     * its own string resource. For example, for the phrase "Privacy Policy" found at index 9, the
     * span covers 9 to 23.
     */
    private SpannableString buildTermsText(final Context context) {
        String termsText =  context.getString(R.string.popup_privacypolicy_context);
        SpannableString linkedText = new SpannableString(termsText);

        ClickableSpan privacyPolicy = createLinkSpan(
                Uri.parse("http://www.vendor.example/privacy/privacy_policy_connected.htm"),context);

        ClickableSpan endUserLicenseAgreement = createLinkSpan(
                Uri.parse("http://www.vendor.example/connected-appliances/end-user-license-agreement.htm"),context);

        int privacyPolicyId1 = termsText.indexOf(context.getString(R.string.popup_privacypolicy_context_link1));
        int privacyPolicy1 = context.getString(R.string.popup_privacypolicy_context_link1).length();

        int endUserLicenseAgreementId = termsText.indexOf(context.getString(R.string.popup_privacypolicy_context_link2));
        int endUserLicenseAgreement1 = context.getString(R.string.popup_privacypolicy_context_link2).length();

        // EXCLUSIVE_EXCLUSIVE keeps the spans from growing when text is inserted at their edges.
        linkedText.setSpan(privacyPolicy, privacyPolicyId1, privacyPolicyId1+privacyPolicy1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        linkedText.setSpan(endUserLicenseAgreement, endUserLicenseAgreementId, endUserLicenseAgreementId +endUserLicenseAgreement1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return linkedText;
    }

    private ClickableSpan createLinkSpan(final Uri uri, final Context context) {
        return new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent();
                browserIntent.setAction(Intent.ACTION_VIEW);
                // The browsable category limits the match to activities that can be opened from a
                // link.
                browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                browserIntent.setData(uri);
                context.startActivity(browserIntent);
            }

            @Override
            public void updateDrawState(TextPaint text) {
                super.updateDrawState(text);
                // Applied on top of the default link style from super, drawing each link blue and
                // underlined.
                text.setColor(ContextCompat.getColor(context, R.color.blue));
                text.setUnderlineText(true);
            }
        };
    }

    /**
     * Cancels all requests first. A dialog that is not showing keeps its reference and is reused
     * by the next create call.
     */
    public void dismissDialogs() {
        subscriptions.unsubscribe();
        if (connectivityDialog != null && connectivityDialog.isShowing()) {
            connectivityDialog.dismiss();
            connectivityDialog = null;
        }
        if (termsDialog != null && termsDialog.isShowing()) {
            termsDialog.dismiss();
            termsDialog = null;
        }
    }
}
