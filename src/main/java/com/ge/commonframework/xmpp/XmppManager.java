package com.ge.commonframework.xmpp;

import android.os.Handler;
import android.os.Looper;

import com.ge.commonframework.appliance.ApplianceStore;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smack.roster.RosterLoadedListener;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.Jid;

import java.net.InetAddress;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The XMPP session of the app with the user's appliances (Smack).
 *
 * The appliances are in the user's roster and send their presence from the resource "wildcat";
 * every appliance jid given to the app is "<mac12>_<user>@<domain>/wildcat", the same text as the
 * jid of the cloud's appliance list. App and appliance talk in chat messages whose body is one
 * line, a method and its arguments:
 *   app to appliance:  "cache"                    ask for every ERD value
 *                      "write 0x5100=0000"        write one ERD (hex value)
 *                      "update acm", "update app" start the offered update of the Wi-Fi module
 *                                                 or of the appliance
 *   appliance to app:  "cache 0x0007=00 0x5100=0000 ..."  every ERD value, the reply to "cache"
 *                      "publish 0x0008=01 ..."    changed values (a write is answered so)
 *                      "update acm=available"     acm: available, doing, done, error;
 *                      "update app=done"          app: available, doing, done, imageError, writingError
 *                      "error 4"                  an XmppError code (3 wrong type, 4 unknown)
 * Values are kept in ApplianceStore before the listeners are told, on the main thread.
 * Without TLS on a loopback address, TLS required elsewhere.
 */
public class XmppManager {
    private static final String RESOURCE = "/wildcat";
    private static final long CACHE_TIMEOUT_MS = 10000;
    private static XmppManager instance;

