package com.ge.commonframework.appliance;

import android.content.Context;

import com.ge.commonframework.https.jsonstructure.ApplianceItem;
import com.ge.commonframework.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The appliances of the account and, per appliance jid, its presence, its settings and a map of
 * ERD key ("0x0007") to hex value ("01"). Values arrive over XMPP (XmppManager writes a cache
 * reply or a publish here before it tells its listeners). Reads give "" when nothing is stored.
 * setValue sends the write to the appliance, and the new value comes back with its publish.
 */
public class ApplianceStore {
    public static String virtualApplianceId = "";
    public static String virtualApplianceSerial = "";
    public static String virtualApplianceType = "";

    private static ApplianceStore instance;

    private final ArrayList<ApplianceInfo> appliances = new ArrayList<>();
    private final HashMap<String, HashMap<String, String>> values = new HashMap<>();
    private final HashMap<String, HashMap<String, String>> settings = new HashMap<>();
    private final HashMap<String, String> presences = new HashMap<>();
    private String[] supportedCodes = new String[0];
    private Context context;

    public static synchronized ApplianceStore getInstance() {
        if (instance == null) instance = new ApplianceStore();
        return instance;
    }

    public void init(Context context) { this.context = context.getApplicationContext(); }

    public Context getContext() { return context; }

    public void setSupportedCodes(String[] codes) { supportedCodes = codes; }

    public boolean isSupportedType(String typeCode) { return Arrays.asList(supportedCodes).contains(typeCode); }

    /** Asks every appliance for its values again. */
    public void refresh() {
        if (XmppManager.getInstance().isConnected()) XmppManager.getInstance().requestCacheToAll();
    }

    // ---- the appliance list

    public synchronized ArrayList<ApplianceInfo> getAppliances() { return new ArrayList<>(appliances); }

    public Collection<ApplianceInfo> getAllAppliances() { return getAppliances(); }

    /** A copy, so callers may remove appliances while they go through it. */
    public synchronized Set<String> getJids() {
        Set<String> jids = new LinkedHashSet<>();
        for (ApplianceInfo info : appliances) jids.add(info.getJid());
        return jids;
    }

    public synchronized int getApplianceCount() { return appliances.size(); }

    public synchronized String getJid(int index) { return appliances.get(index).getJid(); }

    public synchronized String getName(int index) { return appliances.get(index).getName(); }

    public synchronized String getModelNumber(int index) { return appliances.get(index).getModelNumber(); }

    public String getPresenceAt(int index) { return getPresence(getJid(index)); }

    /** Builds the record of a server list item without storing it. */
    public ApplianceInfo createApplianceInfo(ApplianceItem item) {
        ApplianceInfo info = new ApplianceInfo();
        info.setId(text(item.getJid()));
        info.setJid(text(item.getJid()));
        info.setType(text(item.getType()));
        info.setNickname(text(item.getNickname()), true);
        info.setModelNumber(text(item.getModelNumber()));
        info.setSerialNumber(text(item.getSerialNumber()), true);
        info.setMacAddress(text(item.getMacAddress()));
        return info;
    }

    /** Builds the record of a server list item and stores it. */
    public ApplianceInfo addAppliance(ApplianceItem item) {
        ApplianceInfo info = createApplianceInfo(item);
        addAppliance(info);
        return info;
    }

    public synchronized void addAppliance(ApplianceInfo info) {
        appliances.remove(find(info.getJid()));
        appliances.add(info);
    }

    /** Replaces the list. */
    public synchronized void setAppliances(ArrayList<ApplianceInfo> list) {
        appliances.clear();
        appliances.addAll(list);
    }

    public synchronized void removeAppliance(String jid) {
        appliances.remove(find(jid));
        values.remove(jid);
        settings.remove(jid);
        presences.remove(jid);
    }

    /** Stores the demo appliance that needs no cloud; its id, serial and model are kept above. */
    public void addVirtualAppliance(boolean available, String jid, String typeCode, String model, String serial) {
        virtualApplianceId = jid;
        virtualApplianceSerial = serial;
        virtualApplianceType = model;
        ApplianceInfo info = new ApplianceInfo();
        info.setId(jid);
        info.setJid(jid);
        info.setType(typeCode);
        info.setModelNumber(model);
        info.setSerialNumber(serial, true);
        info.setDisplayName("virtual device");
        addAppliance(info);
        setPresence(jid, available ? "available" : "unknown");
    }

