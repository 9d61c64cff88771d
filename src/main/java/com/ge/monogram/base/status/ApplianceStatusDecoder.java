/*
 * Turns a raw appliance status string into display text chosen by cluster id. decodeStatus sends
 * the phase, mode, refill and flags clusters to private decoders, and each decoder returns a
 * subclass of this type that holds its texts. An unknown cluster yields a plain instance whose
 * displayText is empty, so callers must check the returned subtype before reading fields. Display
 * strings are loaded from the application's resources into static fields when the class
 * initializes, so MonogramApplication must exist first. Each decoder returns NA for an empty value
 * and --- for an unrecognized code.
 */
package com.ge.monogram.base.status;

import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;

public class ApplianceStatusDecoder {
    /**
     * These strings are resolved once at class load, so they keep whatever locale was active then.
     */
    public static final String preWash = MonogramApplication.getInstance().getString(R.string.pre_wah);
    public static final String sensing = MonogramApplication.getInstance().getString(R.string.sensing);
    public static final String drying = MonogramApplication.getInstance().getString(R.string.drying);
    public static final String rinsing = MonogramApplication.getInstance().getString(R.string.rinsing);
    public static final String mainWash = MonogramApplication.getInstance().getString(R.string.main_wash);
    public static final String sanitizing = MonogramApplication.getInstance().getString(R.string.sanitizing);
    public static final String pause = MonogramApplication.getInstance().getString(R.string.pause);
    public static final String max = MonogramApplication.getInstance().getString(R.string.max);
    public static final String cycleInactive = MonogramApplication.getInstance().getString(R.string.cycle_inactive);
    public static final String lowPower = MonogramApplication.getInstance().getString(R.string.low_power);
    public static final String powerUp = MonogramApplication.getInstance().getString(R.string.power_up);
    public static final String standby = MonogramApplication.getInstance().getString(R.string.standby);
    public static final String delayStart = MonogramApplication.getInstance().getString(R.string.delay_start);
    public static final String cycleActive = MonogramApplication.getInstance().getString(R.string.cycle_active);
    public static final String downloadMode = MonogramApplication.getInstance().getString(R.string.download_mode);
    public static final String sensorCheckMode = MonogramApplication.getInstance().getString(R.string.sensor_check_mode);
    public static final String loadActivationMode = MonogramApplication.getInstance().getString(R.string.load_activation_mode);
    public static final String mcOnlyMode = MonogramApplication.getInstance().getString(R.string.mc_only_mode);
    public static final String warningMode = MonogramApplication.getInstance().getString(R.string.warning_mode);
    public static final String controlLocked = MonogramApplication.getInstance().getString(R.string.control_locked);
    public static final String csmTrippedMode = MonogramApplication.getInstance().getString(R.string.csm_tripped_mode);
    public static final String good = MonogramApplication.getInstance().getString(R.string.good);
    public static final String refillNeeded = MonogramApplication.getInstance().getString(R.string.refill_needed);
    public static final String enable = MonogramApplication.getInstance().getString(R.string.enable);
    public static final String disable = MonogramApplication.getInstance().getString(R.string.disable);

    /**
     * Nothing here sets displayText beyond this empty default. The decoder subclasses carry their
     * text in their own fields instead.
     */
    public String displayText = "";

    /**
     * Neither argument may be null: a String switch throws on a null cluster, and every decoder
     * calls isEmpty on value. For example, cluster 0x3001 with value 5 returns a ModePair whose
     * primary is cycleActive.
     */
    public static ApplianceStatusDecoder decodeStatus(final String cluster, final String value) {
        ApplianceStatusDecoder returnText;
        switch (cluster) {
            case "0x300e":
                returnText = decodePhase(value);
                break;
            case "0x3001":
                returnText = decodeMode(value);
                break;
            case "0x3003":
                returnText = decodeRefill(value);
                break;
            case "0x3007":
                returnText = decodeFlags(value);
                break;
            default:
                returnText = new ApplianceStatusDecoder();
                break;
        }
        return returnText;
    }

