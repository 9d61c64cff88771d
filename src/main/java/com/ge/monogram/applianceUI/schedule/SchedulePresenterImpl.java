/*
 * Loads, posts and deletes an appliance's schedules over HTTP for an attached ScheduleView. Every
 * request gets a token from ApplianceApi.getAuthorization and then calls HttpManager. On a 401
 * response it refreshes the token and repeats the request once, and any other error goes straight
 * to the observer. Work runs on the io scheduler and results arrive on the Android main thread,
 * where each callback checks that a view is still attached. setApplianceId must run first, because
 * applianceId and userId fill every request.
 */
package com.ge.monogram.applianceUI.schedule;

import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.jsonstructure.schedule.ScheduleItemData;
import com.ge.commonframework.https.jsonstructure.schedule.ScheduleListData;
import com.ge.commonframework.https.jsonstructure.schedule.SchedulePostBodyData;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.monogram.appliance.ApplianceApi;

import java.net.HttpURLConnection;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observer;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SchedulePresenterImpl implements ScheduleContract.SchedulePresenter {

    /**
     * Collects subscriptions; in this class only loadSchedules adds one.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Null while detached; every result callback checks it, so results that arrive after
     * detachView are dropped.
     */
    private ScheduleContract.ScheduleView view;

    /**
     * Both start empty and are set by setApplianceId.
     */
    private String applianceId = "";
    private String userId = "";


    /**
     * Sets the applianceId and userId for http service calls
     *
     * @param applianceId The unique applianceId
     */
    @Override
    public void setApplianceId(String applianceId) {
        // applianceId must have at least 12 characters or substring throws; only the first 12 are
        // kept, in upper case, so "abc123def456xyz" becomes "ABC123DEF456".
        this.applianceId = applianceId.substring(0, 12).toUpperCase();
        String jid = XmppManager.getInstance().getJID();
        // The user id is the part of the XMPP JID between the first underscore and the first at
        // sign, so "dev_user7@host" gives "user7". With no underscore, start is -1 and the id
        // begins at index 0. If the at sign is missing or comes before the underscore, the id runs
        // to the end of the JID.
        int start = jid.indexOf("_");
        int stop = jid.indexOf("@");
        if (start >= stop) stop = jid.length();
        this.userId = jid.substring(start + 1, stop);
    }


    @Override
    public void attachView(ScheduleContract.ScheduleView view) {

        this.view = view;
    }

    @Override
    public void detachView() {

        this.view = null;

    }

    @Override
    public void loadSchedules() {

        Subscription subscription = ApplianceApi.getAuthorization()
                .flatMap(new Func1<String, Observable<ScheduleListData>>() {
                    @Override
                    public Observable<ScheduleListData> call(String token) {
                        return requestSchedules(token);
                    }

                    public Observable<ScheduleListData> requestSchedules(String token) {

                        // applianceId here is the 12-character upper-case form set by
                        // setApplianceId.
                        return HttpManager.getInstance().getSchedules(token, applianceId);
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<ScheduleListData>>() {
                    @Override
                    public Observable<ScheduleListData> call(Throwable throwable) {
                        return retryOnUnauthorized(throwable);
                    }

                    // Only a 401 triggers one token refresh and retry. Any other status, or an
                    // error from the retry itself, reaches onError, because the retry chain has no
                    // handler of its own. Since this handler follows the flatMap, it also sees
                    // errors from getAuthorization.
                    public Observable<ScheduleListData> retryOnUnauthorized(Throwable throwable) {

                        int statusCode = HttpManager.getInstance().getStatusCode(throwable);
                        if (statusCode != HttpURLConnection.HTTP_UNAUTHORIZED) {
                            return Observable.error(throwable);
                        }

                        //If the user is not authorized refresh an authorization token and retry the GET
                        return ApplianceApi.refreshAuthorization()
                                .flatMap(new Func1<String, Observable<ScheduleListData>>() {
                                    @Override
                                    public Observable<ScheduleListData> call(String token) {
                                        return requestSchedules(token);
                                    }

                                    public Observable<ScheduleListData> requestSchedules(String token) {

                                        return HttpManager.getInstance().getSchedules(token, applianceId);
                                    }
                                });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ScheduleListData>() {
                    @Override
                    public void onCompleted() {
                    }

                    // Load failures, including a failed retry, reach the view as null data.
                    @Override
                    public void onError(Throwable error) {
                        if (view != null) view.onSchedulesLoaded(null);
                    }

                    @Override
                    public void onNext(ScheduleListData response) {
                        handleSchedules(response);
                    }

                    public void handleSchedules(ScheduleListData response) {
                        // When no view is attached the result is dropped, and nothing keeps it for
                        // a later attachView.
                        if (view != null) {
                            view.onSchedulesLoaded(response);
                        }
                    }
                });

        subscriptions.add(subscription);
    }


    @Override
    public boolean hasActiveSchedule(ScheduleListData scheduleData) {
        // Returns true as soon as any item is active; null data or no active item gives false.
        if (scheduleData != null) {
            for (ScheduleItemData item : scheduleData.items) {
                if (item.active) return true;
            }
        }
        return false;
    }

    @Override
    public void updateSchedules(ScheduleItemData onSchedule, ScheduleItemData offSchedule) {

        // Both bodies share the same userId and applianceId, and only the schedule item differs.
        SchedulePostBodyData bodyOn = new SchedulePostBodyData(userId, applianceId, onSchedule);
        SchedulePostBodyData bodyOff = new SchedulePostBodyData(userId, applianceId, offSchedule);
        // The two posts run as independent requests, so the view gets two onSchedulePosted calls
        // in whatever order the requests finish.
        postSchedule(bodyOn);
        postSchedule(bodyOff);

    }

    @Override
    public void removeSchedules() {
        // Deletes the two schedules by fixed names, each with its own request and its own
        // onScheduleRemoved callback.
        removeSchedule("NTSM-Schedule-1-ON", true);
        removeSchedule("NTSM-Schedule-1-OFF", false);

    }

    /**
     * body is final so the anonymous classes can read it, both for the request and for the name
     * passed to the callbacks.
     */
    private void postSchedule(final SchedulePostBodyData body) {
        ApplianceApi.getAuthorization()
                .flatMap(new Func1<String, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(String token) {
                        return requestPost(token);
                    }

                    public Observable<Void> requestPost(String token) {

                        // postSchedules receives the full body, which carries userId, applianceId
                        // and the schedule item.
                        return HttpManager.getInstance().postSchedules(token, applianceId, body);
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(Throwable throwable) {
                        return retryOnUnauthorized(throwable);
                    }

                    // Follows the same single-retry rule as loadSchedules: only a 401 refreshes
                    // the token and posts body again.
                    public Observable<Void> retryOnUnauthorized(Throwable throwable) {

                        int statusCode = HttpManager.getInstance().getStatusCode(throwable);
                        if (statusCode != HttpURLConnection.HTTP_UNAUTHORIZED) {
                            return Observable.error(throwable);
                        }

                        //If the user is not authorized refresh an authorization token and retry the request
                        return ApplianceApi.refreshAuthorization()
                                .flatMap(new Func1<String, Observable<Void>>() {
                                    @Override
                                    public Observable<Void> call(String token) {
                                        return requestPost(token);
                                    }

                                    public Observable<Void> requestPost(String token) {

                                        return HttpManager.getInstance().postSchedules(token, applianceId, body);
                                    }
                                });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Void>() {
                    @Override
                    public void onCompleted() {
                        // Success is reported on completion, since the Void stream carries no item
                        // worth reporting.
                        if (view != null) view.onSchedulePosted(true, body.name);
                    }

                    @Override
                    public void onError(Throwable error) {
                        if (view != null) view.onSchedulePosted(false, body.name);
                    }

                    @Override
                    public void onNext(Void response) {
                        handleVoid(response);
                    }

                    // Ignores items, so only completion or error produces a callback.
                    public void handleVoid(Void response) {

                    }
                });
    }

    private void removeSchedule(final String scheduleName, final boolean on) {

        ApplianceApi.getAuthorization()
                .flatMap(new Func1<String, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(String token) {
                        return requestDelete(token);
                    }

                    public Observable<Void> requestDelete(String token) {

                        // scheduleName identifies which of the appliance's schedules to delete.
                        return HttpManager.getInstance().deleteSchedule(token, applianceId, scheduleName);
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(Throwable throwable) {
                        return retryOnUnauthorized(throwable);
                    }

                    public Observable<Void> retryOnUnauthorized(Throwable throwable) {

                        int statusCode = HttpManager.getInstance().getStatusCode(throwable);
                        if (statusCode != HttpURLConnection.HTTP_UNAUTHORIZED) {
                            // Errors other than 401 are passed on unchanged, so onError reports
                            // the delete as failed with no retry.
                            return Observable.error(throwable);
                        }

                        //If the user is not authorized refresh an authorization token and retry the request
                        return ApplianceApi.refreshAuthorization()
                                .flatMap(new Func1<String, Observable<Void>>() {
                                    @Override
                                    public Observable<Void> call(String token) {
                                        return requestDelete(token);
                                    }

                                    public Observable<Void> requestDelete(String token) {

                                        return HttpManager.getInstance().deleteSchedule(token, applianceId, scheduleName);
                                    }
                                });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Void>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable error) {
                        // Failure reports the schedule name, so the view can tell which of the two
                        // deletes failed.
                        if (view != null) view.onScheduleRemoved(false, scheduleName);
                    }

                    @Override
                    public void onNext(Void response) {
                        handleVoid(response);
                    }

                    public void handleVoid(Void response) {
                        // Success is reported from onNext, once for each item the delete stream
                        // emits, rather than from onCompleted as postSchedule does.
                        if (view != null) view.onScheduleRemoved(true, scheduleName);
                    }
                });
    }

    /**
     * Checks only the item named "NTSM-Schedule-1-ON" and returns its active flag; null data or no
     * such item gives false. The literal sits on the left of equals, so an item with a null name
     * is simply skipped.
     */
    @Override
    public boolean isScheduleOneOn(ScheduleListData scheduleData) {
        if (scheduleData != null) {
            for (ScheduleItemData item : scheduleData.items) {
                if ("NTSM-Schedule-1-ON".equals(item.name)) {
                    return item.active;
                }
            }
        }
        return false;
    }
}
