package com.peldano.mutable_shell;

import android.content.Context;

import com.peldano.util.Util;

/**
 * Read-only facts about the installed app, looked up on every call.
 */
public class EnvironmentSettings {

    /**
     * The installed app's version name, e.g. "5.14.0"; it is sent to the CMS as the version.
     */
    public static String getCurrentVersionString(Context context) {
        return Util.getAppVersion(context);
    }
}
