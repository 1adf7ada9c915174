package com.peldano.mutable_shell;

import android.content.Context;

import androidx.annotation.NonNull;

import com.peldano.RecdApplication;
import com.peldano.cache.CoreDataCache;
import com.peldano.cache.ICache;
import com.peldano.cache.InMemoryCache;
import com.peldano.cache.PersistentCache;
import com.peldano.immutable_core.ConfigToolbox;
import com.peldano.model.CmsMenuList;
import com.peldano.model.Menu;
import com.peldano.model.Schools;
import com.peldano.util.Guard;
import com.peldano.util.Util;

/**
 * Process-wide state: the configuration, the core data supplier, the CMS data cache and the user's
 * Fusion token.
 */
public class GlobalData {

    private static final String CORE_DATA_CACHE_NAME = "core_data";

    /**
     * Volatile so values written by the background initialization are seen by the threads that
     * read them.
     */
    private static volatile boolean coreDataSupplierInitialized = false;
    private static volatile CoreDataSupplier coreDataSupplier = null;
    private static volatile String userFusionToken = "";

    /**
     * Kept in memory only: its keys hold upper-case letters, which the disk cache refuses.
     */
    private static final ICache cmsDataCache = new InMemoryCache();

    public static boolean isCoreDataSupplierInitialized() {
        return coreDataSupplierInitialized;
    }

    /**
     * Reads config.json into the application's configuration, sets up the core data supplier and
     * fills its cache with the current school's menu, menu images and ads, so the screens read them
     * from memory. It downloads, so it must not run on the UI thread.
     */
    public static void initializeCoreDataCache(@NonNull Context context) {
        Guard.AssertIsNotNull(context);

        Schools schools = Util.readJsonConfigurationFile(context, ConfigToolbox.configFile);
        RecdApplication.getConfiguration().setSchoolAppConfigData(new SchoolAppConfigData(schools));

        CoreDataCache coreDataCache = new CoreDataCache(new InMemoryCache(),
                new PersistentCache(context, CORE_DATA_CACHE_NAME));
        // The supplier is assigned before the cache is filled, so getCoreDataSupplier can succeed
        // while the initialized flag is still false.
        coreDataSupplier = new CoreDataSupplier(context, schools, coreDataCache);

        CmsMenuList menuList = coreDataSupplier.getMenuListUsingCache(getCurrentSchoolId()).getResult();
        for (Menu menu : menuList.menu) {
            // Loaded only to fill the cache; the returned images are dropped. Each menu item's
            // image file is its identifier plus ".png".
            coreDataSupplier.getMainMenuImageUsingCache(menu.image_identifier + ".png");
        }
        // Also called only for its effect on the cache.
        coreDataSupplier.getRandomAd();

        // Set last, so the flag reads true only after the cache has been filled; an exception
        // above leaves it false.
        coreDataSupplierInitialized = true;
    }

    public static CoreDataSupplier getCoreDataSupplier() {
        // Throws until initializeCoreDataCache has reached the point where the supplier is
        // assigned.
        Guard.AssertIsNotNull(coreDataSupplier, "The core data supplier has not been initialized.");
        return coreDataSupplier;
    }

    public static ICache getCmsDataCache() {
        return cmsDataCache;
    }

    public static int getCurrentSchoolId() {
        return RecdApplication.getCurrentSchoolId();
    }

    /**
     * @return The token, or "" before the user has signed in.
     */
    public static String getUserFusionToken() {
        return userFusionToken;
    }

    public static void setUserFusionToken(String token) {
        userFusionToken = token;
    }
}