    private final CopyOnWriteArrayList<XmppListener> listeners = new CopyOnWriteArrayList<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "xmpp");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Handler main = new Handler(Looper.getMainLooper());
    private final HashMap<String, Runnable> cacheTimeouts = new HashMap<>();
    private volatile ArrayList<XmppRosterResponse> rosters = new ArrayList<>();
    private volatile XMPPTCPConnection connection;
    private String jid = "", password, address, domain = "";
    private int port;

    public static synchronized XmppManager getInstance() {
        if (instance == null) instance = new XmppManager();
        return instance;
    }

    public void addListener(XmppListener listener) { listeners.addIfAbsent(listener); }

    public void removeListener(XmppListener listener) { listeners.remove(listener); }

    /** Logs in as jid ("user@domain") at address:port; the roster follows through the listeners. */
    public void connect(String jid, String password, String address, int port) {
        this.jid = jid;
        this.password = password;
        this.address = address;
        this.port = port;
        domain = jid.substring(jid.indexOf('@') + 1).split("/")[0];
        worker.execute(new Runnable() {
            @Override
            public void run() { login(); }
        });
    }

    /** Logs in again with the last credentials when the session is gone (network back). */
    public void reconnect() {
        if (password == null) return;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (!isConnected()) login();
            }
        });
    }

    public void disconnect() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (connection != null) connection.disconnect();
            }
        });
    }

    public boolean isConnected() {
        XMPPTCPConnection c = connection;
        return c != null && c.isConnected() && c.isAuthenticated();
    }

    /** Own jid as given to connect. */
    public String getJID() { return jid; }

    public String getXmppServerAddressWithPrefixAt() { return "@" + domain; }

    public ArrayList<XmppRosterResponse> getRosters() { return new ArrayList<>(rosters); }

    public void setPresence(final String presence) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    connection.sendStanza(connection.getStanzaFactory().buildPresenceStanza()
                            .ofType("available".equals(presence) ? Presence.Type.available : Presence.Type.unavailable).build());
                } catch (Exception e) {
                    dispatchError("", 1, null);
                }
            }
        });
    }

    public void updateRoster() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isConnected()) Roster.getInstanceFor(connection).reloadAndWait();
                    if (isConnected()) dispatchRoster();
                } catch (Exception e) {
                    dispatchError("", 1, null);
                }
            }
        });
    }

    /** Asks the appliance for every value; with no reply in time, onError gets code 0. */
    public void requestCache(final String applianceJid) {
        main.post(new Runnable() {
            @Override
            public void run() {
                stopCacheTimeout(applianceJid);
                Runnable timeout = new Runnable() {
                    @Override
                    public void run() {
                        cacheTimeouts.remove(applianceJid);
                        dispatchError(applianceJid, 0, null);
                    }
                };
                cacheTimeouts.put(applianceJid, timeout);
                main.postDelayed(timeout, CACHE_TIMEOUT_MS);
            }
        });
        send(applianceJid, "cache");
    }

    private void stopCacheTimeout(String applianceJid) {
        Runnable timeout = cacheTimeouts.remove(applianceJid);
        if (timeout != null) main.removeCallbacks(timeout);
    }

    /** Asks every available appliance of the roster. */
    public void requestCacheToAll() {
        for (XmppRosterResponse roster : getRosters())
            if (roster.getPresence().equals("available")) requestCache(roster.getJid());
    }

    /** Writes one ERD of the appliance (ApplianceStore.setValue). */
    public void sendErd(String applianceJid, String erd, String value) { send(applianceJid, "write " + erd + "=" + value); }

    /** Starts the offered update, part "acm" or "app" (UpdateManager). */
    public void requestUpdate(String applianceJid, String part) { send(applianceJid, "update " + part); }

    private void send(final String to, final String body) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    connection.sendStanza(connection.getStanzaFactory().buildMessageStanza()
                            .to(to).ofType(Message.Type.chat).setBody(body).build());
                } catch (Exception e) {
                    // a cache request that was not sent is reported by its timeout
                    if (!body.equals("cache")) dispatchError(to, 1, null);
                }
            }
        });
    }

    private void login() {
        try {
            if (connection != null) connection.disconnect();
            boolean loopback = InetAddress.getByName(address).isLoopbackAddress();
            XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                    .setUsernameAndPassword(jid.substring(0, jid.indexOf('@')), password)
                    .setXmppDomain(domain).setHostAddressByNameOrIp(address).setPort(port)
                    .setSecurityMode(loopback ? ConnectionConfiguration.SecurityMode.disabled
                            : ConnectionConfiguration.SecurityMode.required)
                    .build();
            final XMPPTCPConnection c = new XMPPTCPConnection(config);
            connection = c;
            ReconnectionManager.getInstanceFor(c).enableAutomaticReconnection();
            c.addAsyncStanzaListener(new StanzaListener() {
                @Override
                public void processStanza(Stanza stanza) {
                    receive((Message) stanza);
                }
            }, StanzaTypeFilter.MESSAGE);
            Roster roster = Roster.getInstanceFor(c);
            roster.setSubscriptionMode(Roster.SubscriptionMode.accept_all);
            roster.addRosterLoadedListener(new RosterLoadedListener() {
                @Override
                public void onRosterLoaded(Roster roster) { dispatchRoster(); }

                @Override
                public void onRosterLoadingFailed(Exception exception) {}
            });
            roster.addRosterListener(new RosterListener() {
                @Override
                public void entriesAdded(Collection<Jid> addresses) { dispatchRoster(); }

                @Override
                public void entriesUpdated(Collection<Jid> addresses) { dispatchRoster(); }

                @Override
                public void entriesDeleted(Collection<Jid> addresses) { dispatchRoster(); }

                @Override
                public void presenceChanged(Presence presence) { dispatchRoster(); }
            });
            c.connect().login();
        } catch (Exception e) {
            boolean certificate = false;
            for (Throwable t = e; t != null; t = t.getCause())
                certificate |= t instanceof CertificateException || t instanceof javax.net.ssl.SSLHandshakeException;
            dispatchError(jid, certificate ? 2 : 6, new XmppError.Detail(e instanceof SASLErrorException ? 401 : 0));
        }
    }

    private void dispatchRoster() {
        Roster roster = Roster.getInstanceFor(connection);
        ArrayList<XmppRosterResponse> list = new ArrayList<>();
        for (RosterEntry entry : roster.getEntries()) {
            String applianceJid = entry.getJid() + RESOURCE;
            String presence = roster.getPresence(entry.getJid()).isAvailable() ? "available" : "unavailable";
            ApplianceStore.getInstance().setPresence(applianceJid, presence);
            list.add(new XmppRosterResponse(applianceJid, presence));
        }
        rosters = list;
        final ArrayList<XmppRosterResponse> copy = getRosters();
        main.post(new Runnable() {
            @Override
            public void run() {
                for (XmppListener listener : listeners) listener.onRosterUpdated(copy);
            }
        });
    }

    /** Parses one appliance message (format above), keeps its values, then tells the listeners. */
    private void receive(Message message) {
        if (message.getFrom() == null || message.getBody() == null) return;
        final String from = message.getFrom().asBareJid() + RESOURCE;
        String[] words = message.getBody().trim().split("\\s+");
        final String method = words[0].toLowerCase();
        if (message.getType() == Message.Type.error || method.equals("error")) {
            int code = method.equals("error") && words.length > 1 ? Integer.parseInt(words[1]) : method.equals("cache") ? 0 : 1;
            dispatchError(from, code, null);
            return;
        }
        ApplianceStore store = ApplianceStore.getInstance();
        final ArrayList<XmppDataResponse> responses = new ArrayList<>();
        for (int i = 1; i < words.length; i++) {
            String[] pair = words[i].split("=", 2);
            String value = pair.length > 1 ? pair[1] : "";
            if (method.equals("update") && pair[0].equals("acm")) store.setAcmUpdateStatus(from, value);
            else if (method.equals("update")) store.setAppUpdateStatus(from, value);
            else store.updateValue(from, pair[0], value);
            if (!method.equals("cache")) responses.add(new XmppDataResponse(from, method, pair[0].toLowerCase(), value));
        }
        if (method.equals("cache")) responses.add(new XmppDataResponse(from, method, "", ""));
        main.post(new Runnable() {
            @Override
            public void run() {
                if (method.equals("cache")) stopCacheTimeout(from);
                for (XmppDataResponse response : responses)
                    for (XmppListener listener : listeners) listener.onReceivedData(response);
            }
        });
    }

    private void dispatchError(String applianceJid, int code, XmppError.Detail detail) {
        final XmppError error = new XmppError(applianceJid, code, detail);
        if (!applianceJid.isEmpty()) ApplianceStore.getInstance().setSetting(applianceJid, "error", String.valueOf(code));
        main.post(new Runnable() {
            @Override
            public void run() {
                if (error.getCode() == 0) stopCacheTimeout(error.getJid());
                for (XmppListener listener : listeners) listener.onError(error);
            }
        });
    }
}
