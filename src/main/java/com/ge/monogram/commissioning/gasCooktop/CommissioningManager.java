/*
 * Gives a screen one entry point to commissioning by binding to CommissioningService and
 * forwarding start, stop and status calls to it. It also watches connectivity broadcasts and
 * reports whether the phone is joined to an appliance module network. Binding is asynchronous, so
 * the service field stays null until the connection callback runs. The listener is handed to the
 * service only at that moment, so setListener should be called before the connection completes. A
 * later change reaches only the Wi-Fi checks made here.
 */
package com.ge.monogram.commissioning.gasCooktop;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ge.commonframework.systemUtility.DebugLog;
import com.ge.commonframework.systemUtility.WifiUtility;
import com.ge.monogram.html.WifiUtils;

public class CommissioningManager {
    private String applianceName;
    private final Context context;
    private CommissioningListener listener;
    private NetworkStatusReceiver networkReceiver;
    private CommissioningService service;
    private static final Class<?> TAG = CommissioningManager.class;
    private String password = "";
    private String ssid = "";
    private String networkPrefix = "";

    /**
     * The registered flag keeps register and unregister idempotent, since Android throws when
     * unregistering a receiver that is not registered.
     */
    private class NetworkStatusReceiver extends BroadcastReceiver {
        private boolean registered = false;

        public void register(Context context) {
            DebugLog.debug(CommissioningManager.TAG, "[register] > isRegistered? " + this.registered);
            if (!this.registered) {
                IntentFilter filters = new IntentFilter();
                filters.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                filters.addAction("android.net.wifi.STATE_CHANGE");
                context.registerReceiver(this, filters);
                this.registered = true;
            }
        }

        public void unregister(Context context) {
            DebugLog.debug(CommissioningManager.TAG, "[unregister] > isRegistered? " + this.registered);
            if (this.registered) {
                context.unregisterReceiver(this);
                this.registered = false;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.debug(CommissioningManager.TAG, "[onReceive] > taken action: " + intent.getAction());
            // Any connectivity or Wi-Fi state change re-runs the SSID check, so the listener sees
            // each network switch.
            CommissioningManager.this.checkWifiValidation();
        }
    }

    /**
     * BIND_AUTO_CREATE starts the service if it is not running. The receiver is only created here;
     * registerNetworkStatusReceiver must be called before broadcasts are delivered.
     */
    public CommissioningManager(String applianceName, Context context) {
        this.context = context;
        this.applianceName = applianceName;

        Intent intent = new Intent(this.context, CommissioningService.class);
        this.context.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        this.networkReceiver = new NetworkStatusReceiver();
    }

    public void setListener(CommissioningListener listener) {
        this.listener = listener;
    }

    public void refreshWifiState() {
        checkWifiValidation();
    }

    public void onStop() {
    }

    /**
     * The listener is cleared first so that no Wi-Fi callback reaches a screen that is going away.
     */
    public void unbindService() {
        this.listener = null;
        this.networkReceiver.unregister(this.context);
        this.context.unbindService(this.serviceConnection);
    }

    public void registerNetworkStatusReceiver() {
        DebugLog.debug(TAG, "[registerNetworkStatusReceiver] > ");
        // Unregistering first turns this into a fresh registration even when the receiver is
        // already registered, instead of a no-op.
        this.networkReceiver.unregister(this.context);
        this.networkReceiver.register(this.context);
    }

    public void setPassword(String password) {
        DebugLog.debug(TAG, "[setPassword] > password: ***");
        this.password = password;
    }

    public void startCommissioning(boolean checkVersion) {
        DebugLog.debug(TAG, "[startCommissioning] > password: ***, ssid: " + this.ssid);
        // Requires the service connection to have completed, because the service is used here
        // without a null check. The password comes from the last setPassword call and defaults to
        // "".
        this.service.startCommissioning(this.password, checkVersion);
    }

    public void stopCommissioning() {
        DebugLog.debug(TAG, "[stopCommissioning] > ");
        if (this.service != null) {
            this.service.stopCommissioning();
        }
    }

    public boolean isCommissioning() {
        // Reports false until the service is connected.
        return this.service != null ? this.service.isCommissioning() : false;
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only because the service returns its in-process LocalBinder from
            // onBind.
            CommissioningService.LocalBinder binder = (CommissioningService.LocalBinder) service;
            CommissioningManager.this.service = binder.getService();
            CommissioningManager.this.service.setListener(CommissioningManager.this.listener);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    // Reports the current SSID and whether it belongs to an appliance module.
    private void checkWifiValidation() {
        // With Wi-Fi off, this reports an empty SSID as invalid and asks for Wi-Fi to be enabled.
        // The resulting broadcast re-runs the check once the receiver is registered. For example,
        // "GE_OVEN_12" is valid and "HomeNet" is not.
        boolean isValid = false;
        DebugLog.debug(TAG, "[checkWifiValidation] >");
        String ssid = "";
        if (WifiUtility.isWifiEnabled(this.context)) {
            ssid = WifiUtils.getSsid(this.context);
            isValid = ssid.startsWith("GE_MODULE_") || ssid.startsWith("GE_OVEN_");
        } else {
            WifiUtility.enableWifi(this.context);
        }
        DebugLog.debug(TAG, "[checkWifiValidation] + ssid: " + ssid + ", isValid? " + isValid);
        if (this.listener != null) {
            this.listener.onWifiValidated(ssid, isValid);
        }
    }
}
