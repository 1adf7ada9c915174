/*
 * Lets view code ask about connectivity; the answer comes straight from NetworkToolbox.
 */
package com.peldano.view;

import android.content.Context;

import com.peldano.mutable_shell.NetworkToolbox;

public class Utils {

    public static boolean isNetworkAvailable(Context context) {
        return NetworkToolbox.IsConnectedToInternet(context);
    }
}
