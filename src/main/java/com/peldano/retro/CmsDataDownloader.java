/*
 * Fetches a school's content from the CMS on the calling thread and returns a Result: a Success
 * holding the parsed object or a Failure holding a message. Most calls go through a Retrofit
 * ApiService, either one passed in or the application's shared one. Notifications instead build a
 * download.php URL from the CMS base URL and fetch the text through NetworkToolbox. Menu data
 * takes a private two-step path, from the raw body to a string and then from the string to an
 * object with Gson.
 */
package com.peldano.retro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.peldano.RecdApplication;
import com.peldano.model.CmsMenuList;
import com.peldano.model.ads.Ads;
import com.peldano.model.notifications.Notifications;
import com.peldano.model.schedulev2.Schedules;
import com.peldano.mutable_shell.EnvironmentSettings;
import com.peldano.mutable_shell.NetworkToolbox;
import com.peldano.retro.service.ApiService;
import com.peldano.util.Guard;
import com.peldano.util.UiToolbox;
import com.peldano.util.functional.Failure;
import com.peldano.util.functional.Result;
import com.peldano.util.functional.Success;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class CmsDataDownloader
{
    public class CmsDataFileType {
        public static final String Notifications = "notifications";
    }

    /**
     * Sent as the device query parameter of the notifications URL.
     */
    public static final String DeviceType = "Android";

    /**
     * Blocking fetch of an image by name. A missing body gives a Failure, while an IOException
     * from the call is rethrown unchecked rather than returned.
     */
    public static Result<Bitmap> downloadImage(ApiService apiService, String imageName)
    {
        Call<ResponseBody> call= apiService.getImage(imageName);
        try {
            Response<ResponseBody> response = call.execute();
            ResponseBody body = response.body();
            if(body==null)
                return new Failure<>("Image was not found");
            body.contentType();
            // BitmapFactory.decodeStream returns null for data it cannot decode, so the Success
            // can hold null.
            Bitmap rv = BitmapFactory.decodeStream(response.body().byteStream());
            body.close();
            return new Success<>(rv);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Callers must pass a positive school id and call it off the UI thread; both are asserted.
     */
    public static Result<Notifications> downloadNotificationsData(Context context, int schoolId)
    {
        Guard.AssertIsNotNull(context);
        Guard.AssertIsTrue(schoolId > 0);
        Guard.AssertIsTrue(!UiToolbox.isUiThread());

        String jsonData;
        String versionString = EnvironmentSettings.getCurrentVersionString(context);

        // For school 12 this gives
        // <base>/schools/download.php?file=notifications&schoolid=12&version=<version>&device=Android,
        // and Uri.Builder encodes each query value.
        Uri.Builder urlBuilder = Uri.parse(RestClient.getBaseCmsUrl(context)).buildUpon();
        urlBuilder.
                appendPath("schools")
                .appendPath("download.php")
                .appendQueryParameter("file", CmsDataFileType.Notifications)
                .appendQueryParameter("schoolid", "" + schoolId)
                .appendQueryParameter("version", versionString)
                .appendQueryParameter("device", DeviceType);
        Uri url = urlBuilder.build();

        Result<String> rvDownlaod = NetworkToolbox.downloadDataFromUrlAsResult(url.toString());
        if (rvDownlaod.isSuccess())
            jsonData = rvDownlaod.getResult();
        else
            return new Failure<Notifications>(rvDownlaod);

        // A JSON syntax error surfaces as Gson's unchecked exception, not as a Failure.
        Notifications rvNotifications = (new Gson()).fromJson(jsonData,  Notifications.class);

        return new Success<Notifications>(rvNotifications);
    }

    /**
     * An empty versionString is rejected by assertion. Transport errors become a Failure that
     * carries the exception.
     */
    public static Result<Ads> downloadAdsData(ApiService apiService, int schoolId, String versionString)
    {
        Guard.AssertIsTrue(apiService != null);
        Guard.AssertIsTrue(schoolId > 0);
        Guard.AssertIsTrue(!versionString.isEmpty());

        Call<Ads> call = apiService.getAds(String.valueOf(schoolId), versionString, "Android", "Ads");
        try {
            Response<Ads> response = call.execute();
            Ads ads = response.body();
            // Retrofit leaves body null on a non-2xx response, and that response's error text
            // becomes the Failure message.
            if(ads==null) {
                String message = response.errorBody().string();
                return new Failure<>(message);
            }
            else {
                return new Success<>(ads);
            }
        } catch (IOException ex) {
            return new Failure<>("Could not get ads", ex);
        }
    }

    /**
     * Follows the same flow as the ads download but uses the application's shared service. An
     * IOException from the call, or from reading the error text, is rethrown unchecked instead of
     * returned.
     */
    public static Result<Schedules> downloadScheduleData(int schoolId, String versionString) {
        Guard.AssertIsTrue(schoolId > 0);
        Guard.AssertIsTrue(!versionString.isEmpty());

        Call<Schedules> call = RecdApplication.getRestAPIService().getSchedules(String.valueOf(schoolId), versionString, "Android", "Schedule");
        Response<Schedules> response;

        try {
            response = call.execute();
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }

        Schedules schedules = response.body();
        if(schedules!=null)
            return new Success<>(schedules);
        else {
            String message;
            try {
                message = response.errorBody().string();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            return new Failure<>( message);
        }
    }

    public static Result<CmsMenuList> downloadMenuData(ApiService apiService, int schoolId)
    {
        Guard.AssertIsTrue(apiService != null);
        Guard.AssertIsTrue(schoolId > 0);

        // The menu arrives as a raw body and is parsed by the helpers below, not by Retrofit's
        // converter.
        Call<ResponseBody> call = apiService.getAppMenu(schoolId);

        return CmsDataDownloader.downloadResultOfRestCallAsPojo(call, CmsMenuList.class);
    }

    // Private helper methods
    private static Result<String> downloadResultOfRestCallAsJsonString(Call<ResponseBody> call)
    {
        // Every failure message includes the request URL, so the endpoint can be told from the
        // Result alone.
        Guard.AssertIsTrue(call != null);

        String fullUrl = call.request().url().toString();
        // Only https endpoints pass, and the check runs before any request is sent.
        Guard.AssertIsTrue(fullUrl.startsWith("https://"));

        Response<ResponseBody> response;
        try {
            response = call.execute();
        } catch (IOException e) {
            return new Failure<String>("Error connecting to REST endpoint; url = " + fullUrl , e);
        }

        // Keeps three failure cases apart: no connection, a non-2xx reply with its error text, and
        // a body that cannot be read.
        if (response.body() == null) {
            try {
                String message = response.errorBody().string();
                return new Failure<String>("Error downloading REST value; url = " + fullUrl + "\nError: " +  message);
            } catch (IOException e) {
                return new Failure<String>("Error getting REST error value; url = " + fullUrl, e);
            }
        } else {
            try {
                String rv = response.body().string();
                return new Success<String>(rv);
            } catch (IOException e) {
                return new Failure<String>("Unable to get string value of REST response; url = " + fullUrl , e);
            }
        }
    }

    private static <T> Result<T> downloadResultOfRestCallAsPojo(Call call, Class<T> pojoType)
    {
        Guard.AssertIsTrue(call != null);
        Guard.AssertIsTrue(pojoType != null);

        Result<String> rvJsonString = downloadResultOfRestCallAsJsonString(call);
        if (rvJsonString.isSuccess() == false)
            return new Failure<T>(rvJsonString.getErrorMessage(), ((Failure) rvJsonString).getException());

        String json = rvJsonString.getResult();
        T t = (new Gson()).fromJson(json, pojoType);

        return new Success<T>(t);
    }
}
