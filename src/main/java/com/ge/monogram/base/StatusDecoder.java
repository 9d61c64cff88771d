/*
 * Turns the raw hex text that ApplianceStore holds for a device and a cluster code into typed
 * StatusDecoder objects. parse fetches the stored value and hands it to parseByCluster, which
 * picks one private parse method per code. Most of these methods cut fixed two- or four-character
 * hex fields out of the value and map them to numbers or to localized labels kept in the static
 * fields. Other methods pass the raw text unchanged to a constructor. Apart from those static
 * label fields, no state is shared, so the methods can be called in any order.
 */
package com.ge.monogram.base;

import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.commonframework.systemUtility.StringCodec;
import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.status.basic.CodeOption;
import com.ge.monogram.status.basic.LabelOption;
import com.ge.monogram.status.basic.LevelOption;
import com.ge.monogram.status.basic.NameOption;
import com.ge.monogram.compartment.CompartmentInfo;
import com.ge.monogram.compartment.CompartmentState;
import com.ge.monogram.compartment.CompartmentTextInfo;
import com.ge.monogram.compartment.CompartmentType;
import com.ge.monogram.compartment.DoorState;
import com.ge.monogram.compartment.FreezerCompartmentInfo;
import com.ge.monogram.compartment.FreshCompartmentInfo;
import com.ge.monogram.compartment.IntPair;
import com.ge.monogram.compartment.IntQuad;
import com.ge.monogram.compartment.KCupStatus;
import com.ge.monogram.compartment.LabelPair;
import com.ge.monogram.compartment.RegularCompartmentInfo;
import com.ge.monogram.cooking.OvenDoorCode;
import com.ge.monogram.cooking.OvenDoorFlag;
import com.ge.monogram.cooking.OvenFanCode;
import com.ge.monogram.cooking.OvenFunctionOptions;
import com.ge.monogram.cooking.OvenLabelList;
import com.ge.monogram.cooking.OvenLevelCode;
import com.ge.monogram.cooking.OvenLightCode;
import com.ge.monogram.cooking.OvenLightFlag;
import com.ge.monogram.cooking.OvenModeCode;
import com.ge.monogram.cooking.OvenModeList;
import com.ge.monogram.cooking.OvenModeName;
import com.ge.monogram.cooking.OvenOptions;
import com.ge.monogram.cooking.OvenPowerLevel;
import com.ge.monogram.cooking.OvenStatusCode;
import com.ge.monogram.cooking.OvenTempCode;
import com.ge.monogram.cooking.OvenTextCode;
import com.ge.monogram.cooking.OvenTimePair;
import com.ge.monogram.cooking.OvenTimeSetting;
import com.ge.monogram.cooking.OvenTimerCode;
import com.ge.monogram.status.StatusFlags;
import com.ge.monogram.status.StatusList;
import com.ge.monogram.status2.TimerSettings;
import com.ge.monogram.status2.CountStatus;
import com.ge.monogram.status2.FourStageStatus;
import com.ge.monogram.status.HeaterStatus;
import com.ge.monogram.status2.MenuModeStatus;
import com.ge.monogram.status2.OvenStatus;
import com.ge.monogram.status2.PowerStatus;
import com.ge.monogram.status2.ScheduleSettings;
import com.ge.monogram.status2.ShortStatus;
import com.ge.monogram.status2.TimerStatus;

public class StatusDecoder {
    /**
     * Every label below is read once, from the application context, when the class is first
     * loaded. That context must already exist by then, and later locale changes do not reach these
     * final fields.
     */
    public static final String fullText = MonogramApplication.getAppContext().getString(R.string.full);
    public static final String notHeating = MonogramApplication.getAppContext().getString(R.string.not_heating);
    public static final String heating = MonogramApplication.getAppContext().getString(R.string.heating);
    public static final String ready = MonogramApplication.getAppContext().getString(R.string.ready);
    public static final String notPresent = MonogramApplication.getAppContext().getString(R.string.not_presenct);
    public static final String podNeedReplace = MonogramApplication.getAppContext().getString(R.string.pod_need_replace);
    public static final String notFull = MonogramApplication.getAppContext().getString(R.string.not_full);
    public static final String good = MonogramApplication.getAppContext().getString(R.string.good);
    public static final String unfiltered = MonogramApplication.getAppContext().getString(R.string.unfiltered);
    public static final String leakDetected = MonogramApplication.getAppContext().getString(R.string.leak_detected);
    public static final String replace = MonogramApplication.getAppContext().getString(R.string.replace);
    public static final String expired = MonogramApplication.getAppContext().getString(R.string.expired);
    public static final String orderNow = MonogramApplication.getAppContext().getString(R.string.order_now);
    public static final String enable = MonogramApplication.getAppContext().getString(R.string.enable);
    public static final String disable = MonogramApplication.getAppContext().getString(R.string.disable);
    public static final String fahrenheit = MonogramApplication.getAppContext().getString(R.string.fahrenheit);
    public static final String celsius = MonogramApplication.getAppContext().getString(R.string.celsius);
    public static final String closed = MonogramApplication.getAppContext().getString(R.string.closed);
    public static final String open = MonogramApplication.getAppContext().getString(R.string.open);
    public static final String on = MonogramApplication.getAppContext().getString(R.string.on);
    public static final String off = MonogramApplication.getAppContext().getString(R.string.off);
    public static final String dash = MonogramApplication.getAppContext().getString(R.string.dash);
    public static final String faultNeedsClear = MonogramApplication.getAppContext().getString(R.string.fault_needs_cleard);
    public static final String faultLockedOut = MonogramApplication.getAppContext().getString(R.string.fault_locked_out);
    public static final String upperOvenStrip = MonogramApplication.getAppContext().getString(R.string.erd_strip_upper_oven);
    public static final String lowerOven = MonogramApplication.getAppContext().getString(R.string.lower_oven);
    public static final String continueBeep = MonogramApplication.getAppContext().getString(R.string.continue_beep);
    public static final String beep = MonogramApplication.getAppContext().getString(R.string.beep);
    public static final String offMode = MonogramApplication.getAppContext().getString(R.string.off);
    public static final String low = MonogramApplication.getAppContext().getString(R.string.low);
    public static final String standardStrip = MonogramApplication.getAppContext().getString(R.string.erd_strip_std);
    public static final String high = MonogramApplication.getAppContext().getString(R.string.high);
    public static final String offState = MonogramApplication.getAppContext().getString(R.string.off);
    public static final String preheating = MonogramApplication.getAppContext().getString(R.string.preheating);
    public static final String offSpeed = MonogramApplication.getAppContext().getString(R.string.off);
    public static final String lowSpeed = MonogramApplication.getAppContext().getString(R.string.low);
    public static final String medium = MonogramApplication.getAppContext().getString(R.string.medium);
    public static final String highSpeed = MonogramApplication.getAppContext().getString(R.string.high);


