package com.ge.commonframework.update;

import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.commonframework.xmpp.XmppDataResponse;
import com.ge.commonframework.xmpp.XmppListener;
import com.ge.commonframework.xmpp.XmppManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Software update of one appliance: first its Wi-Fi module (ACM), then the appliance. The appliance
 * offers an update and reports its progress through XMPP "update" messages (see XmppManager); the
 * states are kept in ApplianceStore, where the screens clear them after showing a result. Each
 * state change is told once to the listener.
 */
public class UpdateManager {
    private static UpdateManager instance;

    private UpdateListener listener;
    private String jid = "";
    private String last = "";
    private final Set<String> postponed = new HashSet<>();

    private final XmppListener xmppListener = new XmppListener() {
        @Override
        public void onReceivedData(XmppDataResponse response) {
            // After reset() (the screen that asked is gone) nothing is told until a screen asks again.
            if (!last.isEmpty() && jid.equals(response.getJid()) && "update".equals(response.getMethod())) check();
        }
    };

    public static synchronized UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
            XmppManager.getInstance().addListener(instance.xmppListener);
        }
        return instance;
    }

    public void setListener(UpdateListener listener) { this.listener = listener; }

    public void checkForUpdate(String jid) {
        this.jid = jid;
        check();
    }

    /** A check asked for by the user: the current state is told again, postponed offers too. */
    public void startSoftwareUpdate() {
        reset();
        check();
    }

    /** Forgets what was told and what was postponed. */
    public void reset() {
        last = "";
        postponed.clear();
    }

    public void startAcmUpdate() { start("acm"); }

    public void startApplianceUpdate() { start("app"); }

    /** "Later": the offered step is left for now and the next one is offered. */
    public void postponeUpdate() {
        String offer = offer();
        if (!offer.isEmpty()) postponed.add(offer);
        check();
    }

    public boolean isUpdating() { return "doing".equals(status("acm")) || "doing".equals(status("app")); }

    private void start(String part) {
        if (part.equals("acm")) ApplianceStore.getInstance().setAcmUpdateStatus(jid, "doing");
        else ApplianceStore.getInstance().setAppUpdateStatus(jid, "doing");
        XmppManager.getInstance().requestUpdate(jid, part);
        check();
    }

    private String status(String part) {
        ApplianceStore store = ApplianceStore.getInstance();
        return part.equals("acm") ? store.getAcmUpdateStatus(jid) : store.getAppUpdateStatus(jid);
    }

    private String offer() {
        if ("available".equals(status("acm")) && !postponed.contains("acm")) return "acm";
        if ("available".equals(status("app")) && !postponed.contains("app")) return "app";
        return "";
    }

    private void check() {
        String acm = status("acm"), app = status("app"), offer = offer();
        String state = acm.equals("doing") || acm.equals("done") || acm.equals("error") ? "acm." + acm
                : app.equals("doing") || app.equals("done") || app.endsWith("Error") ? "app." + app
                : offer.isEmpty() ? "none" : offer + ".available";
        if (listener == null || state.equals(last)) return;
        last = state;
        switch (state) {
            case "acm.available": listener.onAcmUpdateAvailable(); break;
            case "app.available": listener.onApplianceUpdateAvailable(); break;
            case "acm.doing": listener.onAcmUpdating(); break;
            case "app.doing": listener.onApplianceUpdating(); break;
            case "acm.done": listener.onAcmUpdateDone(); break;
            case "app.done": listener.onApplianceUpdateDone(); break;
            case "acm.error": listener.onAcmUpdateError(); break;
            case "app.imageError": listener.onImageError(); break;
            case "app.writingError": listener.onWritingError(); break;
            default: listener.onNoUpdate();
        }
    }
}
