/*
 * Keeps CachedValue entries in a Hashtable, whose methods are each synchronized. A missing key
 * comes back as a Failure rather than null.
 */
package com.peldano.cache;

import com.peldano.util.Guard;
import com.peldano.util.functional.Failure;
import com.peldano.util.functional.Result;
import com.peldano.util.functional.Success;

import java.io.Serializable;
import java.util.Hashtable;

public class InMemoryCache implements ICache
{
    Hashtable<String, ICache.CachedValue> hashtable = null;

    public InMemoryCache() {
        hashtable = new Hashtable<String, ICache.CachedValue>();
    }

    @Override
    public void add(String key, final Serializable value) {
        Guard.AssertIsNotNull(key);
        Guard.AssertIsTrue(key.length() > 0);

        // The entry gets the current time as its stamp, so re-adding a value resets its age.
        ICache.CachedValue val = new ICache.CachedValue(value, ICache.getCurrentDateTime());
        hashtable.put(key, val);
    }

    /**
     * This overload is not part of ICache; it stores the wrapper as given and keeps its original
     * cachedDate instead of restamping it.
     */
    public void add(String key, final ICache.CachedValue val) {
        Guard.AssertIsNotNull(key);
        Guard.AssertIsTrue(key.length() > 0);

        // It might be cleaner to just keep adding the value, instead of the wrapper.
        hashtable.put(key, val);
    }

    @Override
    public void remove(String key) {
        Guard.AssertIsNotNull(key);
        Guard.AssertIsTrue(key.length() > 0);

        hashtable.remove(key);
    }

    @Override
    public Result<ICache.CachedValue> get(String key) {
        Guard.AssertIsNotNull(key);
        Guard.AssertIsTrue(key.length() > 0);

        ICache.CachedValue val = hashtable.get(key);
        if (val != null) {
            return new Success<>(val);
        } else {
            return new Failure<>("Value not found in cache.");
        }
    }
}