    /**
     * Reads the raw value stored for this device and cluster from the ApplianceStore singleton,
     * then decodes it by cluster code alone, so the same code decodes the same way for every
     * device.
     */
    public static StatusDecoder parse(String deviceID, String cluster) {

        ApplianceStore bank = ApplianceStore.getInstance();
        String code = bank.getValue(deviceID, cluster);
        return parseByCluster(cluster, code);
    }

    // Picks the decoder for the given ERD code; unknown codes give null.
    public static StatusDecoder parseByCluster(String cluster, String code) {
        // Stays null when no case assigns it. That covers 0x5901 and any unlisted code, and codes
        // 0x5004 to 0x5006 also yield null because their parsers return null, so callers must
        // check the result.
        StatusDecoder decoder = null;

        // Matching is exact and case-sensitive on the full text, so "0x100A" reaches the default
        // branch rather than the 0x100a case.
        switch (cluster) {

            case "0x0006":
                decoder = parseLevel(code);
                break;

            case "0x000a":
                decoder = parseIndex(code);
                break;

            case "0x1009":
                decoder = parseFilterState(code);
                break;

            case "0x1010":
                decoder = parseCavity(code);
                break;

            case "0x1007":
                decoder = parseFlags(code);
                break;

            case "0x100a":
                decoder = parseDoorState(code);
                break;

            case "0x1005":
                decoder = parseSetpoint(code);
                break;

            case "0x101d":
                decoder = parseSegment(code);
                break;

            case "0x101c":
                decoder = parseFilterLife(code);
                break;

            case "0x1016":
                decoder = parseDoorOpen(code);
                break;

            case "0x100b":
                decoder = parseRange(code);
                break;

            case "0x0007":
                decoder = parseUnits(code);
                break;

            case "0x0009":
                decoder = parseToggle(code);
                break;

            case "0x100f":
                decoder = parseLock(code);
                break;

            case "0x100e":
                decoder = parseLight(code);
                break;

            case "0x1019":
                decoder = parseSensor(code);
                break;

            case "0x5000":
                decoder = parseShutoff(code);
                break;

            case "0x5001":
                decoder = parseEndTone(code);
                break;

            case "0x5002":
                decoder = parseLightBar(code);
                break;

            case "0x5003":
                decoder = parseAutoConversion(code);
                break;

            case "0x5004":
                decoder = parseReserved1(code);
                break;

            case "0x5005":
                decoder = parseReserved2(code);
                break;

            case "0x5006":
                decoder = parseReserved3(code);
                break;

            case "0x5007":
                decoder = parseOvenOptions(code);
                break;

            case "0x5008":
                decoder = parseTemperatureRange(code);
                break;

            // Codes 0x51xx and 0x52xx share one set of parsers: the same low byte goes to the same
            // method, so both series decode identically.
            case "0x5100":
                decoder = parseCookSetting(code);
                break;

            case "0x5101":
                decoder = parseCookMode(code);
                break;

            case "0x5102":
                decoder = parseTemperature(code);
                break;

            case "0x5103":
                decoder = parseProbeTemperature(code);
                break;

            case "0x5104":
                decoder = parseCookTimeMinutes(code);
                break;

            case "0x5105":
                decoder = parseTimerMinutes(code);
                break;

            case "0x5106":
                decoder = parseByteValue(code);
                break;

            case "0x5107":
                decoder = parseBoolFlag(code);
                break;

            case "0x5108":
                decoder = parseUnsignedShort(code);
                break;

            case "0x5109":
                decoder = parseDefaultShort(code);
                break;

            case "0x510a":
                decoder = parseInvertedFlag(code);
                break;

            case "0x510b":
                decoder = parseClock(code);
                break;

            case "0x5200":
                decoder = parseCookSetting(code);
                break;

            case "0x5201":
                decoder = parseCookMode(code);
                break;

            case "0x5202":
                decoder = parseTemperature(code);
                break;

            case "0x5203":
                decoder = parseProbeTemperature(code);
                break;

            case "0x5204":
                decoder = parseCookTimeMinutes(code);
                break;

            case "0x5205":
                decoder = parseTimerMinutes(code);
                break;

            case "0x5206":
                decoder = parseByteValue(code);
                break;

            case "0x5207":
                decoder = parseBoolFlag(code);
                break;

            case "0x5208":
                decoder = parseUnsignedShort(code);
                break;

            case "0x5209":
                decoder = parseDefaultShort(code);
                break;

            case "0x520a":
                decoder = parseInvertedFlag(code);
                break;

            case "0x520b":
                decoder = parseClock(code);
                break;

            case "0x5009":
                decoder = parseAltitude(code);
                break;

            case "0x5a09":
                decoder = parseFaultAlarm(code);
                break;

            case "0x5a0f":
                decoder = parseLeakAlarm(code);
                break;

            case "0x5a00":
                decoder = parseSchedule(code);
                break;

            case "0x5a06":
                decoder = parseSensorAlarm(code);
                break;

            case "0x5a0a":
                decoder = parsePowerAlarm(code);
                break;

            case "0x5a0e":
                decoder = parseOvenAlarm(code);
                break;

            case "0x5a0c":
                decoder = parseDoorAlarm(code);
                break;

            case "0x5a0b":
                decoder = parseFanAlarm(code);
                break;

            case "0x5a0d":
                decoder = parseLightAlarm(code);
                break;

            case "0x5520":
                decoder = parseNotification(code);
                break;

            case "0x5900":
                decoder = parseRecipe(code);
                break;

            case "0x5020":
                decoder = parseProgram(code);
                break;

            case "0x5901":
            default:
                break;
        }

        return decoder;
    }

