package com.peldano.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.pm.PackageInfoCompat;

import com.peldano.BaseActivity;
import com.peldano.R;
import com.peldano.fragment.MenuFragment;
import com.peldano.mutable_shell.CmsDataCache;
import com.peldano.mutable_shell.CoreDataSupplier;
import com.peldano.mutable_shell.GlobalData;
import com.peldano.util.functional.Failure;
import com.peldano.util.functional.Result;
import com.peldano.util.functional.Success;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Helpers for Firebase push messages: checking the notification icon setup, showing received
 * messages, and registering the device token with the server and caching it locally.
 */
public class PushNotificationsToolbox {
    public static final String PROPERTY_REG_ID = "registration_id";

    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final String TAG = "PushNotificationsToolbox";

    /**
     * Returns a Failure instead of throwing, so the caller decides what a misconfigured manifest
     * means; a missing meta-data bundle surfaces as the NullPointerException branch.
     */
    public static Result<String> areNotificationsConfiguredCorrectlyInAndroidManifest(Context context) {
            try {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = ai.metaData;
                int value = bundle.getInt("com.google.firebase.messaging.default_notification_icon");
                // Bundle.getInt returns 0 for an absent key, so zero is read as the entry not
                // being declared.
                if (value == 0) {
                    return new Failure<>("AndroidManifest.xml is missing the meta-value key [com.google.firebase.messaging.default_notification_icon]");
                }
                else if (value != R.drawable.ic_notification_image){
                    return new Failure<>("AndroidManifest.xml meta-value key [com.google.firebase.messaging.default_notification_icon] must be set to [@drawable/ic_notification_image]");
                }
            }
            catch (PackageManager.NameNotFoundException e) {
                return new Failure<>("Failed to load meta-data, NameNotFound", e);
            }
            catch (NullPointerException e) {
                return new Failure<>("Failed to load meta-data, NullPointer", e);
            }
        return new Success<>("Success");
    }

