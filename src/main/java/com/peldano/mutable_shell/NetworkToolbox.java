/*
 * Reports whether the device has a connected network and downloads a URL's body as text. The
 * download's outcome comes back as a Result, so callers branch on isSuccess instead of catching
 * exceptions.
 */
package com.peldano.mutable_shell;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.peldano.util.Guard;
import com.peldano.util.RestToolbox;
import com.peldano.util.functional.Failure;
import com.peldano.util.functional.Result;
import com.peldano.util.functional.Success;

import java.io.IOException;

public class NetworkToolbox {

    public static boolean IsConnectedToInternet(Context context) {
        Guard.AssertIsNotNull(context);

        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // When there is no default network the call returns null, which counts as not connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Blocks until the whole response has been read, so it must not run on the UI thread.
     */
    public static Result<String> downloadDataFromUrlAsResult(String url) {
        Guard.AssertIsNotNull(url);

        try {
            return new Success<>(RestToolbox.readStringFromUrl(url));
        } catch (IOException e) {
            // Only IOException is turned into a Failure. The message carries the URL, and the
            // exception is passed along with it.
            return new Failure<>("Error downloading data; url = " + url, e);
        }
    }
}