    /**
     * Returns the raw unit flag from cluster 0x0007, the cluster parseUnits decodes. Only an exact
     * "00" or "01" passes through; anything else, including an empty value, becomes "00", which
     * parseUnits treats as fahrenheit.
     */
    public static String readFlag(String device) {
        String code = ApplianceStore.getInstance().getValue(device, "0x0007");
        String flag;

        if (!code.isEmpty() && (code.equals("01") || code.equals("00"))) {
            flag = code;
        } else {
            flag = "00";
        }

        return flag;
    }

    /**
     * The state's code is the water filter type from the first byte: "00" 0, "01" 1, "02" 2,
     * "03" 3, "FF" 4, unknown -1, empty input 0. The stored index is the upper-cased first byte,
     * or "" when the input is empty.
     */
    private static StatusDecoder parseSensor(String code) {
        int num = 0;
        int status = 3;
        String flag = "";

        if (!code.isEmpty()) {
            // The input needs at least two characters. A one-character value makes substring throw
            // instead of falling to the -1 case.
            flag = code.substring(0, 2).toUpperCase();
            switch (flag) {
                case "00":
                    num = 0;
                    break;
                case "01":
                    num = 1;
                    break;
                case "02":
                    num = 2;
                    break;
                case "03":
                    num = 3;
                    break;
                case "FF":
                    num = 4;
                    break;
                default:
                    num = -1;
                    break;
            }

            switch (num) {

                case 0:
                case 1:
                    status = 1;
                    break;

                default:
                    break;

            }
        }

        // The numeric code and the upper-cased first byte go to the state separately: the
        // constructor takes the number and parseIndex takes the text.
        CompartmentState state = new CompartmentState(num);
        state.parseIndex(flag);

        return state;
    }

    /**
     * The first byte is read as an unsigned value from 0 to 255, so "1e" gives 30. Empty, short or
     * non-hex input gives 0 through parseHex.
     */
    private static StatusDecoder parseIndex(String code) {
        int num = parseHex(code, 0, 2);
        return new LevelOption(num);
    }

    /**
     * Same first-byte rule as parseIndex, but the result is wrapped in a CodeOption.
     */
    private static StatusDecoder parseLevel(String code) {
        int num = parseHex(code, 0, 2);
        return new CodeOption(num);
    }

    /**
     * Only the exact text "01" maps to the enable label. "00", an empty value and every other
     * string map to disable.
     */
    private static String toOnOff(String code) {
        String str;

        switch (code) {

            case "01":
                str = enable;
                break;

            case "00":
            default:
                str = disable;
                break;
        }
        return str;
    }

    /**
     * Parses code[start, end) as base-16 text. Any exception, whether a range that runs past the
     * end or non-hex characters, is swallowed and the result stays 0, so 0 cannot be told apart
     * from a real zero. A two-character field yields 0 to 255 and a four-character field yields 0
     * to 65535; for example "003C" over 0-4 gives 60.
     */
    protected static int parseHex(String code, int start, int end) {
        int num = 0;
        if (!code.isEmpty()) {
            try {
                String sub = code.substring(start, end);
                num = Integer.parseInt(sub, 16);

            } catch (Exception e) {
            }
        }
        return num;
    }

    /**
     * True only for the exact text "01". Longer values such as "0100" give false.
     */
    private static boolean isOn(String code) {
        return code.equals("01");
    }