    public static Result<String> isNotificationImageConfiguredCorrectly(Context context) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification_image);
        // Only the top-left pixel is sampled; an image whose corner is transparent passes even if
        // the rest is opaque.
        if (bitmap.getPixel(0, 0) != Color.TRANSPARENT) {
            return new Failure<>("The file /res/drawable/ic_notification_image.png needs to be adjusted to have a transparent background." );
        }
        return new Success<>("Success");
    }

    /**
     * Handle a message that comes via the Firebase API.
     * @param activityClass The activity you want to start when the notification is started.
     * @param context The Context for the call.
     * @param message The message that was just received.
     */
    public static void handleIncomingMessage(Class activityClass, Context context, RemoteMessage message) {
        Guard.AssertIsNotNull(activityClass);
        Guard.AssertIsNotNull(context);

        Log.d(TAG, "From: " + message.getFrom());

        // Check if message contains a data payload.
        if (message.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + message.getData());
            Map<String, String> dataPayload = message.getData();
            Log.d(TAG, "the mesage data" + dataPayload);
            // The text is read from the "message" key; a payload without it passes null on, which
            // the popup's null guard then rejects.
            String notificationText = dataPayload.get("message");
            updateUiWithNewNotification(activityClass, context, notificationText);
        }
        // A message can carry both a data payload and a notification block, in which case the UI
        // is updated twice.
        if (message.getNotification() != null) {
            updateUiWithNewNotification(activityClass, context, message.getNotification().getBody());
        }

    }

    /**
     * Updates the popup and the notification screen, if it is showing.
     * @param notification The text of the notification.
     */
    private static void updateUiWithNewNotification(Class activityClass, Context context, String notification) {
        Log.d(TAG, "Notification: " +notification);

        // The cached notifications are refreshed for the school selected at the moment the message
        // arrives.
        int currentSchool = GlobalData.getCurrentSchoolId(); // Get the current school ID.

        // Get current notifications from the database
        CmsDataCache.getNotifications(context, GlobalData.getCmsDataCache(), currentSchool, true);

        // The status-bar notification is posted before the popup, so it still shows if the popup
        // step fails.
        sendNotification(activityClass, context, notification);

        // Pop up the message
        UiToolbox.displayPopupContainingPushNotificationMessage(MenuFragment.getMenuFragmentInstance(), "Notification: " +notification);
    }

    /**
     * Set up a notification to show in the notification bar.
     * @param activityClass The activity you want to start when the notification is started.
     * @param context The Context for the call.
     * @param messageBody The notification text to display.
     */
    private static void sendNotification(Class activityClass, Context context, String messageBody) {
        Guard.AssertIsNotNull(activityClass);
        Guard.AssertIsNotNull(context);

        Intent intent = new Intent(context, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 and FLAG_ONE_SHOT mean each new notification reuses the same pending
        // intent slot, and the intent can fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 /* Request code */, intent,  PendingIntent.FLAG_ONE_SHOT);

        String appName = context.getResources().getString(R.string.app_name);

        // The icon transparency check runs only in debug builds, so release builds never fail on a
        // badly made icon.
        if (Util.isDebugBuild(context)) {
            ResultGuard.AssertResultIsSuccessful(isNotificationImageConfiguredCorrectly(context));
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification_image)
                .setContentTitle(appName)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed ID of 0 means each new notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Get the most recent generated registration token
     * @return The current Firebase registration token.
     */
    public static String getToken() {
        return FirebaseInstanceId.getInstance().getToken();
    }

    /**
     * Persist registration to third-party servers.
     * Associates the registration token with the current school and device on the server.
     *
     * @param token The new token.
     */
    public static void sendRegistrationToServer(final CoreDataSupplier coreDataSupplier, final Context context, final String token) {
        Guard.AssertIsNotNull(coreDataSupplier);

        //convert school id to String
        final String schoolid = ""+coreDataSupplier.getCurrentSchoolId();
        final String ProjectName =context.getResources().getString(R.string.app_name);
        //extract device data
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the package lookup failed, pInfo is still null here and this line throws.
        final String version = pInfo.versionName;
        // Build.DISPLAY is sent as the tablet identifier, so devices with the same build string
        // report the same value.
        final String tablet_ID = Build.DISPLAY;
        final String device_Type = Build.MODEL;
        final String device_Version = Build.VERSION.RELEASE;

        coreDataSupplier.getNotificationService().postRegistrationID(schoolid, ProjectName, version,"Android", token, tablet_ID, device_Type, device_Version ).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only a successful response counts as registered, and only then is the token stored.
                Log.d(TAG, "Message register Response Body" + response);
                //store the registration id in a local file
                if (response.isSuccessful()) {
                    storeRegistrationId(context, token);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d(TAG, "message " + t.getMessage());
                // Network failures only stop execution in the development environment; elsewhere
                // they are just logged.
                if (Util.isDevelopmentEnvironment(context)) {
                    Guard.Fail(t.getMessage());
                }
            }
        });
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        Guard.AssertIsNotNull(context);
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            long versionCode = PackageInfoCompat.getLongVersionCode(packageInfo);
            // The long version code is narrowed to int, so only the low 32 bits are stored and
            // compared.
            return (int) versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId registration ID
     */
    public static void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGcmPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit writes synchronously, so the token and version are on disk before this method
        // returns.
        editor.commit();
    }

    /**
     * @return Application's {@code SharedPreferences}.
     */
    public static SharedPreferences getGcmPreferences(Context context) {
        // The registration ID is persisted in shared preferences.
        return context.getSharedPreferences(BaseActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    public static String getStoredRegistrationId(Context context) {
        final SharedPreferences prefs = getGcmPreferences(context);
        // Unlike getRegistrationId, this returns a readable placeholder instead of an empty string
        // and does not check the app version.
        return prefs.getString(PROPERTY_REG_ID, "THIS VALUE NOT YET SET");
    }
    /**
     * Gets the current registration ID for application on Firebase.
     * <p>
     * If result is empty, the registration has failed.
     *
     * @return registration ID, or empty string if the registration is not
     *         complete.
     */
    private static String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGcmPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

}
