package com.pellarex.sincere.hospice.security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Deterministic AES encryption of text: the same password and text always give the same output,
 * because DBAdapter finds rows by comparing encrypted values. The IV is an HMAC of the text
 * (synthetic IV) and is stored in front of the cipher text; the output is Base64 without line
 * breaks. null stays null.
 */
public class EncryptData {
    private static final byte[] SALT = "sincere.hospice.data".getBytes(StandardCharsets.UTF_8);
    private static final int IV_LENGTH = 16;
    private static final Map<String, byte[]> keys = new HashMap<String, byte[]>();

    public static String encrypt(String password, String plain) {
        if (plain == null) {
            return null;
        }
        try {
            byte[] key = key(password);
            byte[] data = plain.getBytes(StandardCharsets.UTF_8);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, 32, 32, "HmacSHA256"));
            byte[] iv = Arrays.copyOf(mac.doFinal(data), IV_LENGTH);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 32, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(data);
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reverses encrypt. "" (stored for missing values) gives "".
     */
    public static String decrypt(String password, String encrypted) {
        if (encrypted == null || encrypted.isEmpty()) {
            return encrypted;
        }
        try {
            byte[] key = key(password);
            byte[] data = Base64.decode(encrypted, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, 0, 32, "AES"), new IvParameterSpec(data, 0, IV_LENGTH));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot decrypt", e);
        }
    }

    /**
     * 64 bytes derived from the password: the AES key, then the HMAC key. Derived once per password.
     */
    private static synchronized byte[] key(String password) throws Exception {
        byte[] key = keys.get(password);
        if (key == null) {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            key = factory.generateSecret(new PBEKeySpec(password.toCharArray(), SALT, 10000, 512)).getEncoded();
            keys.put(password, key);
        }
        return key;
    }
}
