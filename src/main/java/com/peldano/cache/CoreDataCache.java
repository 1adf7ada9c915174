package com.peldano.cache;

import com.peldano.cache.ICache.CachedValue;
import com.peldano.util.Guard;
import com.peldano.util.functional.Failure;
import com.peldano.util.functional.Result;

import java.io.Serializable;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * A two-level cache: a fast primary (memory) cache in front of a secondary (disk) cache, with a
 * network call and then a default value as the fallbacks.
 */
public class CoreDataCache
{
    private ICache primaryCache = null;
    private ICache secondaryCache = null;

    private final static Object lockForUpdateBothCaches = new Object();
    private final static Object lockForGet = new Object();

    /**
     * Keys are 1 to 64 characters, drawn only from lowercase letters, digits, underscore and
     * hyphen.
     */
    private final static int legalKeyMaxLength = 64;
    private final static String legalKeyPatternCharacters = "a-z0-9_-";
    private final static Pattern legalKeyPattern = Pattern.compile("[" + legalKeyPatternCharacters + "]{1," +
            legalKeyMaxLength + "}");

    public CoreDataCache(ICache aPrimaryCache, ICache aSecondaryCache) {
        Guard.AssertIsTrue(aPrimaryCache != null);
        Guard.AssertIsTrue(aSecondaryCache != null);
        primaryCache = aPrimaryCache;
        secondaryCache = aSecondaryCache;
    }

    ///
    /// Begin Key validation and formatting.
    ///

    private static boolean isKeyValid(final String src) {
        boolean ok =  legalKeyPattern.matcher(src).matches();
        if (!ok) {
            return false;
        }
        return true;
    }

    /**
     * Example: "My Key!" becomes "my_key_". Longer input is cut to 64 characters. An empty string
     * fails the assert because the pattern needs at least one character.
     */
    public static String formatKey(String src) {
        src = src.toLowerCase();
        // Substitute invalid characters
        String substituted = src.replaceAll("[^"+ legalKeyPatternCharacters +"]", "_");
        int numChars = Math.min(legalKeyMaxLength, substituted.length());
        String key = substituted.substring(0, numChars);
        Guard.AssertIsTrue(isKeyValid(key), "Invalid key: " + key);
        return key;
    }

    static Result<CachedValue> filterResultWithExpiry(
            final Result<CachedValue> result, final Date date, int cacheTimeoutInSeconds) {
        Guard.AssertIsNotNull(result);
        Guard.AssertIsNotNull(date);
        Guard.AssertIsTrue(cacheTimeoutInSeconds > 0);

        if (!result.isSuccess()) {
            return result;
        }

        final Date cachedDate = result.getResult().getCachedDate();
        final long diffInMillis = date.getTime() - cachedDate.getTime();
        final long diffSeconds = TimeUnit.MILLISECONDS.toSeconds(diffInMillis);

        // Entries dated in the future (negative age) also count as expired. Whole seconds are
        // used, so 59.9 s with a 60 s timeout is still valid.
        if (!(0 <= diffSeconds && diffSeconds < cacheTimeoutInSeconds)) {
            return new Failure<>("Timeout expired");
        }
        return result;
    }

    private CachedValue updateValueInBothCaches(String key, CachedValue val) {
        // Update both caches under one lock so that they stay consistent with each other.
       synchronized(lockForUpdateBothCaches) {
           // Writes the disk cache first, then memory. Both entries get fresh dates, even when the
           // value came from an older disk entry.
           secondaryCache.add(key, val.getValue());
           primaryCache.add(key, val.getValue());
           return val;
       }
    }

    ///
    /// Begin Get business.
    ///

    public Serializable get(String key,
                            final ICoreDataNetworkCallFunction networkCallFunction,
                            Serializable defaultValue,
                            int primaryCacheTimeoutInSeconds,
                            int secondaryCacheTimeoutInSeconds) {
        ICache.CachedValue cacheVal = getCacheValue(key, networkCallFunction, defaultValue,
                primaryCacheTimeoutInSeconds, secondaryCacheTimeoutInSeconds);
        Guard.AssertIsNotNull(cacheVal.getValue());
        return cacheVal.getValue();
    }

    private CachedValue getCacheValue(String key,
                            final ICoreDataNetworkCallFunction networkCallFunction,
                            Serializable defaultValue,
                            int primaryCacheTimeoutInSeconds,
                            int secondaryCacheTimeoutInSeconds) {

        Guard.AssertIsTrue(!key.isEmpty());
        Guard.AssertIsTrue(isKeyValid(key));
        Guard.AssertIsNotNull(networkCallFunction);
        Guard.AssertIsNotNull(defaultValue);

        // ## Attempt to get from memory.
        Result<CachedValue> result = getFromCacheUsingExpiryTimeout(
                primaryCache, key, primaryCacheTimeoutInSeconds);
        if (result.isSuccess()) {
            return result.getResult();
        }

        // ## Attempt to get from disk.
        result = getFromCacheUsingExpiryTimeout(
                secondaryCache, key, secondaryCacheTimeoutInSeconds);
        if (result.isSuccess()) {
            // Re-checks memory under the lock so two threads that both hit disk do not overwrite a
            // fresher memory entry.
            synchronized (lockForGet) {
                // Another thread might have updated the memory cache while we were trying to
                // read from disk.
                Result<CachedValue> memoryResult = getFromCacheUsingExpiryTimeout(
                        primaryCache, key, primaryCacheTimeoutInSeconds);
                if (memoryResult.isSuccess()) {
                    return memoryResult.getResult();
                }
                // Great.  We got the item from the disk cache.  Let's also update the memory cache.
                primaryCache.add(key, result.getResult().getValue());
                return result.getResult();
            }
        }

        // ## Something went wrong.  Try to get the data from the network.
        Result<Serializable> networkResult = networkCallFunction.makeNetworkCall();

        if (networkResult.isSuccess()) {
            // # Network call succeeded.  Try and save the results in the cache.
            synchronized (lockForGet) {
                // Another thread might have updated the memory cache while we were trying to get
                // the info from the network.
                result = getFromCacheUsingExpiryTimeout(
                        primaryCache, key, primaryCacheTimeoutInSeconds);
                if (result.isSuccess()) {
                    return result.getResult();
                }

                CachedValue val = new ICache.CachedValue(networkResult.getResult());
                return updateValueInBothCaches(key, val);
            }
        }

        // ## Something went wrong.  Try to get the data from the secondary cache in case we'd
        // ## fetched it while some other thread were trying to get it from network.
        result = secondaryCache.get(key); // No expiry.
        if (result.isSuccess()) {
            return updateValueInBothCaches(key, result.getResult());
        }

        // ## Failed to get the info from network.  Let's at least try and prevent the UI from
        // ## crashing.
        CachedValue val = new ICache.CachedValue(defaultValue);
        return updateValueInBothCaches(key, val);
    }

    static private Result<CachedValue> getFromCacheUsingExpiryTimeout(
            ICache cache, String key, int cacheTimeoutInSeconds)
    {
        Guard.AssertIsNotNull(cache);
        Guard.AssertIsTrue(cacheTimeoutInSeconds > 0);
        final Result<CachedValue> cachedResult = cache.get(key);
        Result<CachedValue> result;
        if (cachedResult.isSuccess()) {
            Date currentDate = ICache.getCurrentDateTime();
            result = filterResultWithExpiry(cachedResult, currentDate, cacheTimeoutInSeconds);
        } else {
            result = new Failure<>("Not found in cache");
        }
        return result;
    }

}
