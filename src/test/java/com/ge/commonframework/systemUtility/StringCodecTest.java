/*
 * Fixes StringCodec's outputs for ERD hex values, temperatures by unit flag and text encoding,
 * using worked values; both hex helpers map an empty input to an empty output.
 */
package com.ge.commonframework.systemUtility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StringCodecTest {

    @Test
    public void convertsErdValues() {
        assertEquals("200", StringCodec.hexToDecimal("00c8"));
        assertEquals("", StringCodec.hexToDecimal(""));
        // Each byte becomes its decimal number followed by the separator, the last byte included:
        // 01, 02, 03 and 0a give "1.2.3.10.".
        assertEquals("1.2.3.10.", StringCodec.formatVersion("0102030a", "."));
        assertEquals("", StringCodec.formatVersion("", "."));
    }

    @Test
    public void convertsTemperaturesByUnitFlag() {
        // Flag "01" converts Fahrenheit to Celsius, (350 − 32) × 5 / 9 ≈ 176.7 shown as 177; it
        // also converts 3 °C back to 3 × 9 / 5 + 32 = 37.4, given as 37. Flag "00" passes 350
        // through unchanged.
        assertEquals(177, StringCodec.toDisplayTemperature("01", 350));
        assertEquals(350, StringCodec.toDisplayTemperature("00", 350));
        assertEquals(37, StringCodec.toDeviceTemperature("01", 3));
        assertEquals("177\u00b0C", StringCodec.formatTemperature("01", 350));
    }

    @Test
    public void encodesTextAsHexThenBase64() {
        // Each character becomes its code in two hex digits: Z 5a, V 56, 1 31. Base64 then encodes
        // those six characters as text, not the three bytes they spell.
        assertEquals("5a5631", StringCodec.toHex("ZV1"));
        assertEquals("NWE1NjMx", StringCodec.toBase64(StringCodec.toHex("ZV1")));
    }
}
