/*
 * StoreDataToLocal encrypts a value with AES and saves it as Base64 text under its key in private
 * preferences. LoadDataFromLocal runs the same steps in reverse. Both build a new cipher on each
 * call through cipher, so the key and IV always follow the current seed.
 */
package com.ge.commonframework.systemUtility;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Values stored encrypted in the "save" preferences. The AES key comes from a seed of the package
 * name and the device's ANDROID_ID, so a value saved under another seed cannot be read back: Load
 * then returns the text "BadPaddingException".
 */
public class DataManager {

    private static final String PREFS_NAME = "save";

    public static void StoreDataToLocal(Context context, String key, String value) {
        try {
            String stored = Base64.encodeToString(cipher(context, Cipher.ENCRYPT_MODE)
                    .doFinal(value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, stored).apply();
        } catch (Exception e) {
            // Any failure, such as a null value, is only printed, and the earlier stored value
            // stays in place.
            e.printStackTrace();
        }
    }

    /**
     * Nothing stored gives "", never null.
     */
    public static String LoadDataFromLocal(Context context, String key) {
        String stored = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
        // An absent or empty entry returns "" at once without touching the cipher.
        if (stored.isEmpty())
            return "";
        try {
            return new String(cipher(context, Cipher.DECRYPT_MODE)
                    .doFinal(Base64.decode(stored, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (BadPaddingException e) {
            // A wrong key usually fails the PKCS5 padding check and gives this marker instead of
            // "". Other failures, such as Base64 that does not decode, fall to the next catch.
            return "BadPaddingException";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static Cipher cipher(Context context, int mode) throws Exception {
        String seed = context.getPackageName() + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // SHA-256 yields 32 bytes: bytes 0 to 15 become the AES-128 key and bytes 16 to 31 the CBC
        // IV.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"),
                new IvParameterSpec(Arrays.copyOfRange(hash, 16, 32)));
        return cipher;
    }
}
