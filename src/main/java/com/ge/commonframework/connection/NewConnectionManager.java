/*
 * A singleton that seeds a subject with the current connection type in init and then pushes each
 * new reading from a connectivity receiver. Subscribers get the latest type at once and then each
 * change, with repeats dropped.
 */
package com.ge.commonframework.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.ge.commonframework.systemUtility.NetworkUtil;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/** The phone's connection type as a stream, for commissioning. */
public class NewConnectionManager {
    private static NewConnectionManager instance;

    /**
     * A BehaviorSubject replays its latest value to each new subscriber, so late subscribers still
     * see the current type.
     */
    private final BehaviorSubject<Integer> types = BehaviorSubject.create();
    private boolean started;

    public static synchronized NewConnectionManager getInstance() {
        if (instance == null) instance = new NewConnectionManager();
        return instance;
    }

    public void init(Context context) {
        if (started) return;
        started = true;
        Context app = context.getApplicationContext();
        // Seeding before registering means a value exists even before any broadcast arrives.
        types.onNext(NetworkUtil.getConnectivityStatus(app));
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast can repeat the seeded type; distinctUntilChanged filters that out
                // for subscribers.
                types.onNext(NetworkUtil.getConnectivityStatus(context));
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The type now and after each change, as NetworkUtil.getConnectivityStatus gives it (0: none). */
    public Observable<Integer> observeConnectionType() { return types.distinctUntilChanged(); }
}
