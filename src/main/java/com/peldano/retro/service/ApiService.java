/*
 * Declares the CMS HTTP calls as a Retrofit interface; Retrofit generates the implementation, and
 * each method returns a Call that the caller executes synchronously or enqueues. Most feature
 * lists share the download.php script and differ only in query values, while menu, occupancy, RSS,
 * feedback, logging, SSO and push settings each have their own script. Typed return values are
 * parsed from the body by the converter the Retrofit instance was built with; ResponseBody returns
 * hand the raw bytes to the caller, who must close them.
 */
package com.peldano.retro.service;

import com.peldano.fragment.drawerfragments.NotificationDataReceiveModel;
import com.peldano.fragment.drawerfragments.PushNotificationDataSendModel;
import com.peldano.model.Intramural.IntramuralCategories;
import com.peldano.model.ads.Ads;
import com.peldano.model.closures.ClosureReasons;
import com.peldano.model.clubs.Clubs;
import com.peldano.model.facilities.Facilities;
import com.peldano.model.occupancy.OccupancyResponse;
import com.peldano.model.programs.ProgramCategories;
import com.peldano.model.response.RssSchedule;
import com.peldano.model.schedulev2.Schedules;
import com.peldano.model.textrss.TextRSS;
import com.peldano.util.RequestParam;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The CMS endpoints, relative to the school's cms_url. The download.php getters take the file
 * name of the feature (Schedule, Facilities, ...) as their last argument.
 */
public interface ApiService {

    /**
     * Shared by every feature getter below, so they all reach one script. The school id, version,
     * device and file query values decide which data it returns.
     */
    String DOWNLOAD = "schools/download.php";

    /**
     * Retrofit URL-encodes the image name into a single path segment, so a name holding a slash
     * does not reach a subfolder. The main menu images are requested as their identifier plus
     * ".png".
     */
    @GET("schools/images/{imageName}")
    Call<ResponseBody> getImage(@Path("imageName") String imageName);

    /**
     * The query names come from RequestParam constants. Retrofit appends the parameters in
     * declaration order, so the URL reads
     * download.php?schoolid-param=…&version-param=…&device-param=…&file-param=….
     */
    @GET(DOWNLOAD)
    Call<Ads> getAds(@Query(RequestParam.REQUEST_PARAM_SCHOOLID) String schoolId,
                     @Query(RequestParam.REQUEST_PARAM_VERSION) String version,
                     @Query(RequestParam.REQUEST_PARAM_DEVICE) String device,
                     @Query(RequestParam.REQUEST_PARAM_FILE) String file);

    /**
     * Same four query values as getAds; only the file argument and the type the body is parsed
     * into differ.
     */
    @GET(DOWNLOAD)
    Call<Schedules> getSchedules(@Query(RequestParam.REQUEST_PARAM_SCHOOLID) String schoolId,
                                 @Query(RequestParam.REQUEST_PARAM_VERSION) String version,
                                 @Query(RequestParam.REQUEST_PARAM_DEVICE) String device,
                                 @Query(RequestParam.REQUEST_PARAM_FILE) String file);

    @GET(DOWNLOAD)
    Call<Facilities> getFacilities(@Query(RequestParam.REQUEST_PARAM_SCHOOLID) String schoolId,
                                   @Query(RequestParam.REQUEST_PARAM_VERSION) String version,
                                   @Query(RequestParam.REQUEST_PARAM_DEVICE) String device,
                                   @Query(RequestParam.REQUEST_PARAM_FILE) String file);

    @GET(DOWNLOAD)
    Call<ClosureReasons> getClosures(@Query(RequestParam.REQUEST_PARAM_SCHOOLID) String schoolId,
                                     @Query(RequestParam.REQUEST_PARAM_VERSION) String version,
                                     @Query(RequestParam.REQUEST_PARAM_DEVICE) String device,
                                     @Query(RequestParam.REQUEST_PARAM_FILE) String file);

    @GET(DOWNLOAD)
    Call<Clubs> getClubs(@Query(RequestParam.REQUEST_PARAM_SCHOOLID) String schoolId,
                         @Query(RequestParam.REQUEST_PARAM_VERSION) String version,
                         @Query(RequestParam.REQUEST_PARAM_DEVICE) String device,
                         @Query(RequestParam.REQUEST_PARAM_FILE) String file);