    // ---- per appliance record

    private synchronized ApplianceInfo find(String jid) {
        for (ApplianceInfo info : appliances) if (info.getJid().equals(jid)) return info;
        return null;
    }

    private ApplianceInfo record(String jid) {
        ApplianceInfo info = find(jid);
        return info != null ? info : new ApplianceInfo();
    }

    public String getModelNumber(String jid) { return record(jid).getModelNumber(); }

    public String getSerialNumber(String jid) { return record(jid).getSerialNumber(); }

    public String getApplianceTypeCode(String jid) { return record(jid).getType(); }

    public String getNickname(String jid) { return text(record(jid).getNickname()); }

    public void setNickname(String jid, String nickname) { record(jid).setNickname(nickname, true); }

    /** Makes the shown name the nickname, for an appliance that has none. */
    public void setDefaultName(String jid) { record(jid).setNickname(record(jid).getName(), true); }

    /** The name shown on the appliance's dashboard card. */
    public String getStatus(String jid) { return text(record(jid).getName()); }

    // ---- presence

    public synchronized String getPresence(String jid) {
        String presence = presences.get(jid);
        return presence != null ? presence : "unknown";
    }

    public synchronized void setPresence(String jid, String presence) { presences.put(jid, presence); }

    public String getConnectionStatus(String jid) { return getPresence(jid); }

    public boolean isAvailable(String jid) { return "available".equals(getPresence(jid)); }

    // ---- ERD values

    public synchronized String getValue(String jid, String erd) {
        HashMap<String, String> map = values.get(jid);
        String key = erd.toLowerCase();
        return map != null && map.get(key) != null ? map.get(key) : "";
    }

    /** Sends a write to the appliance; nothing is sent while it is not available. */
    public void setValue(String jid, String erd, String value) {
        if (isAvailable(jid)) XmppManager.getInstance().sendErd(jid, erd, value);
    }

    /** Keeps a value the appliance reported (called by XmppManager). */
    public synchronized void updateValue(String jid, String erd, String value) {
        if (!values.containsKey(jid)) values.put(jid, new HashMap<String, String>());
        values.get(jid).put(erd.toLowerCase(), value);
    }

    /** "" while no value of the appliance is stored. */
    public synchronized String getCache(String jid) {
        HashMap<String, String> map = values.get(jid);
        return map == null || map.isEmpty() ? "" : map.toString();
    }

    public void requestCache(String jid) { XmppManager.getInstance().requestCache(jid); }

    public synchronized void clearCache(String jid) { values.remove(jid); }

    // ---- settings, error code and update markers

    public synchronized HashMap<String, String> getApplianceSettings(String jid) {
        if (!settings.containsKey(jid)) settings.put(jid, new HashMap<String, String>());
        return settings.get(jid);
    }

    public String getSetting(String jid, String key) { return text(getApplianceSettings(jid).get(key)); }

    public void setSetting(String jid, String key, String value) { getApplianceSettings(jid).put(key, value); }

    /** Marks the feature (e.g. "DRS") as enabled for the appliance once its model is known. */
    public void setDataSource(String jid, String key) { setSetting(jid, key, "enabled"); }

    /** The last XMPP error code of the appliance, "" when none. */
    public String getErrorCode(String jid) { return getSetting(jid, "error"); }

    public void resetErrorCode(String jid) { setSetting(jid, "error", ""); }

    /** The appliance's Wi-Fi module (ACM) update state: "available", "doing", "done", "error" or "". */
    public String getAcmUpdateStatus(String jid) { return getSetting(jid, "acm"); }

    public void setAcmUpdateStatus(String jid, String status) { setSetting(jid, "acm", status); }

    /** The appliance software update state: "available", "doing", "done", "imageError", "writingError" or "". */
    public String getAppUpdateStatus(String jid) { return getSetting(jid, "app"); }

    public void setAppUpdateStatus(String jid, String status) { setSetting(jid, "app", status); }

    private static String text(String s) { return s != null ? s : ""; }
}