    /**
     * Byte 0 gives the door-open label and byte 1 the latch label, each as the off or on text, or
     * "NA" for "FF" or any other code. At least four characters are needed once the value is
     * non-empty.
     */
    private static LabelPair parseDoorState(String code) {
        LabelPair labelPair;
        String doorOpen = "NA";
        String doorLatch = "NA";
        if (code.isEmpty()) {
            labelPair = new LabelPair("NA", "NA");
            return labelPair;
        }
        int num = 0;

        String sub = code.substring(0, 2).toUpperCase();
        switch (sub) {
            case "00":
                doorOpen = off;
                break;

            case "01":
                doorOpen = on;
                break;

            case "FF":
                doorOpen = "NA";
                break;

            default:
                doorOpen = "NA";
                break;
        }

        sub = code.substring(2, 4).toUpperCase();
        switch (sub) {
            case "00":
                num = 0;
                break;

            case "01":
                num = 1;
                break;

            case "FF":
                num = 2;
                break;

            default:
                num = -1;
                break;
        }

        switch (num) {
            case 0:
                doorLatch = off;
                break;
            case 1:
                doorLatch = on;
                break;
            default:
                doorLatch = "NA";
                break;
        }

        // The latch label goes first and the open label second, the reverse of the order in which
        // they are parsed. For example, "0100" gives a LabelPair of (off, on).
        labelPair = new LabelPair(doorLatch, doorOpen);

        return labelPair;
    }


    /**
     * Reads seven fields from a 14-character value. A shorter non-empty value, or non-hex text in
     * the numeric fields, throws, because nothing here catches exceptions.
     */
    private static KCupStatus parseCavity(String code) {
        KCupStatus kcup;
        String cook2 = "NA";
        int step = 0;
        int done = 0;
        String lock = "NA";
        String present = "NA";
        String pod = "NA";
        if (code.isEmpty()) {
            kcup = new KCupStatus("NA", 0, 0, "NA", "NA", "NA");
            return kcup;
        }

        // No upper-casing is done here, so lowercase "fd" or "fe" gives "NA" rather than a fault
        // label.
        String sub = code.substring(0, 2);
        switch (sub) {

            case "00":
                cook2 = notHeating;
                break;

            case "01":
                cook2 = heating;
                break;

            case "02":
                cook2 = ready;
                break;

            case "FD":
                cook2 = faultNeedsClear;
                break;

            case "FE":
                cook2 = faultLockedOut;
                break;

            default:
                cook2 = "NA";
                break;
        }

        // Characters 2-6 form a 16-bit step count and characters 6-8 a one-byte done count. For
        // example, "0100780A010301" gives heating, step 120, done 10, the full label,
        // KCupStatus.presentText and the ready pod label.
        step = Integer.parseInt(code.substring(2, 6), 16);

        done = Integer.parseInt(code.substring(6, 8), 16);

        sub = code.substring(8, 10);
        // Only an exact "00" gives the not_full_ resource. Every other byte, including an unknown
        // one, reads as full.
        if (sub.equals("00")) {
            lock = MonogramApplication.getAppContext().getString(R.string.not_full_);
        } else {
            lock = MonogramApplication.getAppContext().getString(R.string.full);
        }

        sub = code.substring(10, 12);
        switch (sub) {
            case "00":
                present = notPresent;
                break;

            case "01":
                present = "Present";
                break;

            case "02":
                present = KCupStatus.notPresentText;
                break;

            case "03":
                present = KCupStatus.presentText;
                break;

            default:
                present = "NA";
                break;
        }

        sub = code.substring(12, 14);
        int num = 0;
        switch (sub) {

            case "00":
                num = 0;
                break;

            case "01":
                num = 1;
                break;

            default:
                num = -1;
                break;
        }

        switch (num) {
            case 0:
                pod = podNeedReplace;
                break;

            case 1:
                pod = ready;
                break;

            default:
                pod = "NA";
                break;

        }

        kcup = new KCupStatus(cook2, step, done, lock, present, pod);

        return kcup;
    }

    /**
     * The whole value is compared, not just its first byte: exactly "00" gives disable, exactly
     * "01" gives enable, and empty or longer values give "NA".
     */
    private static FreezerCompartmentInfo parseLight(String code) {
        FreezerCompartmentInfo state;
        String located;

        switch (code) {

            case "00":
                located = disable;
                break;

            case "01":
                located = enable;
                break;

            default:
                located = "NA";
                break;
        }

        state = new FreezerCompartmentInfo(located);

        return state;
    }

    /**
     * Same whole-value mapping as parseLight, wrapped in a FreshCompartmentInfo.
     */
    private static FreshCompartmentInfo parseLock(String code) {
        FreshCompartmentInfo state;
        String locked;

        switch (code) {

            case "00":
                locked = disable;
                break;

            case "01":
                locked = enable;
                break;

            default:
                locked = "NA";
                break;
        }

        state = new FreshCompartmentInfo(locked);

        return state;
    }

    private static LabelOption parseToggle(String code) {
        LabelOption state;
        String flag;

        // Upper-casing only matters for "FF", which lands in the "NA" branch together with every
        // unlisted value.
        switch (code.toUpperCase()) {

            case "01":
                flag = enable;
                break;

            case "00":
                flag = disable;
                break;

            case "FF":
            default:
                flag = "NA";
                break;
        }

        state = new LabelOption(flag);

        return state;
    }

