package com.peldano.util;

import com.peldano.util.functional.Result;

/**
 * Like Guard, but for Results: a failed Result throws IllegalStateException with its error message.
 */
public class ResultGuard {

    public static void AssertResultIsSuccessful(final Result<?> result) {
        Guard.AssertIsNotNull(result);

        if (!result.isSuccess()) {
            // Reached only for a Failure, so getErrorMessage is never called on a Success, which
            // would throw.
            Guard.Fail(result.getErrorMessage());
        }
    }
}
