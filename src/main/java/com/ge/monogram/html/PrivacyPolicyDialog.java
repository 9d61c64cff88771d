/*
 * Checks whether the user has accepted the connected terms and, if not, shows an acceptance dialog
 * whose text links to two documents. Pressing accept posts the acceptance. The outcome is reported
 * to the context only when it implements BooleanCallback. The result is kept in the application
 * singleton's termsAccepted flag. Requests are held in privacyConnectivitySubs, which is cleared
 * before each callback and in dispose. Both dialogs are created lazily and reused for the life of
 * this instance.
 */
package com.ge.monogram.html;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.jsonstructure.PrivacyPolicyPostData;
import com.ge.commonframework.https.jsonstructure.UserLocalizedInformation;
import com.ge.commonframework.systemUtility.DataManager;
import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.callback.BooleanCallback;
import com.ge.monogram.viewUtility.MessageDialog;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.functions.Func1;

public class PrivacyPolicyDialog {
    /**
     * Shown when posting the acceptance fails; its OK button reports the current termsAccepted
     * value.
     */
    private MessageDialog connectivityDialog;
    /**
     * Created on first use with the context and userId of that call and reused afterwards.
     */
    private MessageDialog privacyDialog;
    private rx.subscriptions.CompositeSubscription privacyConnectivitySubs = new rx.subscriptions.CompositeSubscription();

    public PrivacyPolicyDialog() {
    }