    /**
     * Maps a phase code to one label, and several codes share a label. For example, 1, 10 and 12
     * through 15 all give preWash; 6, 9, 11 and 16 give rinsing; 3 and 7 both give mainWash.
     */
    private static StatusPair decodePhase(String value) {
        // This is checked before the switch so that an empty value gives NA rather than ---.
        if (value.isEmpty()) {
            return new StatusPair("NA", "NA");
        }

        String text;
        switch (value) {
            case "1":
            case "10":
            case "12":
            case "13":
            case "14":
            case "15": {
                text = preWash;
                break;
            }
            case "2": {
                text = sensing;
                break;
            }
            case "3": {
                text = mainWash;
                break;
            }
            case "4": {
                text = drying;
                break;
            }
            case "5": {
                text = sanitizing;
                break;
            }
            case "6":
            case "9":
            case "11":
            case "16": {
                text = rinsing;
                break;
            }
            case "7": {
                text = mainWash;
                break;
            }
            case "8": {
                text = pause;
                break;
            }
            case "17": {
                text = cycleInactive;
                break;
            }
            case "18": {
                text = max;
                break;
            }
            default: {
                text = "---";
                break;
            }
        }
        return new StatusPair(text, "NA");
    }

    /**
     * Codes 0 to 14 each map to one label except 10, which has no case and falls to ---. Code 6
     * returns the literal EOC rather than a resource string.
     */
    private static ModePair decodeMode(String value) {
        if (value.isEmpty()) {
            return new ModePair("NA", "NA");
        }

        String text;
        switch (value) {
            case "0": {
                text = lowPower;
                break;
            }
            case "1":
                text = powerUp;
                break;
            case "2":
                text = standby;
                break;
            case "3":
                text = delayStart;
                break;
            case "4":
                text = pause;
                break;
            case "5":
                text = cycleActive;
                break;
            case "6":
                text = "EOC";
                break;
            case "7":
                text = downloadMode;
                break;
            case "8":
                text = sensorCheckMode;
                break;
            case "9":
                text = loadActivationMode;
                break;
            case "11":
                text = mcOnlyMode;
                break;
            case "12":
                text = warningMode;
                break;
            case "13":
                text = controlLocked;
                break;
            case "14":
                text = csmTrippedMode;
                break;
            default:
                text = "---";
                break;
        }
        return new ModePair(text, "NA");
    }

    /**
     * Only the third character of value is read. For example, 001 gives good and 001 with its last
     * digit changed to 1 gives refillNeeded.
     */
    private static FlagPair decodeRefill(String value) {
        if (value.isEmpty()) {
            return new FlagPair("NA", "NA");
        }

        String text;
        // A non-empty value shorter than three characters makes substring throw
        // StringIndexOutOfBoundsException.
        switch (value.substring(2, 3)) {
            case "0": {
                text = good;
                break;
            }
            case "1": {
                text = refillNeeded;
                break;
            }
            default:
                text = "---";
                break;
        }
        return new FlagPair(text, "NA");
    }

    /**
     * Reads characters 0, 1 and 2 as three separate flags for critical, steam and sanitizeLED, so
     * a non-empty value needs at least three characters. For example, 010 gives enable, enable and
     * disable.
     */
    private static StatusTriple decodeFlags(String value) {
        if (value.isEmpty()) {
            return new StatusTriple("NA", "NA", "NA");
        }

        int i;
        String critical, steam, sanitizeLED;
        // This flag is inverted compared with the other two: 0 means enable and 1 means disable.
        switch (value.substring(0, 1)) {
            case "0":
                critical = enable;
                break;
            case "1":
                critical = disable;
                break;
            default:
                critical = "---";
                break;
        }

        // Sanitize is decoded before steam, but the result still follows character order.
        switch (value.substring(2, 3)) {
            case "0":
                sanitizeLED = disable;
                break;
            case "1":
                sanitizeLED = enable;
                break;
            default:
                sanitizeLED = "---";
                break;
        }

        // The steam character is first turned into 0, 1 or -1 and then mapped to text below, so
        // any other character ends as ---.
        switch (value.substring(1, 2)) {
            case "0":
                i = 0;
                break;
            case "1":
                i = 1;
                break;
            default:
                i = -1;
        }

        switch (i) {
            case 0: {
                steam = disable;
                break;
            }
            case 1: {
                steam = enable;
                break;
            }
            default:
                steam = "---";
                break;
        }

        // Arguments follow character positions 0, 1 and 2, not the order in which the switches
        // ran.
        return new StatusTriple(critical, steam, sanitizeLED);
    }
}
