/*
 * Checks how StatusDecoder turns an ERD key and its hex value into typed objects, mostly through
 * parseByCluster, which picks the result class from the key. Each check casts the result to the
 * class expected for that key, so a key that now maps to another class fails with a
 * ClassCastException before any value is compared. The gas cooktop test works differently: it
 * writes raw values into the ApplianceStore singleton under one appliance id, then lets the
 * parseSensor factories read them back. The fridge cases pin down which bytes are read as signed.
 */
package com.ge.monogram.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.monogram.compartment.IntPair;
import com.ge.monogram.compartment.IntQuad;
import com.ge.monogram.cooking.OvenModeName;
import com.ge.monogram.cooking.OvenOptions;
import com.ge.monogram.cooking.OvenTimePair;
import com.ge.monogram.cooking.OvenTimeSetting;
import com.ge.monogram.status.HeaterStatus;
import com.ge.monogram.status.StatusCode;
import com.ge.monogram.status.StatusFlags;
import com.ge.monogram.status.StatusList;
import com.ge.monogram.status2.CountStatus;
import com.ge.monogram.status2.OvenStatus;
import com.ge.monogram.status2.ShortStatus;
import com.ge.monogram.status2.TimerSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ERD decoding rules the oven, pizza oven and gas cooktop screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class StatusDecoderTest {
    /**
     * Appliance id used as the key for every value written to and read from ApplianceStore in
     * these tests.
     */
    private static final String JID = "aabbccddeeff_user@example/wildcat";

    /**
     * Shorthand for the cluster-based factory; a key it does not handle gives null, as the 0x5901
     * check below shows.
     */
    private static StatusDecoder decode(String erd, String value) {
        return StatusDecoder.parseByCluster(erd, value);
    }

    @Test
    public void ovenCavityModeTemperatureAndTimers() {
        // Mode byte 01 on the first cavity key decodes to the bake text, which uses a temperature.
        OvenModeName bake = (OvenModeName) decode("0x5101", "01");
        assertEquals(OvenModeName.ovenBakeText, bake.modeText);
        assertTrue(bake.usesTemperature);
        // Byte 16 on the second cavity key decodes to self clean, which has no temperature.
        OvenModeName clean = (OvenModeName) decode("0x5201", "16");
        assertEquals(OvenModeName.selfCleanText, clean.modeText);
        assertFalse(clean.usesTemperature);
        // An empty value falls back to the dash text rather than failing.
        assertEquals(OvenModeName.dashText, ((OvenModeName) decode("0x5101", "")).modeText);

        // cook setting: mode byte, 16-bit set temperature, probe temperature in chars 10-14
        OvenTimeSetting setting = (OvenTimeSetting) decode("0x5100", "0201900000005A");
        // Traced: 02 is the mode, 0x0190 is 400 and the trailing 0x005A is 90.
        assertEquals(2, setting.mode);
        assertEquals(400, setting.temperature);
        assertEquals(90, setting.probeTemperature);
        // An empty value on 0x5109 still yields 350, so this key does not depend on the hex value.
        assertEquals(350, ((IntOption) decode("0x5109", "")).code);
        // Two-byte values read unsigned: 0x004B is 75 and 0x001E is 30.
        assertEquals(75, ((IntOption) decode("0x5104", "004B")).code);
        assertEquals(30, ((IntOption) decode("0x5205", "001E")).code);
        // The one-byte 0xFB reads as signed, giving -5 rather than 251.
        assertEquals(-5, ((IntOption) decode("0x5106", "FB")).code);

        // The value holds high then low: 0x0226 is 550 and 0x00AA is 170.
        OvenTimePair range = (OvenTimePair) decode("0x5008", "022600AA");
        assertEquals(170, range.lowTemperature);
        assertEquals(550, range.highTemperature);
        // 0x08 on the options key sets the convection flag.
        assertTrue(((OvenOptions) decode("0x5007", "08")).convection);

        // readFlag reads key 0x0007 from the store for this appliance: 01 passes through
        // unchanged, while FF comes back as 00.
        ApplianceStore.getInstance().updateValue(JID, "0x0007", "01");
        assertEquals("01", StatusDecoder.readFlag(JID));
        ApplianceStore.getInstance().updateValue(JID, "0x0007", "FF");
        assertEquals("00", StatusDecoder.readFlag(JID));
        // A key outside the decoded clusters gives null instead of an object.
        assertNull(decode("0x5901", "01"));
    }

    @Test
    public void pizzaOvenStateTemperaturesAndTimer() {
        // State 03 is not done, 05 sets isDone, and an empty value gives state -1.
        OvenStatus cooking = (OvenStatus) decode("0x5a09", "03");
        assertEquals(3, cooking.state);
        assertFalse(cooking.isDone);
        assertTrue(((OvenStatus) decode("0x5a09", "05")).isDone);
        assertEquals(-1, ((OvenStatus) decode("0x5a09", "")).state);

        // the keys the screens read back after the settings screen wrote them
        assertEquals(300, ((ShortStatus) decode("0x5a0c", "012C")).value);
        assertEquals(125, ((CountStatus) decode("0x5a0b", "007D")).value);
        // The three bytes map in order to hours, minutes and seconds: 01, 00, 01.
        TimerSettings reminders = (TimerSettings) decode("0x5a0d", "010001");
        assertEquals(1, reminders.hours);
        assertEquals(0, reminders.minutes);
        assertEquals(1, reminders.seconds);
    }

    @Test
    public void gasCooktopBurnersLockAndTimer() {
        // The parseSensor factories below read these stored values by appliance id, so the writes
        // must happen first.
        ApplianceStore store = ApplianceStore.getInstance();
        store.updateValue(JID, "0x5900", "03");
        // A status byte, then six 4-character burner entries; the first, 0141, must decode to
        // flagA set with code 0x41, and the second, 00FF, to code -1.
        store.updateValue(JID, "0x5520", "01" + "0141" + "00FF" + "0000" + "0000" + "0000" + "0000");
        store.updateValue(JID, "0x5020", "030001");
        store.updateValue(JID, "0x5105", "005A");

        // Level 3 from 0x5900 reports locked; a HeaterStatus built from an empty value is
        // unlocked.
        HeaterStatus lock = HeaterStatus.parseSensor(JID);
        assertEquals(3, lock.level);
        assertTrue(lock.locked);
        StatusList burners = StatusList.parseSensor(JID);
        assertEquals(StatusDecoder.on.toUpperCase(), burners.prefix);
        assertEquals(6, burners.entries.size());
        assertTrue(burners.entries.get(0).flagA);
        assertEquals(0x41, burners.entries.get(0).code);
        assertEquals(-1, burners.entries.get(1).code);
        // The stored 030001 must set alarms one, two and five and leave alarm three clear.
        StatusFlags alarms = StatusFlags.parseSensor(JID);
        assertTrue(alarms.alarmOne && alarms.alarmTwo && alarms.alarmFive);
        assertFalse(alarms.alarmThree);
        // 0x005A stored on 0x5105 reads back as 90.
        assertEquals(90, StatusCode.parseSensor(JID).value);
        assertFalse(new HeaterStatus("").locked);
    }

    @Test
    public void fridgeWaterFilterTypeComesFromTheFirstByte() {
        assertEquals(0, ((IntOption) decode("0x1019", "00")).code);
        assertEquals(3, ((IntOption) decode("0x1019", "03")).code);
        // ff does not pass through as 255; the filter type comes out as 4.
        assertEquals(4, ((IntOption) decode("0x1019", "ff")).code);
    }

    @Test
    public void fridgeTemperaturesBelowZeroAreSignedBytes() {
        // fresh food 37, freezer -2; limits 34..47 and -6..6, as the temperature screen writes them
        IntPair setpoint = (IntPair) decode("0x1005", "25FE");
        assertEquals(37, setpoint.min);
        assertEquals(-2, setpoint.max);
        // Four signed bytes land in start, end, step and count in order: 0x22 is 34, 0x2F is 47,
        // 0xFA is -6 and 0x06 is 6.
        IntQuad limits = (IntQuad) decode("0x100b", "222FFA06");
        assertEquals(34, limits.start);
        assertEquals(47, limits.end);
        assertEquals(-6, limits.step);
        assertEquals(6, limits.count);
    }
}