    /**
     * The result is celsius only for the exact value "01". Empty input and any other code fall
     * back to fahrenheit, which matches readFlag's default of "00".
     */
    private static NameOption parseUnits(String code) {
        NameOption units;
        String tempUnit = fahrenheit;

        if (code.isEmpty()) {
            tempUnit = fahrenheit;
        } else {
            switch (code) {

                case "00":
                    tempUnit = fahrenheit;
                    break;

                case "01":
                    tempUnit = celsius;
                    break;

                default:
                    tempUnit = fahrenheit;
                    break;
            }
        }

        units = new NameOption(tempUnit);

        return units;
    }


    /**
     * Non-empty input needs 8 chars: four one-byte fields, each converted by
     * StringCodec.hexToDecimal and then read as a signed byte ("fa" gives -6). The defaults apply
     * only to empty input.
     */
    private static IntQuad parseRange(String code) {
        IntQuad range;
        int high = 34;
        int low = 47;
        int maxAdj = -6;
        int minAdj = 6;

        if (!code.isEmpty()) {
            high = (byte) Integer.parseInt(StringCodec.hexToDecimal(code.substring(0, 2)));
            low = (byte) Integer.parseInt(StringCodec.hexToDecimal(code.substring(2, 4)));
            maxAdj = (byte) Integer.parseInt(StringCodec.hexToDecimal(code.substring(4, 6)));
            minAdj = (byte) Integer.parseInt(StringCodec.hexToDecimal(code.substring(6, 8)));
        }

        range = new IntQuad(high, low, maxAdj, minAdj);

        return range;
    }

    /**
     * Four one-byte fields, in order refrigerator, freezer, icemaker and water, each mapped as
     * "00" to closed, "01" to open and anything else to "NA". Non-empty input must be at least
     * eight characters long.
     */
    private static CompartmentInfo parseDoorOpen(String code) {
        CompartmentInfo state;
        String refrigerator = "NA";
        String freezer = "NA";
        String icemaker = "NA";
        String water = "NA";
        String doorSummary = MonogramApplication.getInstance().getString(R.string.dash);
        if (code.isEmpty()) {
            // Empty input reports the first three doors as closed, water as "NA" and a dash
            // summary.
            state = new CompartmentInfo(closed, closed, closed, "NA", doorSummary);
            return state;
        }

        String sub = code.substring(0, 2);
        switch (sub) {
            case "00":
                refrigerator = MonogramApplication.getInstance().getString(R.string.closed);
                break;
            case "01":
                refrigerator = MonogramApplication.getInstance().getString(R.string.open);
                break;
            default:
                refrigerator = "NA";
                break;
        }

        sub = code.substring(2, 4);
        switch (sub) {
            case "00":
                freezer = MonogramApplication.getInstance().getString(R.string.closed);
                break;
            case "01":
                freezer = MonogramApplication.getInstance().getString(R.string.open);
                break;
            default:
                freezer = "NA";
                break;
        }

        sub = code.substring(4, 6);
        switch (sub) {
            case "00":
                icemaker = MonogramApplication.getInstance().getString(R.string.closed);
                break;
            case "01":
                icemaker = MonogramApplication.getInstance().getString(R.string.open);
                break;
            default:
                icemaker = "NA";
                break;
        }

        sub = code.substring(6, 8);
        int num = 0;
        switch (sub) {
            case "00":
                num = 0;
                break;
            case "01":
                num = 1;
                break;
            default:
                num = -1;
                break;
        }

        switch (num) {
            case 0:
                water = MonogramApplication.getInstance().getString(R.string.closed);
                break;
            case 1:
                water = MonogramApplication.getInstance().getString(R.string.open);
                break;
            default:
                water = "NA";
                break;

        }

        // The summary ignores the water field. Tracing "01000100": the refrigerator is open and so
        // is the icemaker, so the result is the all_open text. If only the icemaker is open, it is
        // the erd_strip_freezer_open text.
        if (open.equals(freezer) || open.equals(refrigerator)) {
            if (open.equals(icemaker)) {
                doorSummary = MonogramApplication.getInstance().getString(R.string.all_open);
            } else {
                doorSummary = MonogramApplication.getInstance().getString(R.string.refrigerator_open);
            }
        } else {
            if (open.equals(icemaker)) {
                doorSummary = MonogramApplication.getInstance().getString(R.string.erd_strip_freezer_open);
            } else {
                doorSummary = MonogramApplication.getInstance().getString(R.string.closed);
            }
        }

        state = new CompartmentInfo(refrigerator, freezer, icemaker, water, doorSummary);

        return state;
    }

    /**
     * Empty input yields -1234 in both slots instead of parsed values; otherwise byte 0 and byte 1
     * are read as signed bytes ("fe" gives -2).
     */
    private static IntPair parseSetpoint(String code) {
        IntPair sf;

        if (code.isEmpty()) {
            sf = new IntPair(-1234, -1234);
        } else {
            sf = new IntPair((byte) Integer.parseInt(StringCodec.hexToDecimal(code.substring(0, 2))),
                    (byte) Integer.parseInt(StringCodec.hexToDecimal(code.substring(2, 4))));
        }

        return sf;
    }

