/*
 * Signs the user out from one button. The authorization is fetched and the logout request sent on
 * an IO thread, and the outcome is handled on the main thread, where clearSession wipes the local
 * session and restarts the app at the welcome screen; only the push token survives the wipe.
 */
package com.ge.monogram.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ge.commonframework.AppConfig;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.monogram.LocaleHelper;
import com.ge.monogram.R;
import com.ge.monogram.WelcomeActivity;
import com.ge.monogram.appliance.ApplianceApi;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * App settings: signing out. The server is told first; whatever it answers, the stored session
 * is cleared and the welcome screen opens in a new task.
 */
public class SettingsMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_main);
        findViewById(R.id.buttonSignOut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signOut();
            }
        });
    }

    private void signOut() {
        // The flatMap starts the logout only once the authorization string is known. subscribeOn
        // moves both steps onto Schedulers.io, and observeOn brings the callbacks back to the main
        // thread for the activity work in clearSession.
        ApplianceApi.getAuthorization().flatMap(new Func1<String, Observable<Void>>() {
            @Override
            public Observable<Void> call(String authorization) {
                return HttpManager.getInstance().logout(authorization);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Void>() {
            @Override
            public void onCompleted() {
                clearSession();
            }

            // An error ends the same way as success, so a failed or unreachable logout still
            // clears the local session.
            @Override
            public void onError(Throwable e) {
                clearSession();
            }

            @Override
            public void onNext(Void aVoid) {
            }
        });
    }

    private void clearSession() {
        XmppManager.getInstance().disconnect();
        // The push token belongs to the phone, not the account: the next sign-in posts it again.
        String pushToken = getSharedPreferences("save", MODE_PRIVATE).getString("pushToken", "");
        // commit writes synchronously, so the cleared preferences are stored before the welcome
        // screen starts; when no token was stored, the empty default is written back.
        getSharedPreferences("save", MODE_PRIVATE).edit().clear().putString("pushToken", pushToken).commit();
        AppConfig.mobileDeviceToken = "";
        AppConfig.accessToken = "";
        AppConfig.authorization = "";
        AppConfig.idToken = "";
        Intent intent = new Intent(this, WelcomeActivity.class);
        // NEW_TASK together with CLEAR_TASK drops the old task's activities, so Back cannot return
        // to a signed-in screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapWithSavedLocale(newBase));
    }
}
