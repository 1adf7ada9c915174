/*
 * Sends one-off requests to the CMS REST API: reading a school's ID list with a bearer token,
 * posting feedback and logging events. The ID lookup builds its own Retrofit client for the given
 * base URL, while feedback and events use the application's shared service. All calls run
 * synchronously and report their outcome as a Result.
 */
package com.peldano.retro;

import android.util.Log;

import com.peldano.RecdApplication;
import com.peldano.model.fusion.ID;
import com.peldano.retro.service.ApiService;
import com.peldano.util.Guard;
import com.peldano.util.UiToolbox;
import com.peldano.util.functional.Failure;
import com.peldano.util.functional.Result;
import com.peldano.util.functional.Success;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CmsRestClient {

    /**
     * Builds a new OkHttp client and Retrofit instance on each call, with 30 second connect, read
     * and write timeouts and no response cache.
     */
    private static Retrofit getClient(String baseUrl) {
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        return (new Retrofit.Builder())
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    private static ApiService getAPIService(String baseUrl) {
        Guard.AssertIsTrue(!baseUrl.endsWith("/"), "baseURL must not end with slash.");

        return getClient(baseUrl).create(ApiService.class);
    }

    /**
     * Unlike the other calls here, a transport IOException goes to the caller instead of becoming
     * a Failure.
     */
    public static Result<List<ID>>  GetCmsIDs(String schoolID, String token, String baseUrl) throws IOException
    {
        Log.d("print", schoolID);
        Log.d("print", baseUrl);
        Call<ResponseBody> call = getAPIService(baseUrl).getCmsIDs(schoolID, "Bearer " + token);
        Response<ResponseBody> response;

        response = call.execute();

        ResponseBody body = response.body();
        if(body==null) {
            String message = response.errorBody().string();
            return new Failure<>( message);
        }

        String responseText = body.string();

        // A 2xx body can still carry the authorization-denied text, so it is checked before
        // parsing and turned into a Failure.
        if(responseText.contains("Authorization has been denied for this request."))
            return new Failure<>( "Authorization has been denied for this request.");

        // A TypeToken keeps the List<ID> element type, which erasure would hide from Gson, so the
        // JSON array parses into ID objects.
        Type idListType = new TypeToken<List<ID>>(){}.getType();
        List<ID> ids = new Gson().fromJson(responseText, idListType);

        return new Success<>(ids);
    }

    public static Result<String> SendFeedbackEmail(int schoolId, String name, String email, String subject, String text)
    {
        Guard.AssertIsNotNull(name);
        Guard.AssertIsNotNull(email);
        Guard.AssertIsNotNull(subject);
        Guard.AssertIsNotNull(text);
        // School ids from 0 to 99999 inclusive are accepted, and the blocking execute below needs
        // a non-UI thread.
        Guard.AssertIsTrue(schoolId >= 0 && schoolId <= 99999);
        Guard.AssertIsTrue(!UiToolbox.isUiThread());

        try
        {
            Call<String> call = RecdApplication.getRestAPIService().postFeedBack(schoolId + "", name, email, subject, text);
            Response<String> response = call.execute();
            if(!response.isSuccessful())
            {
                String message = response.errorBody().string();
                return new Failure<>( message);
            }
            else
            {
                return new Success<>(response.body());
            }
        }
        catch (IOException ex)
        {
            // Only the exception message is kept; the exception itself is dropped.
            return new Failure<>(ex.getMessage());
        }
    }


    /**
     * Posts an event with its data and school id. Returns the server's reply text on success, or
     * the error body text otherwise.
     */
    public static Result<String> LogEvent(String eventName, String eventData, int schoolId)
    {
        Guard.AssertIsNotNull(eventName);
        Guard.AssertIsNotNull(eventData);
        Guard.AssertIsTrue(schoolId >= 0 && schoolId <= 99999);
        Guard.AssertIsTrue(!UiToolbox.isUiThread());

        try
        {
            Call<ResponseBody> call = RecdApplication.getRestAPIService().postLogEvent(eventName, eventData, schoolId);
            Response<ResponseBody> response = call.execute();
            if(!response.isSuccessful())
            {
                String message = response.errorBody().string();
                return new Failure<>( message);
            }
            else
            {
                String text = response.body().string();
                return new Success<>(text);
            }
        }
        catch (IOException ex)
        {
            return new Failure<>(ex.getMessage());
        }
    }
}
