/*
 * Runs sign-in. The button opens the account's web page, and onResume picks up the code that page
 * leaves and starts one RxJava chain on an io thread: tokens, mdt, push token, XMPP credential,
 * authorization, appliance list. Each flatMap step feeds the next and stores its piece in
 * AppConfig or local storage. Results return on the main thread, where the wait dialog closes and
 * the user is sent to commissioning, the splash screen, the certificate screen or an error dialog.
 * The subscription is kept so that onDestroy can stop the chain.
 */
package com.ge.monogram;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.commonframework.AppConfig;
import com.ge.commonframework.dataModel.XMPPCredential;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.jsonstructure.ApplianceList;
import com.ge.commonframework.https.jsonstructure.PushTokenResponse;
import com.ge.commonframework.https.jsonstructure.oauth.MDTFormat;
import com.ge.commonframework.https.jsonstructure.oauth.Token;
import com.ge.commonframework.systemUtility.DataManager;
import com.ge.monogram.account.ExternalSignInActivity;
import com.ge.monogram.appliance.ApplianceApi;
import com.ge.monogram.commissioning.CommissioningSelectApplianceActivity;
import com.ge.monogram.viewUtility.MessageDialog;
import com.ge.monogram.viewUtility.ProgressDialog2;

import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Sign-in entry. The account's web page (ExternalSignInActivity) leaves its authorization code in
 * refreshToken; on return the code is exchanged for the tokens, the mobile device token ("mdt"),
 * the push registration and the XMPP credential. A user without appliances goes on to add one;
 * otherwise the splash screen loads the account as on every start.
 */
public class WelcomeActivity extends AppCompatActivity {
    /** Authorization code written by ExternalSignInActivity; empty when there is none. */
    public static String refreshToken = "";

    /**
     * Created again by each signIn; both result callbacks dismiss it.
     */
    private ProgressDialog2 waitDialog;
    /**
     * Holds the latest chain only, so that onDestroy can unsubscribe it while requests are still
     * running.
     */
    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        findViewById(R.id.buttonSignIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WelcomeActivity.this, ExternalSignInActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!refreshToken.isEmpty()) {
            // The static is cleared before signing in, so a later onResume, for example after the
            // error dialog, does not send the same code a second time.
            String code = refreshToken;
            refreshToken = "";
            signIn(code);
        }
    }

    @Override
    protected void onDestroy() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    /** Back leaves the app rather than returning to the splash screen. */
    @Override
    public void onBackPressed() {
        finishAffinity();
    }

    private void signIn(String code) {
        final HttpManager http = HttpManager.getInstance();
        waitDialog = new ProgressDialog2(this, getString(R.string.popup_please_wait), getString(R.string.please_wait_content));
        waitDialog.show();
        // The code is first exchanged for a token, and that token's refresh_token then buys the
        // access token.
        subscription = http.requestRefreshToken(code).flatMap(new Func1<Token, Observable<Token>>() {
            @Override
            public Observable<Token> call(Token token) {
                return http.requestAccessToken(token.refresh_token);
            }
        }).flatMap(new Func1<Token, Observable<MDTFormat>>() {
            @Override
            public Observable<MDTFormat> call(Token token) {
                // The access token is kept in AppConfig for the later requests; authorization is
                // cleared here, and a new one is fetched further down the chain with
                // ApplianceApi.getAuthorization.
                AppConfig.accessToken = token.access_token;
                AppConfig.authorization = "";
                return http.requestMobileDeviceToken(token.access_token);
            }
        }).flatMap(new Func1<MDTFormat, Observable<PushTokenResponse>>() {
            @Override
            public Observable<PushTokenResponse> call(MDTFormat mdt) {
                // The mdt is kept both in memory and under the key "mdt" in local storage.
                AppConfig.mobileDeviceToken = mdt.mdt;
                DataManager.StoreDataToLocal(WelcomeActivity.this, "mdt", mdt.mdt);
                // Signing in does not depend on the push registration being accepted.
                String pushToken = DataManager.LoadDataFromLocal(WelcomeActivity.this, "pushToken");
                // A failed post becomes a single null item, so the next step still runs; that step
                // never reads the response.
                return http.postPushToken(pushToken).onErrorResumeNext(Observable.<PushTokenResponse>just(null));
            }
        }).flatMap(new Func1<PushTokenResponse, Observable<XMPPCredential>>() {
            @Override
            public Observable<XMPPCredential> call(PushTokenResponse response) {
                return http.getXmppCredential();
            }
        }).flatMap(new Func1<XMPPCredential, Observable<String>>() {
            @Override
            public Observable<String> call(XMPPCredential credential) {
                try {
                    // The credential is saved as one JSON string under "xmppCredential"; a
                    // JSONException ends the chain through onError instead of going on without it.
                    JSONObject json = new JSONObject().put("jid", credential.jid).put("jidPassword", credential.jidPassword)
                            .put("xmppAddress", credential.xmppAddress).put("xmppPort", credential.xmppPort);
                    DataManager.StoreDataToLocal(WelcomeActivity.this, "xmppCredential", json.toString());
                } catch (org.json.JSONException e) {
                    return Observable.error(e);
                }
                return ApplianceApi.getAuthorization();
            }
        }).flatMap(new Func1<String, Observable<ApplianceList>>() {
            @Override
            public Observable<ApplianceList> call(String authorization) {
                return http.getApplianceList(authorization);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ApplianceList>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                waitDialog.dismiss();
                // A status code of 1000 from HttpManager leads to InvalidCertificateActivity; any
                // other failure shows a generic dialog and leaves the user on this screen to try
                // again.
                if (http.getStatusCode(e) == 1000) {
                    startActivity(new Intent(WelcomeActivity.this, InvalidCertificateActivity.class));
                } else {
                    new MessageDialog(WelcomeActivity.this, R.string.popup_oops, R.string.popup_error_somethingwentwrong,
                            R.string.popup_button_OK, null).show();
                }
            }

            @Override
            public void onNext(ApplianceList list) {
                waitDialog.dismiss();
                Intent intent;
                // An empty appliance list sends the user to add an appliance, with an extra saying
                // the user comes from this screen.
                if (list.getItems().isEmpty()) {
                    intent = new Intent(WelcomeActivity.this, CommissioningSelectApplianceActivity.class);
                    intent.putExtra("FromWelcomeActivity", true);
                } else {
                    intent = new Intent(WelcomeActivity.this, SplashActivity.class);
                }
                // NEW_TASK together with CLEAR_TASK removes this activity and everything below it,
                // so back cannot return to sign-in.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every context of this screen uses the saved language, which LocaleHelper takes from the
        // device's default locale.
        super.attachBaseContext(LocaleHelper.wrapWithSavedLocale(newBase));
    }
}
