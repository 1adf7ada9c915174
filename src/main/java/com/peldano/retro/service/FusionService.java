/*
 * Read-only Fusion endpoints, each returning a parsed body. The Authorization value is sent
 * exactly as the caller passes it; nothing is added here.
 */
package com.peldano.retro.service;

import com.peldano.model.fusion.AppBarcodeID;
import com.peldano.model.fusion.Features;
import com.peldano.model.fusion.ID;
import com.peldano.model.fusion.Version;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;

/**
 * The Fusion API, relative to the cms_url; each call takes "Bearer " + the user's token.
 */
public interface FusionService {

    @GET("fusion/api/version")
    Call<Version> GetApiVersion(@Header("Authorization") String authorization);

    @GET("fusion/api/features")
    Call<Features> GetFeatures(@Header("Authorization") String authorization);

    /**
     * Ids and app barcode ids come back as JSON arrays parsed into lists, whereas version and
     * features are single objects.
     */
    @GET("fusion/api/ids")
    Call<List<ID>> GetIDs(@Header("Authorization") String authorization);

    @GET("fusion/api/appbarcodeid")
    Call<List<AppBarcodeID>> GetAppBarcodeID(@Header("Authorization") String authorization);
}
