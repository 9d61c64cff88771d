package com.ge.commonframework.systemUtility;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Conversions of ERD values: hex to decimal text, version bytes to dotted text, temperatures
 * between the device unit (Fahrenheit) and the display unit (flag "01" = Celsius), and the
 * hex-then-base64 encoding of text.
 */
public class StringCodec {

    // "0a" gives "10"; "" stays "".
    public static String hexToDecimal(String hex) {
        return hex.trim().isEmpty() ? "" : String.valueOf(Long.parseLong(hex.trim(), 16));
    }

    // Each byte as a decimal number followed by the separator: "01020304", "." gives "1.2.3.4.".
    public static String formatVersion(String hex, String separator) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i + 2 <= hex.length(); i += 2)
            text.append(Integer.parseInt(hex.substring(i, i + 2), 16)).append(separator);
        return text.toString();
    }

    public static int toCelsius(int fahrenheit) {
        return Math.round((fahrenheit - 32) * 5 / 9f);
    }

    public static int toFahrenheit(int celsius) {
        return Math.round(celsius * 9 / 5f + 32);
    }

    public static int toDisplayTemperature(String unitFlag, int fahrenheit) {
        return "01".equals(unitFlag) ? toCelsius(fahrenheit) : fahrenheit;
    }

    public static int toDeviceTemperature(String unitFlag, int temperature) {
        return "01".equals(unitFlag) ? toFahrenheit(temperature) : temperature;
    }

    public static String formatTemperature(String unitFlag, int fahrenheit) {
        return toDisplayTemperature(unitFlag, fahrenheit) + ("01".equals(unitFlag) ? "\u00b0C" : "\u00b0F");
    }

    // "AB" gives "4142".
    public static String toHex(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8))
            hex.append(String.format("%02x", b));
        return hex.toString();
    }

    public static String toBase64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
