/*
 * Writes each value, wrapped in a CachedValue with its date, to a DiskLruCache directory under the
 * app's cache folder using Java serialization, capped at 10MB. Writes and removals turn I/O errors
 * into RuntimeException. Reads turn a missing, unreadable or undeserialisable entry into a
 * Failure, so the caller sees a miss.
 */
package com.peldano.cache;

import android.content.Context;

import com.peldano.util.Guard;
import com.peldano.util.functional.Failure;
import com.peldano.util.functional.Result;
import com.peldano.util.functional.Success;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class PersistentCache implements ICache
{
    private final int DISK_CACHE_SIZE = 1024 * 1024 * 10; // 10MB
    private DiskLruCache diskLruCache = null;

    public PersistentCache(Context context, String cacheName) {
        Guard.AssertIsTrue(context != null);
        Guard.AssertIsTrue(!cacheName.isEmpty());
        File diskCacheDir = getDiskCacheDir(context, cacheName);
        try {
            // Each entry holds exactly one value, which is why add and get use stream index 0;
            // failing to open the directory makes construction throw.
            diskLruCache = DiskLruCache.open(diskCacheDir, 1, 1, DISK_CACHE_SIZE);
        } catch (final IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void add(String key, final Serializable value) {
        Guard.AssertIsNotNull(key);
        Guard.AssertIsTrue(key.length() > 0);

        ICache.CachedValue val = new ICache.CachedValue(value, ICache.getCurrentDateTime());
        DiskLruCache.Editor editor = null;
        try {
            // DiskLruCache.edit returns null while another edit of the same key is open, and the
            // assertion below treats that as an error.
            editor = diskLruCache.edit(key);
            Guard.AssertIsTrue(editor != null);
            try (ObjectOutputStream oos = new ObjectOutputStream(editor.newOutputStream(0))) {
                oos.writeObject(val);
            }
            // The commit happens only after the stream is closed, so the whole serialized object
            // is published at once.
            editor.commit();

        } catch (final IOException e) {
            // Any I/O failure on write becomes an unchecked exception and reaches the caller; the
            // edit is aborted first, so the key can be written again.
            if (editor != null) editor.abortUnlessCommitted();
            throw new RuntimeException(e);
        }
    }

    @Override
    public Result<ICache.CachedValue> get(String key) {
        // Try-with-resources closes the snapshot on every path.
        try (DiskLruCache.Snapshot snapshot = diskLruCache.get(key)) {
            if (snapshot == null) {
                return new Failure<>("Value not found in cache.");
            }
            ObjectInputStream ois = new ObjectInputStream(snapshot.getInputStream(0));
            ICache.CachedValue val = (ICache.CachedValue)ois.readObject();
            return new Success<>(val);
        } catch (IOException | ClassNotFoundException e) {
            return new Failure<>("Error reading object from cache; key = [" + key + "]");
        }
    }

    @Override
    public void remove(String key) {
        try {
            diskLruCache.remove(key);
        } catch (final IOException e) {
            throw new RuntimeException(e);
        }
    }

    ///
    /// Begin helper functions.
    ///

    private static File getDiskCacheDir(Context context, String uniqueName) {
        final String cachePath = context.getCacheDir().getPath();
        // For example, cacheName core maps to the core folder inside the cache directory, so
        // different names give separate caches.
        return new File(cachePath + File.separator + uniqueName);
    }
}
