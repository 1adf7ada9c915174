/*
 * Sends the push token together with the school, app and device details as one form-encoded POST.
 * The reply comes back as a raw body for the caller to judge.
 */
package com.peldano.retro.service;

import com.peldano.util.RequestParam;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Registers the device's push token with the CMS.
 */
public interface NotificationService {

    /**
     * All eight values are Strings, so the caller turns numeric ids and versions into text first.
     * Each value becomes a name=value pair in the body under its RequestParam name.
     */
    @FormUrlEncoded
    @POST("notifications/register.php")
    Call<ResponseBody> postRegistrationID(@Field(RequestParam.REQUEST_PARAM_SCHOOLID) String schoolId,
                                          @Field(RequestParam.REQUEST_PARAM_APP_NAME) String appName,
                                          @Field(RequestParam.REQUEST_PARAM_APP_VERSION) String appVersion,
                                          @Field(RequestParam.REQUEST_PARAM_APP_PLATFORM) String appPlatform,
                                          @Field(RequestParam.REQUEST_PARAM_DEVICE_TOKEN) String deviceToken,
                                          @Field(RequestParam.REQUEST_PARAM_DEVICE_NAME) String deviceName,
                                          @Field(RequestParam.REQUEST_PARAM_DEVICE_MODEL) String deviceModel,
                                          @Field(RequestParam.REQUEST_PARAM_DEVICE_VERSION) String deviceVersion);
}
