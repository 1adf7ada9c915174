/*
 * Returns a school's notifications through a time-limited cache and downloads fresh data when the
 * cached entry is missing or too old. getNotifications checks the cache, downloads if the device
 * is online, checks the cache again, then falls back to the best data it has and stores that. It
 * must run off the UI thread, and every path returns a Success, possibly holding an empty list.
 */
package com.peldano.mutable_shell;

import android.content.Context;

import com.peldano.cache.ICache;
import com.peldano.model.notifications.Notifications;
import com.peldano.retro.CmsDataDownloader;
import com.peldano.util.Guard;
import com.peldano.util.UiToolbox;
import com.peldano.util.functional.Result;
import com.peldano.util.functional.Success;

import java.util.ArrayList;
import java.util.Date;

@SuppressWarnings("unused")
public class CmsDataCache {

    /**
     * An entry 599 seconds old is served from the cache, while one 600 seconds old triggers a
     * download.
     */
    public static final int CACHE_TIMEOUT_IN_SECONDS = 600;

    public static Result<Notifications> getNotifications(Context context, ICache cache, int schoolId){
        // Uses the cache normally, without clearing the entry first.
        return getNotifications(context, cache, schoolId, false);
    }

    public static Result<Notifications> getNotifications(Context context, ICache cache, int schoolId,
                                                         boolean forceSkipCache){

        Guard.AssertIsNotNull(context);
        Guard.AssertIsNotNull(cache);
        Guard.AssertIsTrue(schoolId > 0);
        // The download runs synchronously on the calling thread, so UI-thread calls are rejected.
        Guard.AssertIsTrue(!UiToolbox.isUiThread());

        String cacheKey = "CMS_Notification_school_" + schoolId;
        Date nowTimeStamp = ICache.getCurrentDateTime();

        if (forceSkipCache) {
            // Removing the entry makes the first lookup miss, so a download is attempted whenever
            // the device is online.
            cache.remove(cacheKey);
        }
        Result<ICache.CachedValue> cached = cache.get(cacheKey);
        if (cached.isSuccess()) {
            ICache.CachedValue cachedValue = cached.getResult();
            long seconds = ICache.calcDateDiffInSeconds(nowTimeStamp, cachedValue.getCachedDate());
            if(seconds < CACHE_TIMEOUT_IN_SECONDS){
                return new Success<>((Notifications) cachedValue.getValue());
            }
        }

        Result<Notifications> downloadResult = null;
        if(NetworkToolbox.IsConnectedToInternet(context)) {
            downloadResult = CmsDataDownloader.downloadNotificationsData(context, schoolId);
        }

        // The cache is read again after the download attempt, so an entry that arrived in the
        // meantime and is under 600 seconds old wins over the download result.
        cached = cache.get(cacheKey);
        if (cached.isSuccess()) {
            ICache.CachedValue cachedValue = cached.getResult();
            long seconds = ICache.calcDateDiffInSeconds(nowTimeStamp, cachedValue.getCachedDate());
            if(seconds < CACHE_TIMEOUT_IN_SECONDS){
                return new Success<>((Notifications) cachedValue.getValue());
            }
        }

        // Fallback order: an empty list, replaced by a stale cached value if one exists, replaced
        // in turn by a successful download.
        Notifications notifications = new Notifications();
        notifications.notifications = new ArrayList<>();
        if (cached.isSuccess()) {
            ICache.CachedValue cachedValue = cached.getResult();
            notifications = (Notifications) cachedValue.getValue();
        }
        if (downloadResult != null) {
            if (downloadResult.isSuccess()) {
                notifications = downloadResult.getResult();
            }
        }

        // The chosen value, even an empty list or a stale one, is written back under the same key.
        cache.add(cacheKey, notifications);
        return new Success<>(notifications);
    }

}
