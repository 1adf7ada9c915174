/*
 * Unwraps a Result, returning the given substitute value whenever the Result is not a success, so
 * the caller never reaches a Failure's throwing getResult.
 */
package com.peldano.util.functional;

import com.peldano.util.Guard;

public class FunctionalToolbox
{
    public static <T> T  coalesceResult(final Result<T> result, final T substitutionForFailure) {
        Guard.AssertIsNotNull(result);

        if (result.isSuccess()) {
            return result.getResult();
        }
        return substitutionForFailure;
    }
}
