/*
 * Static helpers for an Android app that look up drawable resources and their sizes, detect debug
 * and emulator builds, read the Gson-parsed school configuration, validate that configuration at
 * startup, filter disabled menu entries, toggle the secure window flag and test whether a string
 * looks like a floating-point literal. Problems are reported either as Result values (Success or
 * Failure) or through Guard and ResultGuard assertions. assertApplicationConfigurationIsValid ties
 * most of these helpers together. It and readJsonConfigReturnBaseURL read the first school from
 * GlobalData's core data supplier, so that supplier must already hold its JSON configuration
 * before either one runs. The class itself holds no mutable state.
 */
package com.peldano.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.peldano.R;
import com.peldano.base.BaseFragment;
import com.peldano.model.Menu;
import com.peldano.model.School;
import com.peldano.model.Schools;
import com.peldano.model.notifications.Notifications;
import com.peldano.mutable_shell.CoreDataSupplier;
import com.peldano.mutable_shell.EnvironmentSettings;
import com.peldano.mutable_shell.FileSystem;
import com.peldano.mutable_shell.GlobalData;
import com.peldano.mutable_shell.NetworkToolbox;
import com.peldano.retro.CmsDataDownloader;
import com.peldano.util.functional.Failure;
import com.peldano.util.functional.Result;
import com.peldano.util.functional.Success;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Util
{

    private static final String TAG = "Util";


    /**
     * Reads a resource's pixel size without allocating its pixels. In bounds-only mode
     * decodeResource returns no bitmap, so the size comes from the options' out fields. Those
     * fields are -1 when the resource cannot be decoded.
     */
    public static Point getResourceImageDimensions(Context context, int resourceId)
    {

        Resources resources = context.getResources();

        // Decode only the bounds, not the pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeResource(resources, resourceId, options);
        int width = options.outWidth;
        int height = options.outHeight;

        return new Point(width, height);
    }

    /**
     * Get the resource ID for a resource by providing the resource ID name as a String.
     *
     * @param resourceName resource ID name
     * @return resource ID
     */
    public static Result<Integer> getResourceIdFromString(final Context context, final String resourceName)
    {
        final String packageName = context.getApplicationInfo().packageName;
        final int resourceID = context.getResources().getIdentifier(resourceName, "drawable", packageName);

        // getIdentifier returns 0 when no resource of type "drawable" has this name in the app's
        // package, so any non-positive ID becomes a Failure naming the missing image. Other
        // resource types are not searched.
        if (resourceID <= 0)
        {
            String errorMessage  = "The image [" + resourceName + "] could not be found.";
            return new Failure<>(errorMessage);
        }
        return new Success<>(resourceID);
    }

    /**
     * Returns the installed package's versionName. Example: if the package lookup throws
     * NameNotFoundException, packageInfo stays null and "1.0" is returned.
     */
    public static String getAppVersion(Context context)
    {
        PackageInfo packageInfo = null;
        try
        {
            String packageName = context.getApplicationContext().getPackageName();
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return (packageInfo == null) ? "1.0" : packageInfo.versionName;
    }

    /**
     * True if either check passes. The emulator check runs first and does not use the context.
     */
    public static boolean isDevelopmentEnvironment(Context context)
    {
        Guard.AssertIsNotNull(context);

        if (isEmulator())
        {
            return true;
        }

        if (isDebugBuild(context))
        {
            return true;
        }
        return false;
    }

    public static boolean isDebugBuild(Context context)
    {
        Guard.AssertIsNotNull(context);

        // Tests the FLAG_DEBUGGABLE bit in the application's flags, which is set when the app is
        // built as debuggable.
        return ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

    }


    /**
     * Heuristic over Build fields. A match on any one of the fingerprint, model, manufacturer or
     * product tests marks an emulator. Brand and device count only when both start with "generic".
     */
    public static boolean isEmulator()
    {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);

    }

     /**
      * Returns a value in the inclusive range min..max. Example: min 3 and max 5 give nextInt(3),
      * which yields 0..2, shifted to 3..5. If max is less than min, nextInt gets a non-positive
      * bound and throws IllegalArgumentException.
      */
     public static int randInt(int min, int max)
     {
        Random rand = new Random();

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        int randomNum = rand.nextInt((max - min) + 1) + min;

        return randomNum;
     }



    /**
     * Reads the named asset as text and maps it onto Schools with Gson. Fields missing from the
     * JSON stay at their defaults, and keys with no matching field are ignored.
     */
    public static Schools readJsonConfigurationFile(Context context, String jsonConfigFileName)
    {
        Guard.AssertIsNotNull(context);
        String input = FileSystem.readAssetFile(context, jsonConfigFileName);

        Gson gson = new Gson();
        Schools configValues = gson.fromJson(input, Schools.class);

        Log.d("Read Config File", String.valueOf(configValues));

        return configValues;
    }


    public static String readJsonConfigReturnBaseURL(Context context, String jsonConfigFileName)
    {
        String baseURL = GlobalData.getCoreDataSupplier().getJsonConfig().schools.get(0).cms_url;
        Guard.AssertIsTrue(baseURL.startsWith("https://"));

        return baseURL;
    }


    /**
     * Compares the resolved primaryColor and secondaryColor resources with the school's hex
     * strings. Example: "#FF0000" parses to 0xFFFF0000, because the six-digit form gets full
     * alpha, so it equals an XML color of #FFFF0000. A string Color.parseColor cannot read throws
     * IllegalArgumentException.
     */
    public static boolean compareColorsFromConfigWithXMLFiles(Context context, School school)
    {
        int xmlPrimaryColor = ResourcesCompat.getColor(context.getResources(),
                R.color.primaryColor, null);
        int configPrimaryColor = Color.parseColor(school.color_codes.primary_color);

        int xmlSecondaryColor = ResourcesCompat.getColor(context.getResources(),
                R.color.secondaryColor, null);
        int configSecondaryColor = Color.parseColor(school.color_codes.secondary_color);

        final boolean AreColorsTheSame = (xmlPrimaryColor == configPrimaryColor) && (configSecondaryColor == xmlSecondaryColor);
        return AreColorsTheSame;
    }


    /**
     * Checks that the configuration, the app version, the notification setup,
     * the required images and the notifications download are valid.
     */
    public static void assertApplicationConfigurationIsValid(final CoreDataSupplier coreDataSupplier, final Context firstActivityContext)
    {
        // The checks run in sequence, and the first failed Guard or ResultGuard assertion stops
        // the rest, so this order decides which problem is reported. Later steps use the context
        // for resources, manifest checks, connectivity and a network download.
        Guard.AssertIsTrue(coreDataSupplier != null);
        Guard.AssertIsTrue(firstActivityContext != null);
        Guard.AssertIsTrue(coreDataSupplier.getJsonConfig() != null);

        // Only when the dynamic menu is enabled must the supplier be able to produce the fixed
        // main-menu image file named here.
        if (coreDataSupplier.isDynamicAppMenuEnabled())
        {
            Result<Bitmap> maybeMenuBarImage = coreDataSupplier.getMainMenuImage("b1571ae9-83fc-11e9-8d81-5600008aefeb.png");
            Guard.AssertIsTrue(maybeMenuBarImage.isSuccess());
        }

        // The running version string must begin with VersionToolbox's hardcoded prefix followed by
        // a dot.
        final String currentAppVersionString = EnvironmentSettings.getCurrentVersionString(firstActivityContext);
        final Result<String> maybeCurrentVersion = VersionToolbox.isAppVersionCorrect(currentAppVersionString);
        ResultGuard.AssertResultIsSuccessful(maybeCurrentVersion);

        // Two push-notification checks follow: one for the notification image and one for the
        // manifest setup. Each must return Success.
        final Result<String> maybeLoadNotifications
                = PushNotificationsToolbox.isNotificationImageConfiguredCorrectly(firstActivityContext);
        ResultGuard.AssertResultIsSuccessful(maybeLoadNotifications);

        final Result<String> maybeNotificationConfigured
                = PushNotificationsToolbox.areNotificationsConfiguredCorrectlyInAndroidManifest(firstActivityContext);
        ResultGuard.AssertResultIsSuccessful(maybeNotificationConfigured);

        // Only the first school in GlobalData's configuration is validated. An empty schools list
        // throws IndexOutOfBoundsException on the next line, before the null check can report it.
        Schools schools = GlobalData.getCoreDataSupplier().getJsonConfig();
        School school = schools.schools.get(0);
        Guard.AssertIsNotNull(school, "The configuration files could not be loaded.");

        // Run assertions to make sure the config files have been loaded properly.
        final int schoolID = Integer.parseInt(school.school_id);
        // Example: an ID of "1" passes, while "0" fails. A school_id that is not numeric throws
        // NumberFormatException before this line.
        Guard.AssertIsTrue(schoolID > 0, "The current school must have an ID greater than 0.");

        // Check if colors in XML Files are displayed the same with the ones in our config file.
        Guard.AssertIsTrue(compareColorsFromConfigWithXMLFiles(firstActivityContext, school));

        // cms_url only has to be present here. readJsonConfigReturnBaseURL additionally requires
        // it to start with https.
        Guard.AssertIsNotNull(school.cms_url);
        Log.d("Read Config File", school.cms_url);

        Guard.AssertIsTrue(false == school.fusion_url.endsWith("/"), "fusionURL must not end with slash.");

        // Drawable names are built from the school ID. Example: school_id "7" requires drawables
        // app_menu_header_7 and menu_background_7, plus the shared splash_image.
        String appMenuTitleImageID = "app_menu_header_" + school.school_id;
        Result<Integer> imgId = getResourceIdFromString(firstActivityContext, appMenuTitleImageID);
        final boolean headerImageIsFull = imgId.isSuccess();
        Guard.AssertIsTrue(headerImageIsFull, "The image [" + appMenuTitleImageID + "] could not be found.");

        // load splash image
        final String splashOverlayImage = "splash_image";
        imgId = getResourceIdFromString(firstActivityContext, splashOverlayImage);
        final boolean resourceSplashImageIsFull = imgId.isSuccess();
        Guard.AssertIsTrue(resourceSplashImageIsFull);

        String menuBackgroundImageID = "menu_background_" + school.school_id;
        imgId = getResourceIdFromString(firstActivityContext, menuBackgroundImageID);
        final boolean backgroundImageIsFull = imgId.isSuccess();
        Guard.AssertIsTrue(backgroundImageIsFull);

        // Make sure that we are connected to the internet.
        final boolean isConnectedToTheInternet = NetworkToolbox.IsConnectedToInternet(firstActivityContext);
        // The download below needs connectivity, so being offline fails here as a plain assertion
        // rather than as a download error.
        Guard.AssertIsTrue(isConnectedToTheInternet);

        // The numeric school ID parsed above selects which school's notifications are downloaded.
        final Result<Notifications> maybeNotifications = CmsDataDownloader.downloadNotificationsData(firstActivityContext, schoolID);
        // For a Failure, toString includes both the message and the exception, which makes it the
        // assertion text.
        String errorMessage = maybeNotifications.toString();
        Guard.AssertIsTrue(maybeNotifications.isSuccess(), errorMessage);

        // getResult is reached only after the success assertion, because a Failure's getResult
        // throws NoSuchElementException.
        final Notifications myNotifications = maybeNotifications.getResult();
        final int countOfNotifications = myNotifications.notifications.size();
        Guard.AssertIsTrue(0 <= countOfNotifications);
    }

    /**
     * null and "" give false. Whitespace-only strings such as " " count as non-empty.
     */
    public static boolean isNonEmptyString(final String str)
    {
        if (null == str)
        {
            return false;
        }
        return ! str.isEmpty();
    }

    /**
     * Opens the URL in an ACTION_VIEW intent started from the fragment. If no installed app can
     * handle it, a long toast is shown on the activity and the exception is printed instead of
     * propagating.
     */
    public static void openWebPage(final BaseFragment TheBaseFragment, final Activity TheActivity, String URL)
    {
        Guard.AssertIsNotNull(TheBaseFragment);
        Guard.AssertIsNotNull(TheActivity);
        Guard.AssertIsTrue(isNonEmptyString(URL));

        try
        {
            Intent activityWebURL = new Intent(Intent.ACTION_VIEW);
            activityWebURL.setData(Uri.parse(URL));

            TheBaseFragment.startActivity(activityWebURL);
        }
        catch (final ActivityNotFoundException ex)
        {
            Toast.makeText(TheActivity, "No application can handle this request. Please install a web browser", Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
    }

    /**
     * Returns a copy of the configuration in which each school's menu drops entries whose disabled
     * value is exactly "True". The comparison is case-sensitive, so "true", "TRUE" and null all
     * keep the item.
     */
    public static Schools filterOutDisabledMenuItems(final Schools theSchools)
    {
        Guard.AssertIsNotNull(theSchools);

        // Deep copy through JSON so the input is left untouched.
        Gson gson = new Gson();
        String jsonSchool = gson.toJson(theSchools);

        Schools FilteredSchools = gson.fromJson(jsonSchool, Schools.class);

        // A school whose menu is null throws NullPointerException in the inner loop.
        for (School school : FilteredSchools.schools)
        {
            List<Menu> FilteredMenu = new ArrayList<>();
            for (Menu MenuItem : school.menu)
            {
                if ((MenuItem.disabled != null) && (MenuItem.disabled.equals("True")))
                {
                    continue;
                }
                FilteredMenu.add(MenuItem);
            }
            // Only the copy's list is replaced, so the caller's Schools keeps its full menus.
            school.menu = FilteredMenu;
        }
        return FilteredSchools;
    }

    /**
     * FLAG_SECURE blocks screenshots and hides the window content from screen capture. The
     * fragment must be attached, because getActivity returns null otherwise.
     */
    public static void preventScreenShot(final Fragment TheFragment)
    {
        Guard.AssertIsNotNull(TheFragment);
        TheFragment.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * Clears the flag set by preventScreenShot. The flag belongs to the activity window, so either
     * call affects every fragment shown in it.
     */
    public static void allowScreenShot(final Fragment TheFragment)
    {
        Guard.AssertIsNotNull(TheFragment);
        TheFragment.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * Accepts an optional sign, decimal digits with an optional fraction and exponent, leading-dot
     * forms such as ".5", and hex floats, which require a binary p exponent. It also allows an
     * optional f, F, d or D suffix and surrounding characters up to 0x20. Examples: " 1.5e3f " and
     * "0x1.8p1" match, while "0x1.8", "1,5", "NaN" and "Infinity" do not.
     */
    public static boolean isDoubleString(final String str)
    {
        final String Digits     = "(\\p{Digit}+)";
        final String HexDigits  = "(\\p{XDigit}+)";
        // an exponent is 'e' or 'E' followed by an optionally
        // signed decimal integer.
        final String Exp        = "[eE][+-]?" + Digits;
        final String fpRegex    =
                ("[\\x00-\\x20]*"                                                       + // Optional leading whitespace
                "[+-]?" + "(" + "("                                                     + // Optional sign character
                "("                                                                        +
                "(" + Digits + "(\\.)?(" + Digits + "?)(" + Exp + ")?)"                 + // Digits . Digits ? Exponent ?

                "|"                                                                     +

                "(\\.(" + Digits + ")(" +    Exp + ")?)"                               + // . Digits Exponent ?

                "|"                                                                     +

                "(("                                                                    +
                "(0[xX]" + HexDigits + "(\\.)?)"                                        + // 0x Hex Digits .
                "|"                                                                     +
                "(0[xX]" + HexDigits + "?" + "(\\.)" + HexDigits + ")"                 + // 0x Hex Digits ? . Hex Digits
                ")"                                                                     +
                "[pP][+-]?" + Digits + "))"                                             +
                "[fFdD]?))"                                                             +

                "[\\x00-\\x20]*"                                                        ); // Optional trailing "whitespace"

        // matches succeeds only if the whole string fits the pattern. A null str throws
        // NullPointerException.
        return str.matches(fpRegex);
    }

}
