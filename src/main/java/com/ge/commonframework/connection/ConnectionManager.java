/*
 * A singleton whose init registers one app-wide receiver for connectivity broadcasts. Each
 * broadcast is reduced to up or down through NetworkUtil and passed to update, which drops
 * repeated readings, notifies the listeners and, on the way up, asks XmppManager to reconnect. The
 * nested service ends the XMPP session when the task is removed.
 */
package com.ge.commonframework.connection;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.ge.commonframework.systemUtility.NetworkUtil;
import com.ge.commonframework.xmpp.XmppManager;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the phone's network: tells the listeners when it comes and goes, and logs XMPP in again
 * when it is back (the screens drop XMPP when it goes).
 */
public class ConnectionManager {
    private static ConnectionManager instance;

    private final CopyOnWriteArrayList<ConnectionListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Null until the first broadcast, so the first reading is always reported, whether it is up or
     * down.
     */
    private Boolean connected;
    private boolean started;

    public static synchronized ConnectionManager getInstance() {
        if (instance == null) instance = new ConnectionManager();
        return instance;
    }

    public void init(Context context) {
        // Guards against a second registration; without it each change would reach the listeners
        // twice.
        if (started) return;
        started = true;
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                update(NetworkUtil.getConnectivityStatus(context) != NetworkUtil.NOT_CONNECTED);
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * A listener added twice still gets one callback per change; the copy-on-write list also lets
     * a listener remove itself during the loop in update.
     */
    public void addListener(ConnectionListener listener) { listeners.addIfAbsent(listener); }

    public void removeListener(ConnectionListener listener) { listeners.remove(listener); }

    void update(boolean up) {
        // Drops repeats: down then down again tells no one; up after down passes and notifies.
        if (connected != null && connected == up) return;
        connected = up;
        for (ConnectionListener listener : listeners) {
            if (up) listener.onConnected(new ConnectionEvent());
            else listener.onDisconnected(new ConnectionEvent());
        }
        // Runs after every listener has been told that the network is back.
        if (up) XmppManager.getInstance().reconnect();
    }

    /** Started by the splash screen; when the user swipes the app away, XMPP is logged out. */
    public static class AppCloseObserver extends Service {
        @Override
        public IBinder onBind(Intent intent) { return null; }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) { return START_NOT_STICKY; }

        @Override
        public void onTaskRemoved(Intent rootIntent) {
            XmppManager.getInstance().disconnect();
            stopSelf();
        }
    }
}
