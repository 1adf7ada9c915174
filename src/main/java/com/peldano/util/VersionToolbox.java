/*
 * Checks a version string against a hardcoded major.minor prefix and returns a Result: Success
 * with a fixed message, or Failure explaining the expected prefix.
 */
package com.peldano.util;

import com.peldano.util.functional.Failure;
import com.peldano.util.functional.Result;
import com.peldano.util.functional.Success;

public class VersionToolbox
{
    // All hardcoded versions must start with this string
    static final String CurrentVersionString = "5.14";

    public static Result<String> isAppVersionCorrect(final String appVersionString)
    {
        Guard.AssertIsNotNull(appVersionString);

        // The trailing dot matters. Example: "5.14.3" passes, while "5.140.1" and a bare "5.14"
        // fail.
        if (!appVersionString.startsWith(CurrentVersionString + "."))
        {
            final String UserString = "Version should have started with [" +
                    CurrentVersionString + ".]; " + "current version is " +
                    "[" + appVersionString + "]";

            return new Failure<>(UserString);
        }

        final String SuccessMessage = "App version is correct.";
        return new Success<>(SuccessMessage);
    }
}
