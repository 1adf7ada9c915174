package com.peldano.mutable_shell;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.peldano.RecdApplication;
import com.peldano.cache.CoreDataCache;
import com.peldano.immutable_core.SerializableBitmap;
import com.peldano.model.CmsMenuList;
import com.peldano.model.School;
import com.peldano.model.Schools;
import com.peldano.model.ads.Ad;
import com.peldano.model.ads.Ads;
import com.peldano.retro.CmsDataDownloader;
import com.peldano.retro.RestClient;
import com.peldano.retro.service.ApiService;
import com.peldano.retro.service.NotificationService;
import com.peldano.util.Guard;
import com.peldano.util.UiToolbox;
import com.peldano.util.Util;
import com.peldano.util.functional.Failure;
import com.peldano.util.functional.FunctionalToolbox;
import com.peldano.util.functional.Result;
import com.peldano.util.functional.Success;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Hands out the configuration and the CMS data the screens show. Menu lists, menu images and ads
 * come through the core data cache: memory, then disk, then the CMS, then a local default.
 */
public class CoreDataSupplier {

    /**
     * 60 * 10 = 600 seconds, ten minutes in memory.
     */
    private static final int MEMORY_CACHE_TIMEOUT_IN_SECONDS = 60 * 10;
    /**
     * 60 * 60 * 24 = 86400 seconds, one day on disk. An expired disk value is still used when the
     * network call fails.
     */
    private static final int DISK_CACHE_TIMEOUT_IN_SECONDS = 60 * 60 * 24;

    private final Context context;
    private final Schools jsonConfig;
    private final CoreDataCache coreDataCache;
    /**
     * Created on first use; read and written only inside the synchronized getRestClient.
     */
    private RestClient restClient = null;

    public CoreDataSupplier(@NonNull Context context, @NonNull Schools jsonConfig, @NonNull CoreDataCache coreDataCache) {
        Guard.AssertIsNotNull(context);
        Guard.AssertIsNotNull(jsonConfig);
        Guard.AssertIsNotNull(coreDataCache);

        this.context = context;
        this.jsonConfig = jsonConfig;
        this.coreDataCache = coreDataCache;
    }

    /**
     * The schools as read from config.json, disabled menu items included.
     */
    public Schools getJsonConfig() {
        return jsonConfig;
    }

    public int getCurrentSchoolId() {
        return RecdApplication.getCurrentSchoolId();
    }

    /**
     * The main menu always comes from the CMS, with config.json's menu as the fallback.
     */
    public boolean isDynamicAppMenuEnabled() {
        return true;
    }

    /**
     * The client is built on first use, because its base URL is read back through GlobalData.
     */
    private synchronized RestClient getRestClient() {
        // Synchronized, so threads calling at the same time share one client.
        if (restClient == null) {
            restClient = new RestClient(context);
            // Both base URLs are set before the client is returned, so no caller gets a client
            // without them.
            restClient.setRECDBaseUrl();
            restClient.setNotificationBaseUrl();
        }
        return restClient;
    }

    public ApiService getApiService() {
        return getRestClient().getApiService();
    }

    public NotificationService getNotificationService() {
        return getRestClient().getNotificationService();
    }

    /**
     * Cache values must not be null, so an empty download counts as a failed one.
     */
    private static Result<Serializable> toNetworkResult(@Nullable Serializable value, String description) {
        if (value == null) {
            return new Failure<>("Could not download " + description + ".");
        }
        return new Success<>(value);
    }

    /**
     * The school's menu from config.json.
     */
    private CmsMenuList getConfigMenuList(int schoolId) {
        CmsMenuList menuList = new CmsMenuList();
        menuList.menu = new ArrayList<>();
        for (School school : jsonConfig.schools) {
            // Every config entry with this id adds its items; with no match the menu is empty.
            // parseInt throws if school_id is not an integer.
            if (Integer.parseInt(school.school_id) == schoolId) {
                menuList.menu.addAll(school.menu);
            }
        }
        return menuList;
    }