    /**
     * Byte 0 becomes an unsigned decimal number through hexToDecimal, with no byte cast, and
     * characters 2-4 are kept as raw text. So "1A03" gives (26, "03"), and empty input gives (-1,
     * "").
     */
    private static CompartmentType parseSegment(String code) {
        CompartmentType state;

        if (code.isEmpty()) {
            state = new CompartmentType(-1, "");
        } else {
            state = new CompartmentType(
                    Integer.parseInt(StringCodec.hexToDecimal(code.substring(0, 2))),
                    code.substring(2, 4)
            );
        }

        return state;
    }

    private static CompartmentTextInfo parseFilterLife(String code) {
        CompartmentTextInfo state;
        String minutes = "NA";
        int num = 0;
        if (code.isEmpty()) {
            state = new CompartmentTextInfo("NA");
            return state;
        }

        // Byte 0 is upper-cased and mapped: "00" gives good, "01" orderNow and "02" expired. "FF"
        // maps to 3, which has no label case, so it ends as "NA" like any unknown byte.
        String sub = code.substring(0, 2).toUpperCase();
        switch (sub) {

            case "00":
                num = 0;
                break;

            case "01":
                num = 1;
                break;

            case "02":
                num = 2;
                break;

            case "FF":
                num = 3;
                break;

            default:
                num = -1;
                break;
        }

        switch (num) {

            case 0:
                minutes = good;
                break;

            case 1:
                minutes = orderNow;
                break;
            case 2:
                minutes = expired;
                break;

            default:
                minutes = "NA";
                break;
        }

        state = new CompartmentTextInfo(minutes);
        return state;
    }

    // Bits 0-1: fill requested, bits 2-3: matching fill level reached.
    private static DoorState parseFlags(String code) {
        DoorState state;
        boolean filled1 = false;
        boolean filled2 = false;
        String filter1 = notFull;
        String filter2 = notFull;
        String description = dash;

        if (code.isEmpty()) {
            state = new DoorState(filled1, filled2, filter1, filter2, description);
            return state;
        }

        // The whole value is parsed as one hex number, so every character must be a hex digit, and
        // more than eight digits overflows an int and throws.
        int num = Integer.parseInt(code, 16);
        int one = 1;
        filled1 = (num & one) != 0;

        int two = 1 << 1;
        filled2 = (num & two) != 0;

        int four = 1 << 2;
        filter1 = (num & four) == 0 ? notFull : fullText;

        int eight = 1 << 3;
        filter2 = (num & eight) == 0 ? notFull : fullText;

        // The summary is a dash when neither request bit is set. It is notFull when any requested
        // slot lacks its level bit, and full otherwise. For example, "07" gives notFull because
        // bit 1 is set without bit 3, while "05" gives full.
        if (filled1 || filled2) {
            if ((filled1 && filter1.equals(notFull)) || (filled2 && filter2.equals(notFull))) {
                description = notFull;
            } else {
                description = MonogramApplication.getInstance().getString(R.string.full);
            }
        } else {
            description = dash;
        }

        state = new DoorState(filled1, filled2, filter1, filter2, description);

        return state;
    }

    /**
     * Byte 0, upper-cased, selects the family: "03" gives unfiltered and "04" gives leak_detected.
     * "00" reads byte 1 as the filter condition: "00" good, "01" replace, "02" expired, anything
     * else a dash. "FF" and unknown bytes give "NA".
     */
    private static RegularCompartmentInfo parseFilterState(String code) {
        RegularCompartmentInfo sInfo;
        String flag = "NA";
        int code2 = 0;

        if (code.isEmpty()) {
            sInfo = new RegularCompartmentInfo("NA");
            return sInfo;
        }

        // The loop condition is constant false, so the body always runs exactly once.
        do {
            String sub = code.substring(0, 2).toUpperCase();
            switch (sub) {
                case "00":
                    // Byte 1 is only read when byte 0 is "00", so a two-character "00" value
                    // throws here. The value "0001" gives the replace text.
                    sub = code.substring(2, 4);
                    switch (sub) {
                        case "00":
                            code2 = 0;
                            break;
                        case "01":
                            code2 = 1;
                            break;
                        case "02":
                            code2 = 2;
                            break;
                        default:
                            code2 = -1;
                            break;
                    }

                    switch (code2) {
                        case 0:
                            flag = MonogramApplication.getInstance().getString(R.string.good);
                            break;
                        case 1:
                            flag = MonogramApplication.getAppContext().getString(R.string.replace);
                            break;
                        case 2:
                            flag = MonogramApplication.getAppContext().getString(R.string.expired);
                            break;
                        default:
                            flag = MonogramApplication.getAppContext().getString(R.string.dash);
                            break;
                    }
                    break;
                case "03":
                    flag = MonogramApplication.getAppContext().getString(R.string.unfiltered);
                    break;
                case "04":
                    flag = MonogramApplication.getAppContext().getString(R.string.leak_detected);
                    break;
                case "FF":
                    flag = "NA";
                    break;
                default:
                    flag = "NA";
                    break;
            }

            sInfo = new RegularCompartmentInfo(flag);
        } while (false);

        return sInfo;
    }


    /**
     * Uses the toOnOff mapping: only "01" gives enable, and anything else, including empty text,
     * gives disable.
     */
    private static StatusDecoder parseShutoff(String code2) {
        return new OvenModeList(toOnOff(code2));
    }

    /**
     * First byte as 0 to 255, or 0 for empty, short or non-hex input.
     */
    private static StatusDecoder parseEndTone(String tone) {
        int num = parseHex(tone, 0, 2);
        return new OvenLightCode(num);
    }

