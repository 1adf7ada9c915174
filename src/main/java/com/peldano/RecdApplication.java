package com.peldano;

import android.app.Application;
import android.content.Context;

import com.peldano.mutable_shell.GlobalData;
import com.peldano.retro.service.ApiService;

/**
 * The application class. It hands out the one Configuration, the CMS API and the selected school.
 */
public class RecdApplication extends Application {

    private static final Configuration configuration = new Configuration();
    /**
     * Null until onCreate runs, so getAppContext returns null if called before the application is
     * created.
     */
    private static Context appContext = null;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Configuration getConfiguration() {
        return configuration;
    }

    /**
     * The CMS API on the configured cms_url; usable once GlobalData is initialized.
     */
    public static ApiService getRestAPIService() {
        return GlobalData.getCoreDataSupplier().getApiService();
    }

    public static int getCurrentSchoolId() {
        // school_id is a string, and Integer.parseInt throws NumberFormatException if it is not a
        // decimal integer.
        return Integer.parseInt(configuration.getSelectedSchool().school_id);
    }

    public static int currentSchoolId() {
        return getCurrentSchoolId();
    }
}
