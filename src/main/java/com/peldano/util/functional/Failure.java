/*
 * The unsuccessful Result, holding a non-empty error message and an optional exception. It reports
 * isSuccess as false and throws on getResult, so callers must check isSuccess before unwrapping.
 */
package com.peldano.util.functional;

import com.peldano.util.Guard;

import java.util.NoSuchElementException;

public final class Failure<T> implements Result<T>
{
    private final String errorMessage;
    private final Exception exception;

    /**
     * Copies the message and exception from another failed Result. The cast throws
     * ClassCastException if that Result is failed but is not a Failure.
     */
    public Failure(final Result theOther)
    {
        Guard.AssertIsNotNull(theOther);
        Guard.AssertIsTrue(!theOther.isSuccess());

        Failure<T> original = (Failure<T>) theOther;

        this.errorMessage = original.errorMessage;
        this.exception = original.exception;
    }

    public Failure(final String errorMessage)
    {
       this(errorMessage, null);
    }

    public Failure(final String errorMessage, final Exception exception)
    {
        // An empty message fails the assertion, and a null message throws NullPointerException.
        // The exception may be null, as the one-argument constructor passes.
        Guard.AssertIsTrue(false == errorMessage.isEmpty());
        this.errorMessage = errorMessage;
        this.exception = exception;
    }

    public Exception getException()
    {
        return exception;
    }

    @Override
    public String getErrorMessage()
    {
        return errorMessage;
    }

    @Override
    public T getResult()
    {
        throw new NoSuchElementException("There is no result in Failure.");
    }

    @Override
    public boolean isSuccess()
    {
        return false;
    }

    @Override
    public String toString()
    {
        return "Failure{" +
                "errorMessage='" + errorMessage + '\'' +
                ", exception=" + exception +
                '}';
    }



}
