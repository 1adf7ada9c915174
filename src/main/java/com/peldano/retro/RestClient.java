/*
 * Holds a caching OkHttp client for a Context and builds Retrofit services on it. The constructor
 * creates the client, but the ApiService and NotificationService exist only after setBaseUrl or
 * setNotificationBaseUrl runs, or the two-argument constructor, which calls both with one URL.
 * Their getters assert that they have been set. Both services share the client, its 10 MiB disk
 * cache and its GET cache-control rewriting.
 */
package com.peldano.retro;

import android.content.Context;

import com.peldano.immutable_core.ConfigToolbox;
import com.peldano.retro.service.ApiService;
import com.peldano.retro.service.NotificationService;
import com.peldano.util.Guard;
import com.peldano.util.Util;
import com.peldano.view.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestClient {
    /**
     * Overwritten by each base URL setter, so it holds whichever Retrofit instance was built last.
     */
    Retrofit restAdapter;
    Context mContext;
    private ApiService apiService;
    private NotificationService notificationService;
    private OkHttpClient httpClient;


    public RestClient(Context context) {
        mContext = context;
        initHttpClient();
    }

    public RestClient(Context context, String baseUrl) {
        this(context);
        setBaseUrl(baseUrl);
        setNotificationBaseUrl(baseUrl);
    }

    public ApiService getApiService() {
        Guard.AssertIsTrue(apiService != null);
        return apiService;
    }

    public NotificationService getNotificationService() {
        Guard.AssertIsTrue(notificationService != null);
        return notificationService;
    }

    public void initHttpClient() {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        File httpCacheDirectory = new File(mContext.getCacheDir(), "responses");
        // 10485760 bytes, in the same responses folder that NotificationRestClient caches into.
        builder.cache(new Cache(httpCacheDirectory, 10 * 1024 * 1024))
                .addInterceptor(REWRITE_CACHE_CONTROL_INTERCEPTOR);

        httpClient = builder.build();
    }

    /***
     * Reads the CMS base URL from the first config file.
     */
    public static String getBaseCmsUrl(Context context) {
        Guard.AssertIsNotNull(context);
        // setRECDBaseUrl and the no-argument setNotificationBaseUrl read the same config value.
        return Util.readJsonConfigReturnBaseURL(context, ConfigToolbox.configFiles[0]);
    }

    public void setRECDBaseUrl() {
        setBaseUrl(Util.readJsonConfigReturnBaseURL(mContext, ConfigToolbox.configFiles[0]));
    }

    /**
     * Replaces only apiService; notificationService keeps the URL it was last given.
     */
    public void setBaseUrl(String baseUrl) {
        Guard.AssertIsTrue(baseUrl.startsWith("https://"));

        Gson gson = new GsonBuilder().setLenient().create();
        restAdapter = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        apiService = restAdapter.create(ApiService.class);
    }


    public void setNotificationBaseUrl() {
        setNotificationBaseUrl(Util.readJsonConfigReturnBaseURL(mContext, ConfigToolbox.configFiles[0]));
    }
    public void setNotificationBaseUrl(String baseUrl) {
        Guard.AssertIsTrue(baseUrl.startsWith("https://"));

        Gson gson = new GsonBuilder().setLenient().create();
        restAdapter = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        notificationService = restAdapter.create(NotificationService.class);
    }

    private final Interceptor REWRITE_CACHE_CONTROL_INTERCEPTOR =
            new Interceptor() {

                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {

                    Request originalRequest = chain.request();
                    if (originalRequest.method().equals("GET")) {
                        final Request.Builder builder = originalRequest.newBuilder();
                        // Reads mContext when each request is made. While online, max-age=60 lets
                        // a cached GET be reused for 60 seconds. Offline, max-stale=2419200 (60 *
                        // 60 * 24 * 28, or 28 days) lets stale cached replies be served instead of
                        // failing.
                        if (Utils.isNetworkAvailable(mContext))
                            builder.header("Cache-Control", "max-age=" + 60);
                        else
                            builder.header("Cache-Control", "public, max-stale=" + 60 * 60 * 24 * 28);
                        originalRequest = builder.build();
                    }

                    return chain.proceed(originalRequest);
                }
            };
}
