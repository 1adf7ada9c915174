/*
 * Decides whether a launch intent asks for a test run: only an extras string under "RunTests"
 * equal exactly to "1" gives true, while missing extras, a missing key, an empty string or any
 * other value such as "true" give false.
 */
package com.privotec;

import android.content.Intent;
import android.os.Bundle;

import com.peldano.util.Guard;

public class TestToolbox {

    public static boolean ShouldTestsBeRun (Intent intent) {
        Guard.AssertIsNotNull(intent);

        Bundle extras = intent.getExtras();

        if (extras == null ) {
            return false;
        }

        String testSuiteNameKey = "RunTests";

        String testSuiteRunString = extras.getString(testSuiteNameKey);

        if (testSuiteRunString == null) {
            return false;
        }
        if (testSuiteRunString.isEmpty()) {
            return false;
        }
        if (!testSuiteRunString.equals("1")) {
            return false;
        }

        return true;

    }
}
