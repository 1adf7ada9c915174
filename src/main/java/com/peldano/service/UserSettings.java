package com.peldano.service;

/**
 * Settings kept for the user as strings under string keys.
 */
public interface UserSettings {
    Boolean IsExistingKey(String key);

    /**
     * Check IsExistingKey first; the interface defines no value for a missing key.
     */
    String GetValue(String key);

    void SetValue(String key, String value);
}
