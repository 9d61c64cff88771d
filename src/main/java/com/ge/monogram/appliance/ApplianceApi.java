/*
 * Fetches an appliance's model information using an authorization header cached in the shared
 * AppConfig fields, and records appliance model numbers in a JSON array in local storage.
 * getAuthorization reuses the cached header unless it is empty. refreshAuthorization clears
 * AppConfig.authorization and AppConfig.idToken, requests a new token and writes both fields back
 * when it arrives. The model request runs on the io scheduler and delivers to the observer on the
 * Android main thread, with one token refresh and retry when the first attempt fails with status
 * 401.
 */
package com.ge.monogram.appliance;

import com.ge.commonframework.AppConfig;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.jsonstructure.ModelInformation;
import com.ge.commonframework.https.jsonstructure.oauth.Token;
import com.ge.commonframework.systemUtility.DataManager;
import com.ge.monogram.MonogramApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.functions.Func1;

public class ApplianceApi {

    /**
     * Returns the Subscription so the caller can unsubscribe; the observer gets either one
     * ModelInformation result or an error.
     */
    public static Subscription fetchModelInformation(String modelNumber, Observer<? super ModelInformation> observer) {
        return getAuthorization()
                .flatMap(new Func1<String, Observable<ModelInformation>>() {
                    @Override
                    public Observable<ModelInformation> call(String token) {
                        return HttpManager.getInstance().getModelInformation(token, modelNumber);
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends ModelInformation>>() {
                    @Override
                    public Observable<? extends ModelInformation> call(Throwable throwable) {
                        // Only a 401 from the first attempt triggers a refresh and a single retry.
                        // The retry chain is not wrapped again, so any error from it, including
                        // another 401, goes straight to the observer; other status codes are
                        // re-emitted unchanged.
                        return HttpManager.getInstance().getStatusCode(throwable) == 401 ?
                                ApplianceApi.refreshAuthorization().flatMap(new Func1<String, Observable<? extends ModelInformation>>() {
                                    @Override
                                    public Observable<? extends ModelInformation> call(String token) {
                                        return HttpManager.getInstance().getModelInformation(token, modelNumber);
                                    }
                                }) : Observable.error(throwable);
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(observer);
    }

    public static Observable<String> getAuthorization() {
        return getCachedAuthorization().flatMap(new Func1<String, Observable<String>>() {
            @Override
            public Observable<String> call(String cached) {
                // An empty string is the marker for no usable header, for example after
                // refreshAuthorization has cleared it, so only then is a new token requested.
                return cached.isEmpty() ? refreshAuthorization() : Observable.just(cached);
            }
        });
    }

    public static Observable<String> getCachedAuthorization() {
        // The field is read when this method is called, not when the result is subscribed, so a
        // later change to AppConfig.authorization is not seen by an already built chain.
        return Observable.just(AppConfig.authorization);
    }

    public static Observable<String> refreshAuthorization() {
        // Both fields are cleared as soon as this method is called, before the token request runs.
        // While that request is in flight, getAuthorization callers see an empty value and start
        // their own refresh.
        AppConfig.authorization = "";
        AppConfig.idToken = "";
        return HttpManager.getInstance().requestGeToken().flatMap(new Func1<Token, Observable<String>>() {
            @Override
            public Observable<String> call(Token token) {
                // The header is the token type and access token joined by one space, e.g.
                // token_type "Bearer" and access_token "abc" give "Bearer abc".
                AppConfig.authorization = token.token_type + " " + token.access_token;
                AppConfig.idToken = token.id_token;
                return Observable.just(AppConfig.authorization);
            }
        });
    }

    /**
     * Upserts the entry for jid in the stored "applianceData" array. With stored
     * [{"jid":"a","modelNumber":"X"}], calling with ("a","Z") changes that entry's modelNumber to
     * "Z", while ("b","Y") appends {"jid":"b","modelNumber":"Y"}.
     */
    public static void saveApplianceModel(String jid, String model) {
        try {
            //------- Get Appliance Data from local DB to store Appliance Model -------//

            String oldData = DataManager.LoadDataFromLocal(MonogramApplication.getInstance().getApplicationContext(), "applianceData");
            // Create new array object
            JSONArray dataArray = !oldData.equals("") && !oldData.equals("[]") ? new JSONArray(oldData) : new JSONArray();

            // A stored value of "" or "[]" gives a new empty array here, which skips the search
            // below.
            boolean isArrayEmpty = dataArray.length() <= 0;
            boolean isApplianceExist = false;
            // If array is not empty, search if appliance details already exist
            if (!isArrayEmpty) {

                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject object = dataArray.getJSONObject(i);

                    // getString throws when an entry has no "jid" key. Control then jumps to the
                    // catch, and nothing is stored.
                    String localJid = object.getString("jid");
                    // Only the first entry with a matching jid is updated, because the loop breaks
                    // there; the object is changed in place inside dataArray.
                    if (object.length() > 0 && localJid.equals(jid)) {
                        object.put("modelNumber", model);
                        isApplianceExist = true;
                        break;
                    }
                }
            }

            // If appliance details not exist in local DB, add it
            if (!isApplianceExist) {
                JSONObject applianceData = new JSONObject();
                applianceData.put("jid", jid);
                applianceData.put("modelNumber", model);
                // New entries are appended at the end of the array.
                dataArray.put(applianceData);
            }

            // Store to local db
            DataManager.StoreDataToLocal(MonogramApplication.getInstance().getApplicationContext(), "applianceData", dataArray.toString());
        } catch (Exception e) {
        }
    }
}
