package com.peldano.cache;

import com.peldano.util.functional.Result;

import java.io.Serializable;

/**
 * Fetches a value from the network for CoreDataCache.get, on the caller's thread; a Failure makes
 * the cache fall back to an expired disk value, then to the default value.
 */
public interface ICoreDataNetworkCallFunction
{
    /**
     * A Success must hold a non-null value, since cache values must not be null.
     */
    Result<Serializable> makeNetworkCall();
}
