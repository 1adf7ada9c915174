/*
 * Contract for key-value caches of Serializable values: add stores a value stamped with the time
 * it was added, get returns it with that stamp wrapped in a Result, and remove drops it.
 * CachedValue is itself Serializable so that disk caches can write the value and its date
 * together.
 */
package com.peldano.cache;

import com.peldano.util.Guard;
import com.peldano.util.functional.Result;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public interface ICache
{
    void                  add(String key, final Serializable value);
    Result<CachedValue>   get(String key);
    void                  remove(String key);

    // Helper functions
    static Date getCurrentDateTime() {
        return Calendar.getInstance().getTime();
    }

    static int calcDateDiffInSeconds(Date date1, Date date2) {
        Guard.AssertIsNotNull(date1);
        Guard.AssertIsNotNull(date2);
        // The result ignores argument order and truncates, so 0 ms and 2500 ms give 2 seconds.
        return Math.abs((int) ((date2.getTime() - date1.getTime()) / 1000));
    }

    class CachedValue implements Serializable {
        private Serializable value = null;
        private Date cachedDate = null;

        public CachedValue(Serializable value) {
            Guard.AssertIsTrue(value != null);
            this.value = value;
            this.cachedDate = ICache.getCurrentDateTime();
        }

        public CachedValue(Serializable value, Date cachedDate) {
            Guard.AssertIsTrue(value != null);
            Guard.AssertIsTrue(cachedDate != null);
            this.value = value;
            this.cachedDate = cachedDate;
        }

        public Serializable getValue() {
            return value;
        }

        public Date getCachedDate() {
            return cachedDate;
        }
    }
}