    /**
     * Same toOnOff mapping as parseShutoff, wrapped as an OvenTextCode.
     */
    private static StatusDecoder parseLightBar(String code2) {
        String code = toOnOff(code2);
        return new OvenTextCode(code);
    }

    /**
     * Same toOnOff mapping, wrapped as an OvenLabelList.
     */
    private static StatusDecoder parseAutoConversion(String conversion) {
        String code = toOnOff(conversion);

        return new OvenLabelList(code);
    }

    private static StatusDecoder parseReserved1(String lan0) {
        return null;
    }

    private static StatusDecoder parseReserved2(String lan1) {
        return null;
    }

    private static StatusDecoder parseReserved3(String lan2) {
        return null;
    }


    /**
     * Only bits 0-4 are read; higher bits are ignored. Example: "15" is 21, which sets bits 0, 2
     * and 4, so light, steam and grill are true. Empty or non-hex input leaves every flag
     * false.
     */
    private static StatusDecoder parseOvenOptions(String code) {
        int code2 = 0;
        try {
            if (!code.isEmpty()) {
                code2 = Integer.parseInt(code, 16);
            }
        } catch (Exception e) {
        }

        boolean light = (code2 & (1 << 0)) != 0;
        boolean fan = (code2 & (1 << 1)) != 0;
        boolean steam = (code2 & (1 << 2)) != 0;
        boolean convection = (code2 & (1 << 3)) != 0;
        boolean grill = (code2 & (1 << 4)) != 0;


        OvenOptions state = new OvenOptions(light, fan, steam, convection, grill);

        return state;
    }

    /**
     * The first 16-bit word is the upper limit and the second is the lower limit. For example,
     * "022600AA" gives high 550 and low 170.
     */
    private static StatusDecoder parseTemperatureRange(String code) {
        int low = 170;
        int high = 550;
        try {
            if (!code.isEmpty()) {
                String sub = code.substring(0, 4);
                int parsedHigh = Integer.parseInt(sub, 16);

                sub = code.substring(4, 8);
                // The lower limit is assigned before the upper, but no step after it can fail, so
                // the pair is either both parsed or both left at their defaults.
                low = Integer.parseInt(sub, 16);
                // the upper limit is only taken once both values parsed
                high = parsedHigh;
            }
        } catch (Exception e) {
        }
        // The constructor takes the lower limit first and the upper limit second, the reverse of
        // their order in the value.
        return new OvenTimePair(low, high);
    }


    /**
     * Byte 0 is mode, chars 2-6 are temperature and chars 10-14 are probeTemperature; chars 6-10
     * are not read. Each field falls back to 0 on its own, so a 6-char value keeps mode and
     * temperature and gives probeTemperature 0. Example: "01003C0000001E" gives mode 1,
     * temperature 60 and probeTemperature 30.
     */
    private static StatusDecoder parseCookSetting(String setting) {
        int mode = 0;
        int temperature = 0;
        int probeTemperature = 0;
        if (!setting.isEmpty()) {
            mode = parseHex(setting, 0, 2);
            temperature = parseHex(setting, 2, 6);
            probeTemperature = parseHex(setting, 10, 14);
        }
        // Each parseHex call fails on its own and gives 0, so one bad field does not reset the
        // others.
        return new OvenTimeSetting(mode, temperature, probeTemperature);
    }

    private static StatusDecoder parseCookMode(String code) {
        int num = -1;

        if (code != "") {
            // Takes the first byte through parseHex, which gives 0 for short or non-hex text.
            num = parseHex(code, 0, 2);
        }

        return new OvenModeName(num);
    }

    /**
     * Reads the first 16-bit word; empty, short or non-hex input gives 0. parseCookTimeMinutes
     * and parseTimerMinutes follow the same rule.
     */
    private static StatusDecoder parseTemperature(String temperature) {
        int code2 = 0;
        try {
            if (!temperature.isEmpty()) {
                String sub = temperature.substring(0, 4);
                code2 = Integer.parseInt(sub, 16);
            }
        } catch (Exception e) {
        }
        return new OvenLevelCode(code2);
    }

    /**
     * Same first-word rule as parseTemperature, here reached through parseHex.
     */
    private static StatusDecoder parseProbeTemperature(String temperature) {
        int code2 = parseHex(temperature, 0, 4);
        return new OvenStatusCode(code2);
    }

    private static StatusDecoder parseCookTimeMinutes(String minutes) {
        int code2 = 0;
        try {
            if (!minutes.isEmpty()) {
                String sub = minutes.substring(0, 4);
                code2 = Integer.parseInt(sub, 16);
            }
        } catch (Exception e) {
        }
        return new OvenModeCode(code2);
    }

    private static StatusDecoder parseTimerMinutes(String minutes) {
        int code2 = 0;
        try {
            if (!minutes.isEmpty()) {
                String sub = minutes.substring(0, 4);
                code2 = Integer.parseInt(sub, 16);
            }
        } catch (Exception e) {
        }
        return new OvenTimerCode(code2);
    }

