/*
 * Builds a NotificationService on an HTTP client that keeps a disk cache and rewrites the cache
 * rules of GET requests based on connectivity. The constructor creates the client first and then a
 * Retrofit instance aimed at the CMS base URL from RestClient, with a lenient Gson converter.
 */
package com.peldano.retro;

import android.content.Context;

import com.peldano.retro.service.NotificationService;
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

public class NotificationRestClient {

    private static final String NOTIFICATON_BASE_URL= "http://203.0.113.10";
    Context mContext;
    private NotificationService notificationService;
    private OkHttpClient httpClient;

    public NotificationRestClient(Context context) {
        mContext = context;
        // The client must exist before the Retrofit builder below uses it. The interceptor field
        // is already set, because field initializers run before the constructor body.
        initHttpClient();
        Gson gson = new GsonBuilder().setLenient().create();
        Retrofit retrofit= new Retrofit.Builder()
                .baseUrl(RestClient.getBaseCmsUrl(mContext))
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        notificationService= retrofit.create(NotificationService.class);
    }

    public NotificationService getNotificationApiService() {
        return notificationService;
    }

    public void initHttpClient() {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        File httpCacheDirectory = new File(mContext.getCacheDir(), "responses");
        // 10 * 1024 * 1024 = 10485760 bytes, kept in the responses folder of the app cache
        // directory, the same folder RestClient uses.
        builder.cache(new Cache(httpCacheDirectory, 10 * 1024 * 1024))
                .addInterceptor(REWRITE_CACHE_CONTROL_INTERCEPTOR);

        httpClient = builder.build();
    }

    private final Interceptor REWRITE_CACHE_CONTROL_INTERCEPTOR =
            new Interceptor() {

                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {

                    Request originalRequest = chain.request();
                    if (originalRequest.method().equals("GET")) {
                        final Request.Builder builder = originalRequest.newBuilder();
                        // Online, max-age=60 accepts a cached reply at most 60 seconds old.
                        // Offline, max-stale allows one up to 60 * 60 * 24 * 28 = 2419200 seconds
                        // (28 days) stale. Non-GET requests pass through unchanged.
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
