package com.peldano.util.functional;

/**
 * The outcome of an operation: a Success holding a value, or a Failure holding an error message.
 */
public interface Result<T>
{
    boolean isSuccess();

    T getResult();

    /**
     * Only meaningful when isSuccess is false; Success throws here.
     */
    String getErrorMessage();
}