    /**
     * The first byte is narrowed to a signed byte, so "c8" (200) is stored as -56 and values from
     * "80" to "ff" become negative. Empty, short or non-hex input gives 0.
     */
    private static StatusDecoder parseByteValue(String keep) {
        byte code2 = 0;
        try {
            if (!keep.isEmpty()) {
                String sub = keep.substring(0, 2);
                code2 = (byte) (Integer.parseInt(sub, 16) & 0xff);
            }
        } catch (Exception e) {
        }
        return new OvenFanCode(code2);
    }

    /**
     * True only for the exact text "01"; every other value is false.
     */
    private static StatusDecoder parseBoolFlag(String mode) {
        boolean code2 = isOn(mode);
        return new OvenLightFlag(code2);
    }

    /**
     * The exact lowercase string "ffff" is treated as no value and gives 0. Otherwise the first
     * 16-bit word is read, with 0 for empty, short or non-hex input.
     */
    private static StatusDecoder parseUnsignedShort(String minimum) {
        int code2 = 0;
        try {
            if (!minimum.isEmpty() && !minimum.equals("ffff")) {
                String sub = minimum.substring(0, 4);
                code2 = Integer.parseInt(sub, 16);
            }
        } catch (Exception e) {
        }
        return new OvenDoorCode(code2);
    }

    /**
     * Falls back to 350 rather than 0 when the value is empty, shorter than four characters or not
     * hex. Otherwise the first word is used as is, so "ffff" gives 65535.
     */
    private static StatusDecoder parseDefaultShort(String temp) {
        int code2 = 350;
        try {
            if (!temp.isEmpty()) {
                String sub = temp.substring(0, 4);
                code2 = Integer.parseInt(sub, 16);
            }
        } catch (Exception e) {
        }
        return new OvenTempCode(code2);
    }

    /**
     * Maps values the same way as parseBoolFlag: the flag is true only for the exact text "01",
     * with no inversion applied.
     */
    private static StatusDecoder parseInvertedFlag(String shut) {
        boolean code2 = isOn(shut);
        return new OvenDoorFlag(code2);
    }

    /**
     * Reads four one-byte fields from a value of at least 20 characters: characters 10-12 hold
     * ampm, 12-14 hour, 14-16 minute and 18-20 chime. Characters 0-10 and 16-18 are not read.
     */
    private static StatusDecoder parseClock(String code) {
        int hour = 0;
        int minute = 0;
        int ampm = 0;
        int chime = 0;
        try {
            if (!code.isEmpty()) {
                String sub = code.substring(10, 12);
                ampm = Integer.parseInt(sub, 16);

                sub = code.substring(12, 14);
                hour = Integer.parseInt(sub, 16);

                sub = code.substring(14, 16);
                minute = Integer.parseInt(sub, 16);

                // Chime is parsed last, so any earlier failure leaves it at 0, and the catch
                // clears the other three. For example, "0000000000010A1E0002" gives ampm 1, hour
                // 10, minute 30 and chime 2.
                sub = code.substring(18, 20);
                chime = Integer.parseInt(sub, 16);
            }
        } catch (Exception e) {
            ampm = 0;
            hour = 0;
            minute = 0;
        }
        // The arguments are passed as ampm, hour, minute and chime, not in the order the fields
        // appear in the value.
        return new OvenFunctionOptions(ampm, hour, minute, chime);
    }


    /**
     * First byte as 0 to 255, or 0 for empty, short or non-hex input, wrapped as an
     * OvenPowerLevel.
     */
    private static StatusDecoder parseAltitude(String code) {
        int num = parseHex(code, 0, 2);
        OvenPowerLevel state = new OvenPowerLevel(num);

        return state;
    }

    /**
     * From here to the end of the class, each parser passes the raw value unchanged to a
     * constructor. No length or hex check happens in this class for these clusters.
     */
    private static StatusDecoder parseFaultAlarm(String code) {
        return new OvenStatus(code);
    }

    private static StatusDecoder parseLeakAlarm(String code) {
        return new MenuModeStatus(code);
    }


    /**
     * Receives the raw value for cluster 0x5a00 without checking it.
     */
    private static StatusDecoder parseSchedule(String code) {
        return new ScheduleSettings(code);
    }

    private static StatusDecoder parseSensorAlarm(String code) {
        return new FourStageStatus(code);
    }

    /**
     * Receives the raw value for cluster 0x5a0a without checking it.
     */
    private static StatusDecoder parsePowerAlarm(String code) {
        return new PowerStatus(code);
    }

    private static StatusDecoder parseOvenAlarm(String code) {
        return new TimerStatus(code);
    }

    /**
     * Receives the raw value for cluster 0x5a0c without checking it.
     */
    private static StatusDecoder parseDoorAlarm(String code) {
        return new ShortStatus(code);
    }

    private static StatusDecoder parseFanAlarm(String code) {
        return new CountStatus(code);
    }

    /**
     * Receives the raw value for cluster 0x5a0d without checking it.
     */
    private static StatusDecoder parseLightAlarm(String code) {
        return new TimerSettings(code);
    }


    /**
     * Receives the raw value for cluster 0x5520 without checking it.
     */
    private static StatusDecoder parseNotification(String code) {
        return new StatusList(code);
    }

    /**
     * Receives the raw value for cluster 0x5900 without checking it.
     */
    private static StatusDecoder parseRecipe(String pod) {
        return new HeaterStatus(pod);
    }

    /**
     * Receives the raw value for cluster 0x5020 without checking it.
     */
    private static StatusDecoder parseProgram(String code) {
        return new StatusFlags(code);
    }

}
