package com.pellarex.sincere.hospice.security;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences whose values, and keys when encryptKeys is set, are stored encrypted with
 * secureKey. Encryption is deterministic, so an encrypted key always finds its entry again.
 */
public class SecurePreferences {
    private final SharedPreferences preferences;
    private final String secureKey;
    private final boolean encryptKeys;

    public SecurePreferences(Context context, String preferenceName, String secureKey, boolean encryptKeys) {
        this.preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        this.secureKey = secureKey;
        this.encryptKeys = encryptKeys;
    }

    private String toKey(String key) {
        return encryptKeys ? EncryptData.encrypt(secureKey, key) : key;
    }

    /**
     * Stores the value; a null value removes the key.
     */
    public void put(String key, String value) {
        if (value == null) {
            removeValue(key);
        } else {
            preferences.edit().putString(toKey(key), EncryptData.encrypt(secureKey, value)).apply();
        }
    }

    public void removeValue(String key) {
        preferences.edit().remove(toKey(key)).apply();
    }

    /**
     * The stored value, or null when the key is absent or its value cannot be decrypted.
     */
    public String getString(String key) {
        String value = preferences.getString(toKey(key), null);
        if (value == null) {
            return null;
        }
        try {
            return EncryptData.decrypt(secureKey, value);
        } catch (Exception e) {
            return null;
        }
    }
}
