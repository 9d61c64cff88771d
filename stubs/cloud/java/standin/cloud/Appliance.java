package standin.cloud;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for one connected appliance (and, for the household's "module" entry, the appliance
 * whose Wi-Fi module is being commissioned): it holds its ERD values in memory, applies a write
 * and names the values that changed, including those the write implies. Read from the household
 * file by Gson.
 */
public class Appliance {
    String mac;            // 12 hex digits, lower case in the jid
    String type;           // "07" wall oven, "0c" pizza oven, "03" fridge, "06" dishwasher, "0d" gas cooktop
    String model;
    String serial;
    String nickname;
    String presence = "available";
    Map<String, String> erd = new LinkedHashMap<>();
    Map<String, String> update = new LinkedHashMap<>();   // offered updates: "acm" (Wi-Fi module), "app" -> "available"

    // Commissioning only (the "module" entry): module password, software version, networks it sees.
    String password = "";
    String version = "";
    List<Map<String, String>> networks = new ArrayList<>();

    String bareJid(String userId, String domain) {
        return mac.toLowerCase() + "_" + userId + "@" + domain;
    }

    boolean isId(String id) {
        return id != null && (id.equalsIgnoreCase(mac) || id.toLowerCase().startsWith(mac.toLowerCase() + "_"));
    }

    synchronized Map<String, String> values() {
        return new LinkedHashMap<>(erd);
    }

    /**
     * Stores the value and returns every ERD that changed. A cook setting (0x5100 upper, 0x5200
     * lower cavity) also sets the cavity's current mode (0x5101/0x5201) from the setting's mode byte
     * and its cook time (0x5104/0x5204) from the setting's hours and minutes;
     * an all-zero setting turns the cavity off, clearing its temperature, cook time and delay.
     */
    synchronized Map<String, String> write(String key, String value) {
        key = key.toLowerCase();
        Map<String, String> changed = new LinkedHashMap<>();
        changed.put(key, value);
        if (key.equals("0x5100") || key.equals("0x5200")) {
            String cavity = key.substring(0, 4);
            int mode = value.length() >= 2 ? Integer.parseInt(value.substring(0, 2), 16) : 0;
            // the setting's mode codes (a probe variant follows each) against the status's
            int status = mode == 1 || mode == 2 ? 1 : mode == 18 || mode == 19 ? 2 : mode == 27 || mode == 28 ? 3
                    : mode == 36 || mode == 37 ? 4 : mode;
            changed.put(cavity + "01", String.format("%02x", status));
            if (value.length() >= 10 && !value.matches("0*")) {
                int minutes = Integer.parseInt(value.substring(6, 8), 16) * 60 + Integer.parseInt(value.substring(8, 10), 16);
                changed.put(cavity + "04", String.format("%04x", minutes));
            }
            if (value.matches("0*")) {
                changed.put(cavity + "02", "0000");
                changed.put(cavity + "04", "0000");
                changed.put(cavity + "08", "0000");
            }
        }
        erd.putAll(changed);
        return changed;
    }
}