    /**
     * Starts the flow. When toStoreCountry is true, the fetched country is saved under
     * "user_country_information".
     */
    public void checkPrivacyPolicy(Context context, boolean toStoreCountry) {
        Subscription subscription = (fetchUserLocalizedInfo()).subscribe(new Observer<UserLocalizedInformation>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

                // Any failure sets termsAccepted to false, whether from the fetch after its 401
                // retry or from single() getting no item or more than one.
                MonogramApplication.getInstance().termsAccepted = false;
                if (context instanceof BooleanCallback) {
                    privacyConnectivitySubs.clear();
                    ((BooleanCallback) context).onResult(false);
                }
            }

            @Override
            public void onNext(UserLocalizedInformation info) {

                // Only the exact string "true" counts as accepted; any other value sets the flag
                // false.
                MonogramApplication.getInstance().termsAccepted = info.termsConnectedAccepted.equals("true");
                if (toStoreCountry) {
                    if (info != null) {
                        DataManager.StoreDataToLocal(context, "user_country_information", info.country);
                    }
                }
                if (!MonogramApplication.getInstance().termsAccepted) {
                    // No callback is made here; the result arrives later through the accept button
                    // and acceptPrivacyPolicy or the connectivity dialog.
                    getPrivacyDialog(context, info.userId).show();
                } else {
                    // Contexts that do not implement BooleanCallback receive no result.
                    if (context instanceof BooleanCallback) {
                        privacyConnectivitySubs.clear();
                        ((BooleanCallback) context).onResult(MonogramApplication.getInstance().termsAccepted);
                    }
                }
            }
        });

        privacyConnectivitySubs.add(subscription);
    }

    /**
     * Posts the acceptance for userId. On error it shows the connectivity dialog, whose button
     * reports the current termsAccepted value.
     */
    private void acceptPrivacyPolicy(Context context, String userId) {
        PrivacyPolicyPostData data = new PrivacyPolicyPostData();
        data.userId = userId;
        data.termsConnectedAccepted = true;
        // Unlike fetchUserLocalizedInfo, this request has no 401 refresh, so a rejected token ends
        // in onError and the connectivity dialog.
        Subscription subscription = (AuthTokens.getAuthorization()).flatMap(new Func1<String, Observable<Object>>() {
            @Override
            public Observable<Object> call(String token) {
                return HttpManager.getInstance().postPrivacyPolicy(token, data);
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // The caller is not notified until the user presses OK on this dialog.
                getConnectivityDialog(context).show();
            }

            @Override
            public void onNext(Object info) {
                // Only a "status" of "success" counts as accepted. Any other value reports
                // false.
                com.google.gson.internal.LinkedTreeMap result = (com.google.gson.internal.LinkedTreeMap) info;
                // The response is cast to Gson's LinkedTreeMap, so it must deserialize as a JSON
                // object with a "status" key.
                MonogramApplication.getInstance().termsAccepted = result.get("status").equals("success");

                if (MonogramApplication.getInstance().termsAccepted) {
                    if (context instanceof BooleanCallback) {
                        // Both branches clear pending subscriptions and then report a result equal
                        // to termsAccepted.
                        privacyConnectivitySubs.clear();
                        ((BooleanCallback) context).onResult(MonogramApplication.getInstance().termsAccepted);
                    }
                } else if (context instanceof BooleanCallback) {
                    privacyConnectivitySubs.clear();
                    ((BooleanCallback) context).onResult(false);
                }
            }
        });

        privacyConnectivitySubs.add(subscription);
    }

    /**
     * Loads the user's localized information with the cached header, refreshing the token and
     * retrying once on a 401. single() turns an empty or multi-item result into an error.
     */
    private Observable<UserLocalizedInformation> fetchUserLocalizedInfo() {
        return (AuthTokens.getAuthorization()).flatMap(new Func1<String, Observable<UserLocalizedInformation>>() {
            @Override
            public Observable<UserLocalizedInformation> call(String token) {
                return HttpManager.getInstance().getUserLocalizedInfo(token);
            }
        }).onErrorResumeNext(new Func1<Throwable, Observable<? extends UserLocalizedInformation>>() {
            @Override
            public Observable<? extends UserLocalizedInformation> call(Throwable throwable) {
                return HttpManager.getInstance().getStatusCode(throwable) == 401 ?
                        (AuthTokens.refreshAuthorization()).flatMap(new Func1<String, Observable<UserLocalizedInformation>>() {
                            @Override
                            public Observable<UserLocalizedInformation> call(String token) {
                                return HttpManager.getInstance().getUserLocalizedInfo(token);
                            }
                        }) : Observable.error(throwable);
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).single();
    }

    /**
     * The accept callback captures the userId from the first call, so later calls with another
     * userId still post the first one until dispose drops a showing dialog.
     */
    public MessageDialog getPrivacyDialog(final Context context, final String userId) {
        if (this.privacyDialog == null) {
            this.privacyDialog = new MessageDialog(context, buildPrivacyText(context), context.getString(R.string.popup_button_accept), new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(com.afollestad.materialdialogs.MaterialDialog materialDialog) {
                    acceptPrivacyPolicy(context, userId);
                }
            });
        }
        return this.privacyDialog;
    }

    /**
     * Built once and reused. Its OK button reports whatever termsAccepted holds at the moment of
     * the press.
     */
    public MessageDialog getConnectivityDialog(Context context) {
        if (this.connectivityDialog == null) {
            this.connectivityDialog = new MessageDialog(context, R.string.popup_connectivity, R.string.popup_connectivity_contents_splash, R.string.ok, new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog) {
                    if (context instanceof BooleanCallback) {
                        privacyConnectivitySubs.clear();
                        ((BooleanCallback) context).onResult(MonogramApplication.getInstance().termsAccepted);
                    }
                }
            });
        }
        return this.connectivityDialog;
    }

    /**
     * Marks each link phrase by finding it with indexOf and spanning from that index to index plus
     * the phrase length. For example, "Privacy Policy" found at 9 in the content gets span [9,
     * 23). Both phrases must occur in the content string.
     */
    private SpannableString buildPrivacyText(Context context) {
        String content = context.getString(R.string.popup_privacypolicy_context);
        SpannableString textSpannable = new SpannableString(content);

        ClickableSpan privacyPolicyLink = createLinkSpan(Uri.parse("http://www.vendor.example/privacy/privacy_policy_connected.htm"), context);
        ClickableSpan eulaLink = createLinkSpan(Uri.parse("http://www.vendor.example/connected/end-user-license-agreement.htm"), context);

        int ppiStartIndex = content.indexOf(context.getString(R.string.popup_privacypolicy_context_link1));
        // Holds the phrase length, which is added to the start index when the span is set.
        int ppiEndIndex = context.getString(R.string.popup_privacypolicy_context_link1).length();
        int eulaStartIndex = content.indexOf(context.getString(R.string.popup_privacypolicy_context_link2));
        int eulaEndIndex = context.getString(R.string.popup_privacypolicy_context_link2).length();

        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the link.
        textSpannable.setSpan(privacyPolicyLink, ppiStartIndex, ppiStartIndex + ppiEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textSpannable.setSpan(eulaLink, eulaStartIndex, eulaStartIndex + eulaEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return textSpannable;
    }

    /**
     * Builds a span that opens url in a browsable activity on click and draws its text blue and
     * underlined.
     */
    private ClickableSpan createLinkSpan(final Uri url, final Context context) {
        return new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent browserIntent = new Intent();
                browserIntent.setAction(Intent.ACTION_VIEW);
                browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                browserIntent.setData(url);

                context.startActivity(browserIntent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(android.support.v4.content.ContextCompat.getColor(context, R.color.blue));
                ds.setUnderlineText(true);
            }
        };
    }

    /**
     * Clearing the subscriptions first stops pending requests from calling back after disposal.
     */
    public void dispose() {
        privacyConnectivitySubs.clear();

        // A cached dialog that is not showing is left in place and reused by the next getter call.
        if (connectivityDialog != null && connectivityDialog.isShowing()) {
            connectivityDialog.dismiss();
            connectivityDialog = null;
        }

        if (privacyDialog != null && privacyDialog.isShowing()) {
            privacyDialog.dismiss();
            privacyDialog = null;
        }
    }
}
