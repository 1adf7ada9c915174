package com.privotec;

import android.content.Context;
import android.util.Log;

/**
 * Runs the built-in test suite; BaseActivity calls it when the launching intent asks for tests.
 */
public class MasterTest {
    private static final String TAG = "MasterTest";

    public static void Test(Context appContext) {
        Log.i(TAG, "Test - Start");
        // Runs on the calling thread; an exception thrown from it skips the Finish line.
        RestClient_Test.Test(appContext);
        Log.i(TAG, "Test - Finish");
    }
}
