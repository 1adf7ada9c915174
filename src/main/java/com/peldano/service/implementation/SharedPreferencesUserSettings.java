/*
 * Keeps string user settings in the app's default SharedPreferences, fetched once in the
 * constructor from the given context. Each method checks its arguments through Guard, which throws
 * IllegalStateException on a null or empty key, and GetValue fails for a key that is not stored
 * instead of returning null.
 */
package com.peldano.service.implementation;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.peldano.service.UserSettings;
import com.peldano.util.Guard;

public class SharedPreferencesUserSettings implements UserSettings {
    //region Private Properties

    private SharedPreferences settings = null;

    //endregion

    //region Constructor

    public SharedPreferencesUserSettings(Context context) {
        Guard.AssertIsNotNull(context);
        settings = PreferenceManager.getDefaultSharedPreferences(context);
    }

    //endregion

    //region UserSettings Implementation

    @Override
    public Boolean IsExistingKey(String key) {
        Guard.AssertIsNotNull(key);
        Guard.AssertIsTrue(!key.isEmpty());

        return settings.contains(key);
    }

    @Override
    public String GetValue(String key) {
        Guard.AssertIsNotNull(key);
        Guard.AssertIsTrue(!key.isEmpty());
        // The key is put in the failure message, so a caller that may meet unknown keys should
        // test IsExistingKey first.
        Guard.AssertIsTrue(IsExistingKey(key), "Non-existant key: " + key);

        String userSetting = settings.getString(key, null);
        Guard.AssertIsNotNull(userSetting);

        return userSetting;
    }

    @Override
    public void SetValue(String key, String value) {
        Guard.AssertIsNotNull(key);
        Guard.AssertIsTrue(!key.isEmpty());
        Guard.AssertIsNotNull(value);

        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following GetValue already sees the new value.
        editor.apply();
    }

    //endregion
}