    /**
     * Leaves out the items whose disabled is "True", as for the menus in config.json.
     */
    private static CmsMenuList withoutDisabledItems(CmsMenuList menuList) {
        // Wrapped as a one-school Schools only so Util.filterOutDisabledMenuItems, which takes
        // that shape, can be reused.
        School school = new School();
        school.menu = menuList.menu;
        Schools schools = new Schools();
        schools.schools = Collections.singletonList(school);

        CmsMenuList enabledItems = new CmsMenuList();
        enabledItems.menu = Util.filterOutDisabledMenuItems(schools).schools.get(0).menu;
        return enabledItems;
    }

    public Result<CmsMenuList> getMenuListUsingCache(final int schoolId) {
        // The id must be positive, or the guard fails.
        Guard.AssertIsTrue(schoolId > 0);

        // The key holds the school id, so schools never share a cached menu.
        Serializable menuList = coreDataCache.get(
                CoreDataCache.formatKey("menu_list_school_" + schoolId),
                () -> toNetworkResult(FunctionalToolbox.coalesceResult(
                        CmsDataDownloader.downloadMenuData(getApiService(), schoolId), null), "the menu"),
                getConfigMenuList(schoolId),
                MEMORY_CACHE_TIMEOUT_IN_SECONDS,
                DISK_CACHE_TIMEOUT_IN_SECONDS);
        // Disabled items are removed on every read, so cached, downloaded and default menus are
        // all filtered. The result is always a Success.
        return new Success<>(withoutDisabledItems((CmsMenuList) menuList));
    }

    /**
     * Downloads a main menu image from the CMS, without the cache.
     * @param imageName The image's name with its extension, e.g. "<image_identifier>.png".
     */
    public Result<Bitmap> getMainMenuImage(String imageName) {
        try {
            return CmsDataDownloader.downloadImage(getApiService(), imageName);
        } catch (RuntimeException ex) {
            // downloadImage throws when the server cannot be reached.
            return new Failure<>("Could not download the image [" + imageName + "].", ex);
        }
    }

    /**
     * The result is never null: without a cached or downloaded image, the image in the app's
     * assets or resources is used, and failing those a checkerboard.
     */
    public Result<Bitmap> getMainMenuImageUsingCache(final String imageName) {
        // Names must end in ".png", or the guard fails.
        Guard.AssertIsTrue(imageName.endsWith(".png"));

        Serializable image = coreDataCache.get(
                CoreDataCache.formatKey("main_menu_image_" + imageName),
                () -> {
                    Bitmap bitmap = FunctionalToolbox.coalesceResult(getMainMenuImage(imageName), null);
                    return toNetworkResult(bitmap == null ? null : new SerializableBitmap(bitmap),
                            "the image [" + imageName + "]");
                },
                new SerializableBitmap(UiToolbox.getMainMenuBitmapFromDevice(context, imageName)),
                MEMORY_CACHE_TIMEOUT_IN_SECONDS,
                DISK_CACHE_TIMEOUT_IN_SECONDS);
        return new Success<>(((SerializableBitmap) image).getBitmap());
    }

    /**
     * @return One of the current school's ads, or null when the school has none.
     */
    @Nullable
    public Ad getRandomAd() {
        final int schoolId = getCurrentSchoolId();
        // The app version is sent with the ads request.
        final String versionString = EnvironmentSettings.getCurrentVersionString(context);

        Ads ads = (Ads) coreDataCache.get(
                CoreDataCache.formatKey("ads_school_" + schoolId),
                () -> toNetworkResult(FunctionalToolbox.coalesceResult(
                        CmsDataDownloader.downloadAdsData(getApiService(), schoolId, versionString), null), "the ads"),
                new Ads(),
                MEMORY_CACHE_TIMEOUT_IN_SECONDS,
                DISK_CACHE_TIMEOUT_IN_SECONDS);
        // The default new Ads() has a null list, so it also ends up here.
        if (ads.ads == null || ads.ads.isEmpty()) {
            return null;
        }
        // Both bounds are indexes: with 3 ads the range is 0 to 2.
        return ads.ads.get(Util.randInt(0, ads.ads.size() - 1));
    }
}
