/*
 * Smoke tests for the REST client, started from app code through Test with a Context.
 * getFacilities_SmokeTest reads the first school from the JSON configuration, builds a RestClient
 * on that school's cms_url and fetches its facilities synchronously on a new thread while the
 * caller waits. Checks fail through Guard assertions, and I/O or interruption errors are rethrown
 * as RuntimeException.
 */
package com.privotec;

import android.content.Context;
import android.util.Log;

import com.peldano.immutable_core.ConfigToolbox;
import com.peldano.model.School;
import com.peldano.model.facilities.Facilities;
import com.peldano.model.facilities.Facility;
import com.peldano.retro.RestClient;
import com.peldano.retro.service.ApiService;
import com.peldano.util.Guard;
import com.peldano.util.Util;

import java.io.IOException;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

import retrofit2.Call;
import retrofit2.Response;

public class RestClient_Test {
    private static final String TAG = "RestClient_Test";

    public static void Test(Context appContext) {
        Log.i(TAG, "Test - Start");
        getFacilities_SmokeTest(appContext);
        smokeTest();
        Log.i(TAG, "Test - Finish");
    }

    @Test
    public static void smokeTest() {
        Assert.assertEquals(6, 1 + 2 + 3);//Unit tests are working.
    }

    //Requires network access.
    @Test
    public static void getFacilities_SmokeTest(final Context context) {
        Guard.AssertIsNotNull(context);
        // get(0) means the configuration must list at least one school; an empty list throws
        // before any network call.
        final School school = Util.readJsonConfigurationFile(context, ConfigToolbox.configFile).schools.get(0);
        final String organizationId = school.school_id;
        final String platform = "Android";
        final String smsVersion = "Facilities";

        //This thread is a hack to work around this exception
        // android.os.NetworkOnMainThreadException

        Runnable runnableCode = new Runnable() {
            @Override
            public void run() {

                System.out.println("Runnable running - start");

                RestClient restClient = new RestClient(context, school.cms_url);
                ApiService apiService = restClient.getApiService();
                Guard.AssertIsNotNull(apiService);
                String versionNumber = Util.getAppVersion(context);
                Call<Facilities> facilitiesCall = apiService.getFacilities(organizationId, versionNumber, platform, smsVersion);
                Response<Facilities> facilitiesResponse;
                try {
                    // execute blocks until the HTTP exchange finishes, which is why the call runs
                    // on the worker thread rather than the caller's.
                    facilitiesResponse = facilitiesCall.execute();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }

                // Retrofit returns a null body for an unsuccessful HTTP status, so a 404 response
                // ends the test at the next assertion.
                Facilities facilities = facilitiesResponse.body();
                Guard.AssertIsNotNull(facilities);
                List<Facility> facilitiesList = facilities.facilities;
                Guard.AssertIsNotNull(facilitiesList);
                // A list of zero facilities fails here; with one or more, only the first is
                // checked for a non-empty address and phone.
                Guard.AssertIsTrue(1 <= facilitiesList.size());
                Facility facility0 = facilitiesList.get(0);
                Guard.AssertIsTrue(!facility0.facilityaddress.isEmpty());
                Guard.AssertIsTrue(!facility0.phonecall.isEmpty());
            }
        };

        try {
            Thread thread = new Thread(runnableCode);
            thread.start();
            // join makes the caller wait for the worker, so Test logs Finish only after the
            // facilities check has ended.
            thread.join();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
