/*
 * Keeps one shared in-memory copy of the user's appliances and the server's time zone list,
 * refilled by refresh. Each refresh gets an auth token and fetches both lists in parallel. On a
 * 401 it retries once with a refreshed token, and it delivers on the main thread, where the three
 * lists are replaced and the waiting callbacks told. Callbacks queued by addCallback are taken off
 * the queue when a refresh starts, so each hears one outcome. The getters read whatever the last
 * successful load left.
 */
package com.ge.monogram.applianceUI;

import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.jsonstructure.ApplianceItem;
import com.ge.commonframework.https.jsonstructure.ApplianceList;
import com.ge.commonframework.https.jsonstructure.schedule.TimeZoneItemData;
import com.ge.commonframework.https.jsonstructure.schedule.TimeZoneListData;
import com.ge.monogram.appliance.ApplianceApi;
import com.ge.monogram.timezone.TimeZoneInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The user's appliances and the server's time zones, loaded together. A callback given with
 * addCallback hears once, when the load it waits for ends; the one given with setCallback stays
 * until release and hears status 1000 (invalid certificate).
 */
public class ApplianceManager {
    /**
     * Created lazily by the synchronized getInstance, so every caller shares the lists below.
     */
    private static ApplianceManager instance;

    private ApplianceCallback statusCallback;
    private final List<ApplianceCallback> callbacks = new ArrayList<>();
    private final List<ApplianceItem> appliances = new ArrayList<>();
    /**
     * zoneItems and timezones are refilled together in onNext, so index i in one matches index i
     * in the other; getTimezones and getSelectedTimezoneIndex rely on that.
     */
    private final List<TimeZoneItemData> zoneItems = new ArrayList<>();
    private final List<TimeZoneInfo> timezones = new ArrayList<>();

    public abstract static class ApplianceCallback {
        public void onStatusChanged(int status) {
        }

        public void onMessageReceived(String message) {
        }

        public void onSuccess(String jid) {
        }

        public void onError(int code) {
        }
    }

    public static synchronized ApplianceManager getInstance() {
        if (instance == null) {
            instance = new ApplianceManager();
        }
        return instance;
    }

    /**
     * Each call starts its own refresh, so setting a callback also reloads both lists.
     */
    public void setCallback(ApplianceCallback callback) {
        statusCallback = callback;
        refresh();
    }

    /**
     * The refresh started here takes the queue and empties it, so a callback added while an
     * earlier load runs is served by this new load instead.
     */
    public void addCallback(ApplianceCallback callback) {
        callbacks.add(callback);
        refresh();
    }

    /**
     * Only forgets listeners: a load already running still updates the lists and still notifies
     * the callbacks it took when it started.
     */
    public void release() {
        statusCallback = null;
        callbacks.clear();
    }

    public List<ApplianceItem> getAppliances() {
        // Returns the live list, not a copy; a later successful refresh clears and refills it in
        // place on the main thread.
        return appliances;
    }

    /** Time zones as "label\nzoneId", e.g. "GMT-05:00 Eastern\nAmerica/New_York". */
    public String[] getTimezones() {
        String[] result = new String[timezones.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = zoneItems.get(i).name + "\n" + zoneItems.get(i).timezone;
        }
        return result;
    }

    /** The phone's own zone if listed, else the first with the phone's GMT offset, else 0. */
    public int getSelectedTimezoneIndex() {
        TimeZone phone = TimeZone.getDefault();
        // Whole hours from the raw offset, without daylight saving; integer division truncates, so
        // +5:30 (19800000 ms) gives 5 and -3:30 gives -3.
        int offset = phone.getRawOffset() / 3600000;
        int selection = -1;
        // Walking from the end means the last offset match kept is the lowest index with that
        // offset, while an exact zone ID match returns at once.
        for (int i = timezones.size() - 1; i >= 0; i--) {
            if (phone.getID().equals(timezones.get(i).zoneId)) {
                return i;
            }
            if (timezones.get(i).gmtOffset == offset) {
                selection = i;
            }
        }
        // -1, when nothing matched or the list is empty, becomes 0.
        return Math.max(selection, 0);
    }

    /** Loads both lists again, with the usual single token refresh on 401. */
    public void refresh() {
        // Snapshot then clear, so callbacks added during this load are not notified by it and each
        // waiting callback hears exactly one result.
        final List<ApplianceCallback> waiting = new ArrayList<>(callbacks);
        callbacks.clear();
        ApplianceApi.getAuthorization().flatMap(new Func1<String, Observable<Object[]>>() {
            @Override
            public Observable<Object[]> call(String token) {
                return load(token);
            }
        }).onErrorResumeNext(new Func1<Throwable, Observable<Object[]>>() {
            @Override
            public Observable<Object[]> call(Throwable throwable) {
                if (HttpManager.getInstance().getStatusCode(throwable) != 401) {
                    return Observable.error(throwable);
                }
                return ApplianceApi.refreshAuthorization().flatMap(new Func1<String, Observable<Object[]>>() {
                    @Override
                    public Observable<Object[]> call(String token) {
                        return load(token);
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object[]>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                int code = HttpManager.getInstance().getStatusCode(e);
                // Status 1000 goes to the standing callback as well as to every waiting one.
                if (code == 1000 && statusCallback != null) {
                    statusCallback.onStatusChanged(code);
                }
                for (ApplianceCallback callback : waiting) {
                    callback.onError(code);
                }
            }

            @Override
            public void onNext(Object[] result) {
                // The lists are cleared only here, after a full success, so a failed load leaves
                // the previous data in place.
                appliances.clear();
                appliances.addAll(((ApplianceList) result[0]).getItems());
                zoneItems.clear();
                zoneItems.addAll(((TimeZoneListData) result[1]).items);
                timezones.clear();
                for (TimeZoneItemData item : zoneItems) {
                    timezones.add(new TimeZoneInfo(item));
                }
                for (ApplianceCallback callback : waiting) {
                    // A list load has no single JID, so null is passed.
                    callback.onSuccess(null);
                }
            }
        });
    }

    private Observable<Object[]> load(String token) {
        // zip emits once both requests succeed and fails if either fails; the array order,
        // appliance list first and time zones second, is what onNext's casts expect.
        return Observable.zip(HttpManager.getInstance().getApplianceList(token), HttpManager.getInstance().getTimeZone(token),
                new rx.functions.Func2<ApplianceList, TimeZoneListData, Object[]>() {
                    @Override
                    public Object[] call(ApplianceList list, TimeZoneListData zones) {
                        return new Object[]{list, zones};
                    }
                });
    }
}
