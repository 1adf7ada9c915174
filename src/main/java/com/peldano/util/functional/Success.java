package com.peldano.util.functional;

import java.util.NoSuchElementException;

/**
 * The value may be null; a Success only says that the operation itself worked.
 */
public final class Success<T> implements Result<T>
{
    private final T result;

    public Success(final T result)
    {
        this.result = result;
    }

    @Override
    public String getErrorMessage()
    {
        // Throws rather than returning null, so a missed isSuccess check fails loudly.
        throw new NoSuchElementException("There is no error message in Success.");
    }

    @Override
    public T getResult()
    {
        return result;
    }

    @Override
    public boolean isSuccess()
    {
        return true;
    }

    @Override
    public String toString()
    {
        // A null result prints as "result=null".
        return "Success{" +
                "result=" + result +
                '}';
    }
}