    @GET(DOWNLOAD)
    Call<IntramuralCategories> getIntramural(@Query(RequestParam.REQUEST_PARAM_SCHOOLID) String schoolId,
                                             @Query(RequestParam.REQUEST_PARAM_VERSION) String version,
                                             @Query(RequestParam.REQUEST_PARAM_DEVICE) String device,
                                             @Query(RequestParam.REQUEST_PARAM_FILE) String file);

    @GET(DOWNLOAD)
    Call<ProgramCategories> getPrograms(@Query(RequestParam.REQUEST_PARAM_SCHOOLID) String schoolId,
                                        @Query(RequestParam.REQUEST_PARAM_VERSION) String version,
                                        @Query(RequestParam.REQUEST_PARAM_DEVICE) String device,
                                        @Query(RequestParam.REQUEST_PARAM_FILE) String file);

    /**
     * schoolId is an int here, unlike the String ids of the download getters. Retrofit writes
     * either as decimal text, so 63 and "63" produce the same query. The menu is returned
     * unparsed, leaving the JSON reading to the caller.
     */
    @GET("schools/menu.php")
    Call<ResponseBody> getAppMenu(@Query(RequestParam.REQUEST_PARAM_SCHOOLID) int schoolId);

    /**
     * Unlike the download getters, this call and the two RSS calls below send only the school id,
     * with no version, device or file.
     */
    @GET("schools/occupancy.php")
    Call<OccupancyResponse> getOccupancyStats(@Query(RequestParam.REQUEST_PARAM_SCHOOLID) String schoolId);

    /**
     * textrss.php and rss.php are separate scripts whose bodies parse into different types,
     * TextRSS and RssSchedule.
     */
    @GET("schools/textrss.php")
    Call<TextRSS> getTextRssSchedules(@Query(RequestParam.REQUEST_PARAM_SCHOOLID) String schoolId);

    @GET("schools/rss.php")
    Call<RssSchedule> getRssSchedules(@Query(RequestParam.REQUEST_PARAM_SCHOOLID) String schoolId);

    /**
     * The server answers the JSON string "Success." when it accepted the feedback.
     */
    @FormUrlEncoded
    @POST("schools/feedback.php")
    Call<String> postFeedBack(@Field(RequestParam.REQUEST_PARAM_SCHOOLID) String schoolId,
                              @Field(RequestParam.REQUEST_PARAM_NAME) String name,
                              @Field(RequestParam.REQUEST_PARAM_EMAIL) String email,
                              @Field(RequestParam.REQUEST_PARAM_SUBJECT) String subject,
                              @Field(RequestParam.REQUEST_PARAM_COMMENTS) String comments);

    /**
     * Form-encoded POST: the event name, its message and the school id travel in the body as
     * name=value pairs joined by &, not in the URL.
     */
    @FormUrlEncoded
    @POST("schools/logevent.php")
    Call<ResponseBody> postLogEvent(@Field(RequestParam.REQUEST_PARAM_NAME) String eventName,
                                    @Field(RequestParam.REQUEST_PARAM_MESSAGE) String eventData,
                                    @Field(RequestParam.REQUEST_PARAM_SCHOOLID) int schoolId);

    /**
     * The body is the JSON list of the user's IDs, or the text "Authorization has been denied for
     * this request." when the token is not accepted.
     */
    @GET("sso/ids.php")
    Call<ResponseBody> getCmsIDs(@Query(RequestParam.REQUEST_PARAM_SCHOOLID) String schoolID,
                                 @Header("Authorization") String authorization);

    /**
     * The device's push registration token alone selects the settings, with no school id. The JSON
     * array parses into a list of NotificationDataReceiveModel.
     */
    @GET("notifications/settings.php")
    Call<List<NotificationDataReceiveModel>> getSegmentedPushData(@Query(RequestParam.REQUEST_PARAM_DEVICE_TOKEN) String registrationToken);

    /**
     * The token rides in the query string, while the settings list is serialized as the request
     * body by the converter.
     */
    @POST("notifications/settings.php")
    Call<ResponseBody> sendSegmentedPushData(@Query(RequestParam.REQUEST_PARAM_DEVICE_TOKEN) String registrationToken,
                                             @Body List<PushNotificationDataSendModel> settings);
}
