package com.peldano;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.peldano.immutable_core.ConfigToolbox;
import com.peldano.model.CmsMenuList;
import com.peldano.model.School;
import com.peldano.model.Schools;
import com.peldano.mutable_shell.CoreDataSupplier;
import com.peldano.mutable_shell.GlobalData;
import com.peldano.retro.CmsDataDownloader;
import com.peldano.util.Guard;
import com.peldano.util.PushNotificationsToolbox;
import com.peldano.util.Util;
import com.peldano.util.functional.Result;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

/**
 * Subclasses supply the layout and may set closeSplashScreenAutomaticallyAfterInitFinished before
 * calling super.onCreate, since onCreate reads it.
 */
public abstract class SplashActivity extends BaseActivity {

  private static final String TAG = SplashActivity.class.getSimpleName();
  private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

  Context context;
  protected boolean playServiceNeedsUpdate;
  // Set duration of the splash screen
  protected int SPLASH_DISPLAY_LENGTH = 2000;
  public boolean closeSplashScreenAutomaticallyAfterInitFinished = false;

  // Having this function enforces that all derived classes have to implement it.
  public abstract int getContentResourseId();

  /////////////////////////////////////////////////////////////
  private class ParseConfigurationFile
          extends AsyncTask <String, Integer, Void> {

    static private final String TAG = "ParseConfigurationFile";

    Configuration configuration;
    public SplashActivity currentSplashActivity = null;
    private Exception runtimeException = null;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();

      configuration = new Configuration();
    }

    @Override
    protected void onPostExecute(Void result) {
      super.onPostExecute(result);

      // A failure caught in the background is rethrown here on the main thread, so a failed load
      // crashes the app instead of opening the menu with no data.
      if( null != runtimeException ) {
        throw new RuntimeException(runtimeException);
      }

      /////////////////////////////////////////////////////////////
      // Dismiss the splash screen.
      if (currentSplashActivity != null) {

        Intent intent = new Intent(currentSplashActivity, MainMenuActivity.class);
        SplashActivity.this.startActivity(intent);

        // Close Splash activity.
        currentSplashActivity.finish();
      }
    }

    // This function downloads the menu item list directly from the server and updates
    // the definitions in a copy of the given schools.
    public Schools updateSchoolToUserCmsMenuList(Schools schools) {
      Guard.AssertIsNotNull(schools);

      // Round-tripping through Gson makes a deep copy, so the caller's schools are left unchanged.
      Schools result = new Gson().fromJson(new Gson().toJson(schools), Schools.class);

      for (School school : result.schools) {
        int schoolId = Integer.parseInt(school.school_id);
        // Every school_id must parse to a positive integer; zero, a negative value or a
        // non-numeric id fails here.
        Guard.AssertIsTrue(schoolId > 0);

        final Result<CmsMenuList> downloadResult = CmsDataDownloader.downloadMenuData(RecdApplication.getRestAPIService(), schoolId);
        if (downloadResult.isSuccess()) {
          final CmsMenuList cmsMenuList = downloadResult.getResult();
          // A failed or empty download keeps the school's existing menu instead of clearing it.
          if (cmsMenuList.menu.size() > 0) {
            school.menu = cmsMenuList.menu;
          }
        }
      }

      return result;
    }

    @Override
    protected Void doInBackground(String... jsonString) {

      // Initialize the application configuration cache.
      if (!GlobalData.isCoreDataSupplierInitialized()) {
        try {
          Context context = getApplicationContext();

          // Must come before anything that reads from GlobalData, including the validation and
          // filtering below.
          GlobalData.initializeCoreDataCache(context);

          CoreDataSupplier dataSupplier = GlobalData.getCoreDataSupplier();

          // Verify configuration settings
          if (Util.isDevelopmentEnvironment(context)) {
            Util.assertApplicationConfigurationIsValid(dataSupplier, context);
            Log.d(TAG, "Application configuration validation was successful.");
          }

          {
            // Get the list of schools we can look at
            Schools schools = Util.filterOutDisabledMenuItems(GlobalData.getCoreDataSupplier().getJsonConfig());

            // Download any available CMS menu items and update the definition list
            schools = updateSchoolToUserCmsMenuList(schools);

            // Check the schools and register for push notifications
            setGlobalConfigurationSettings(context, schools);
          }

          PushNotificationsToolbox.sendRegistrationToServer(dataSupplier, context, PushNotificationsToolbox.getToken());

        } catch (Exception runtimeException) {
          Log.e(TAG, "doInBackground()", runtimeException);
          Log.e( TAG, runtimeException.toString() );
          this.runtimeException = runtimeException;
        }
      }

      return null;
    }

    /**
     * Checks the given schools, registers for push notifications and asserts that the configuration data has been set.
     */
    private void setGlobalConfigurationSettings( @NonNull Context context, @NonNull Schools private_schools ) {
      Guard.AssertIsNotNull( context );
      Guard.AssertIsNotNull( private_schools );
      // An empty school list after filtering fails the guard.
      Guard.AssertIsTrue(private_schools.schools.size() > 0);

      // Register for push notifications.
      registerForPushNotifications();

      // The configuration data must be set by now.
      Guard.AssertIsTrue( RecdApplication.getConfiguration().HasDataBeenSet() );
    }
  } // End class.

  protected void registerForPushNotifications() {
    if (checkPlayServices()) {
      // The token is fetched but not used here; the call only starts token creation.
      FirebaseInstanceId.getInstance().getToken();

    } else {
      Log.i(TAG, "No valid Google Play Services APK found.");
    }
  }

  /////////////////////////////////////////////////////////////
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    /////////////////////////////////////////////////////////////
    // Print device information for debugging use.
    String message =
    "MODEL: " + Build.MODEL
    + "\nDEVICE: " + Build.DEVICE
    + "\nBRAND: " + Build.BRAND
    + "\nDISPLAY: " + Build.DISPLAY
    + "\nBOARD: " + Build.BOARD
    + "\nHOST: " + Build.HOST
    + "\nMANUFACTURER: " + Build.MANUFACTURER
    + "\nPRODUCT: " + Build.PRODUCT
    + "\nVERSION: " + Build.VERSION.RELEASE;
    Log.d(TAG, message);

    /////////////////////////////////////////////////////////////

    // The subclass derived class has defined a default layout resource to use.
    setContentView(getContentResourseId());

    context = getApplicationContext();

    /////////////////////////////////////////////////////////////
    // Load configuration data

    ParseConfigurationFile parseConfigurationFileTask = new ParseConfigurationFile();

    // Do we want the splash screen to close.
    if (closeSplashScreenAutomaticallyAfterInitFinished) {
      parseConfigurationFileTask.currentSplashActivity = this;
    }

    // Load the configuration data in the background.
    parseConfigurationFileTask.execute(ConfigToolbox.configFiles);
  }

  /////////////////////////////////////////////////////////////
  private boolean checkPlayServices() {
    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

    // If the run-time Google Play Services is not present, exit.
    if (resultCode != ConnectionResult.SUCCESS) {
      // If the run-time google play services can be recovered, display dialog to download.
      if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
        GooglePlayServicesUtil.getErrorDialog( resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
        playServiceNeedsUpdate = true;
      } else {
        Log.i(TAG, "This device is not supported.");
        finish();
      }

      // Indicate that the initialization was not successful.
      return false;
    }

    // Indicate that the initialization was successful.
    return true;
  }

}
