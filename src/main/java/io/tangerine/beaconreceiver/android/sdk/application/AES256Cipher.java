package io.tangerine.beaconreceiver.android.sdk.application;

import android.util.Base64;

import io.tangerine.beaconreceiver.android.sdk.utils.TGRLog;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256/CBC/PKCS5 with the 32-character key; the IV is the key's first 16 bytes. The result is
 * Base64 without line breaks, or null when the input is null or encryption fails.
 */
public class AES256Cipher {

    public static String encrypt(String plainText, String key) {
        if (plainText == null) {
            return null;
        }
        try {
            byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"),
                    new IvParameterSpec(keyBytes, 0, 16));
            return Base64.encodeToString(cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
            return null;
        }
    }
}
