package com.peldano.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.peldano.cache.CoreDataCache;
import com.peldano.cache.ICache;
import com.peldano.cache.InMemoryCache;
import com.peldano.cache.PersistentCache;
import com.peldano.model.notifications.Notifications;
import com.peldano.retro.CmsDataDownloader;
import com.peldano.testing.App;
import com.peldano.util.functional.Failure;
import com.peldano.util.functional.Result;
import com.peldano.util.functional.Success;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The menu cache's rules: memory (60 s here), then disk (600 s), then the CMS, then the default.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreDataCacheTest {
    /**
     * Any Success or Failure the CMS supplier returns. The Failure's message is not checked.
     */
    private static final Result<Serializable> CMS_UP = new Success<>("cms");
    private static final Result<Serializable> CMS_DOWN = new Failure<>("The CMS is down.");

    private final InMemoryCache memory = new InMemoryCache();
    private final InMemoryCache disk = new InMemoryCache();
    /**
     * Both levels are in memory, so each test can put entries with any age straight into either
     * one.
     */
    private final CoreDataCache cache = new CoreDataCache(memory, disk);
    /**
     * Counts supplier calls. A level that answers must not reach the CMS.
     */
    private int downloads = 0;

    private Serializable get(Result<Serializable> cms) {
        // The timeouts are 60 s for memory and 600 s for disk, in that order. "default" is
        // returned only when no level and no download gives a value.
        return cache.get("menu", () -> {
            downloads++;
            return cms;
        }, "default", 60, 600);
    }

    private static ICache.CachedValue aged(String value, int seconds) {
        // Back-dates the entry, for example 61 s gives 61 000 ms before now. The long factor keeps
        // large ages from overflowing int.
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
        // A disk hit is copied into memory.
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
        // The first two gets hit memory and disk. Only the last two download.
        assertEquals(2, downloads);
    }

    /** An entry past its level's timeout is passed over; with the CMS down a stale disk entry still beats the default. */
    @Test
    public void expiredEntriesGiveWayToTheCmsButNotToTheDefault() {
        // 61 s is past the memory's 60 s, and 599 s is still inside the disk's 600 s.
        memory.add("menu", aged("old memory", 61));
        disk.add("menu", aged("disk", 599));
        assertEquals("disk", get(CMS_UP));

        memory.add("menu", aged("old memory", 61));
        // 601 s is past the disk's 600 s, so the CMS is asked.
        disk.add("menu", aged("old disk", 601));
        assertEquals("cms", get(CMS_UP));

        memory.add("menu", aged("old memory", 61));
        disk.add("menu", aged("old disk", 601));
        assertEquals("old disk", get(CMS_DOWN));
        // The first get was served from disk without a download.
        assertEquals(2, downloads);
    }

    /** The disk level closes each entry it reads: a hundred reads leave no files open. */
    @Test
    public void diskReadsLeaveNoFilesOpen() {
        PersistentCache disk = new PersistentCache(RuntimeEnvironment.getApplication(), "reads");
        disk.add("menu", "disk");
        // Counts this process's open descriptors after the add, as a baseline.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 100; i++) {
            assertEquals("disk", held(disk));
        }
        // One leaked file per read would add 100. The slack of 50 allows for descriptors opened
        // elsewhere.
        assertTrue(new File("/proc/self/fd").list().length < open + 50);
    }

    /** School 1 is a valid id for the notifications download as for the other CMS downloads: it gives a result, no failed guard. */
    @Test
    public void notificationsDownloadTakesSchoolOne() throws InterruptedException {
        App.start();
        AtomicReference<Result<Notifications>> result = new AtomicReference<>();
        // The call runs on its own thread and is joined, so it is made off the test thread.
        Thread worker = new Thread(() -> result.set(CmsDataDownloader.downloadNotificationsData(RuntimeEnvironment.getApplication(), 1)));
        worker.start();
        worker.join();
        // A Success or a Failure passes. Only a missing result fails.
        assertNotNull(result.get());
    }
}
