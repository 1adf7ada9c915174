/*
 * Condition checks that throw IllegalStateException when they fail. Each overload without a
 * message passes a fixed default to the one that takes a message, and Fail throws unconditionally.
 */
package com.peldano.util;

public class Guard {

    //region Condition Assertions

    public static void AssertIsNotNull(final Object object) {
        AssertIsNotNull(object, "Guard.AssertIsNotNull failed.");
    }

    public static void AssertIsNotNull(final Object object, final String exceptionMessage) {
        if (object == null) {
            throw new IllegalStateException(exceptionMessage);
        }
    }

    public static void AssertIsTrue(final boolean booleanExpression) {
        AssertIsTrue(booleanExpression, "Guard.AssertIsTrue failed.");
    }

    public static void AssertIsTrue(final boolean booleanExpression, final String exceptionMessage) {
        if (!booleanExpression) {
            throw new IllegalStateException(exceptionMessage);
        }
    }

    public static void Fail() {
        Fail("Guard.Fail called.");
    }

    /**
     * Never returns normally, so code after a call to it does not run.
     */
    public static void Fail(final String exceptionMessage) {
        throw new IllegalStateException(exceptionMessage);
    }

    //endregion
}
