/*
 * Supplies the authorization header for the requests in this package, through the same
 * AppConfig.authorization and AppConfig.idToken fields that ApplianceApi uses, so a refresh
 * through either class updates both.
 */
package com.ge.monogram.html;

import com.ge.commonframework.AppConfig;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.jsonstructure.oauth.Token;

import rx.Observable;
import rx.functions.Func1;

public class AuthTokens {

    public static Observable<String> getAuthorization() {
        return getCachedAuthorization().flatMap(new Func1<String, Observable<String>>() {
            @Override
            public Observable<String> call(String cached) {
                // An empty cached value is treated as missing and triggers a token request.
                return cached.isEmpty() ? refreshAuthorization() : Observable.just(cached);
            }
        });
    }

    public static Observable<String> getCachedAuthorization() {
        // Reads the field at call time, not at subscription.
        return Observable.just(AppConfig.authorization);
    }

    public static Observable<String> refreshAuthorization() {
        // Both fields are cleared immediately, before the token request is made.
        AppConfig.authorization = "";
        AppConfig.idToken = "";
        return HttpManager.getInstance().requestGeToken().flatMap(new Func1<Token, Observable<String>>() {
            @Override
            public Observable<String> call(Token token) {
                // Stores the header as token type, one space, then access token.
                AppConfig.authorization = token.token_type + " " + token.access_token;
                AppConfig.idToken = token.id_token;
                return Observable.just(AppConfig.authorization);
            }
        });
    }
}
