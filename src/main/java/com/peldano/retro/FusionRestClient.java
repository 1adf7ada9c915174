/*
 * Thin synchronous wrappers over FusionService: each call builds a new Retrofit client for the
 * given base URL with 30 second timeouts, sends the token prefixed with Bearer, and returns the
 * parsed body.
 */
package com.peldano.retro;

import com.peldano.model.fusion.AppBarcodeID;
import com.peldano.model.fusion.Features;
import com.peldano.model.fusion.ID;
import com.peldano.model.fusion.Version;
import com.peldano.retro.service.FusionService;
import com.peldano.util.Guard;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FusionRestClient {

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

    /**
     * Each call gets its own client, so no connection pool or settings carry over between calls.
     */
    private static FusionService getAPIService(String baseUrl) {
        Guard.AssertIsTrue(!baseUrl.endsWith("/"), "baseURL must not end with slash.");

        return getClient(baseUrl).create(FusionService.class);
    }


    /**
     * Retrofit's body() is null on a non-2xx response, so callers get null rather than an error,
     * while IOExceptions from the call propagate.
     */
    public static Version GetFusionGoApiVersion(String baseUrl, String token) throws IOException {
        return getAPIService(baseUrl).GetApiVersion("Bearer " + token).execute().body();
    }

    public static Features GetFusionGoFeatures(String baseUrl, String token) throws IOException {
        return getAPIService(baseUrl).GetFeatures("Bearer " + token).execute().body();
    }

    public static List<ID> GetIDs(String baseURL, String token) throws IOException {
        return getAPIService(baseURL).GetIDs("Bearer " + token).execute().body();
    }

    public static List<AppBarcodeID> GetAppBarcodeID(String baseURL, String token) throws IOException {
        return getAPIService(baseURL).GetAppBarcodeID("Bearer " + token).execute().body();
    }
}
