package com.peldano.core;

import static org.junit.Assert.assertEquals;

import com.peldano.cache.CoreDataCache;
import com.peldano.cache.ICache;
import com.peldano.cache.InMemoryCache;
import com.peldano.util.functional.Failure;
import com.peldano.util.functional.Result;
import com.peldano.util.functional.Success;

import java.io.Serializable;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules under job 2: memory (60 s here), then disk (600 s), then the CMS, then the default.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreDataCacheTest {
    private static final Result<Serializable> CMS_UP = new Success<>("cms");
    private static final Result<Serializable> CMS_DOWN = new Failure<>("The CMS is down.");

    private final InMemoryCache memory = new InMemoryCache();
    private final InMemoryCache disk = new InMemoryCache();
    private final CoreDataCache cache = new CoreDataCache(memory, disk);
    private int downloads = 0;

    private Serializable get(Result<Serializable> cms) {
        return cache.get("menu", () -> {
            downloads++;
            return cms;
        }, "default", 60, 600);
    }

    private static ICache.CachedValue aged(String value, int seconds) {
        return new ICache.CachedValue(value, new Date(System.currentTimeMillis() - seconds * 1000L));
    }

    private static Serializable held(ICache level) {
        return level.get("menu").getResult().getValue();
    }

    /** Memory first; then disk, copied to memory; then the CMS, kept in both; then the default. */
    @Test
    public void fallsBackFromMemoryToDiskToTheCmsToTheDefault() {
        memory.add("menu", "memory");
        disk.add("menu", "disk");
        assertEquals("memory", get(CMS_UP));
        memory.remove("menu");
        assertEquals("disk", get(CMS_UP));
        assertEquals("disk", held(memory));
        assertEquals(0, downloads);

        memory.remove("menu");
        disk.remove("menu");
        assertEquals("cms", get(CMS_UP));
        assertEquals("cms", held(memory));
        assertEquals("cms", held(disk));

        memory.remove("menu");
        disk.remove("menu");
        assertEquals("default", get(CMS_DOWN));
        assertEquals(2, downloads);
    }

    /** An entry past its level's timeout is passed over; with the CMS down a stale disk entry still beats the default. */
    @Test
    public void expiredEntriesGiveWayToTheCmsButNotToTheDefault() {
        memory.add("menu", aged("old memory", 61));
        disk.add("menu", aged("disk", 599));
        assertEquals("disk", get(CMS_UP));

        memory.add("menu", aged("old memory", 61));
        disk.add("menu", aged("old disk", 601));
        assertEquals("cms", get(CMS_UP));

        memory.add("menu", aged("old memory", 61));
        disk.add("menu", aged("old disk", 601));
        assertEquals("old disk", get(CMS_DOWN));
        assertEquals(2, downloads);
    }
}
