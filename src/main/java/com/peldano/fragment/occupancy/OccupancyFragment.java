/*
 * Shows a school's facility occupancy list fetched with Retrofit, with the user's saved facilities
 * pinned to the top. Saved facility ids live in a local database, and each read or write runs on a
 * new thread that the caller joins, so the UI thread waits until it finishes. Views are bound in
 * onViewCreated and the database is opened in onActivityCreated before the first fetch. Each
 * successful response rebuilds the adapter through loadUIData, and updateSavedOccupancies toggles
 * one facility's saved state and then rebuilds the list the same way. A swipe-to-refresh starts a
 * new fetch.
 */
package com.peldano.fragment.occupancy;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.adapter.OccupancyListAdapter;
import com.peldano.base.BaseFragment;
import com.peldano.fragment.notifications.NotificationDbToolbox;
import com.peldano.model.School;
import com.peldano.model.occupancy.Occupancy;
import com.peldano.model.occupancy.OccupancyResponse;
import com.peldano.model.persistance.SQLPersistenceDatabase;
import com.peldano.util.Guard;
import com.peldano.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OccupancyFragment extends BaseFragment {

    /**
     * Replaced with a new adapter on every loadUIData call.
     */
    OccupancyListAdapter adapter;
    public static final String TAG = "OccupancyFragment";
    public static final String FEATURE_TAG = "Occupancy";
    protected TextView toolbar_title;
    protected Toolbar toolbar;
    RelativeLayout mCustomProgress;
    School mSelectedSchool;
    /**
     * Holds the last non-null response body; loadUIData reads it, so it must be set before that
     * method runs.
     */
    OccupancyResponse mOccupancyStats;
    protected ImageView starImageView;
    protected ListView occupanciesListView;
    protected SwipeRefreshLayout mSwipeRefresh;
    /**
     * Passed to each database runnable; this fragment never closes it.
     */
    private SQLPersistenceDatabase occupancyDatabase;
    /**
     * Cleared only by hideProgressBar.
     */
    boolean isShowing;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Opened before pullData because the response handler reads saved ids from this database.
        occupancyDatabase = NotificationDbToolbox.getNotificationDb(RecdApplication.getAppContext());
        pullData();
    }

    /**
     * Splits the fetched facilities into saved and unsaved groups, sorts each group and lists the
     * saved group first.
     */
    private void loadUIData(){
        List<String> savedOccupanciesList = getSavedOccupancies();
        List<Occupancy> occupancies = mOccupancyStats.value.facilityOccupancyStats;
        List<Occupancy> sortedSavedOccupancies = new ArrayList<>();
        List<Occupancy> sortedUnsavedOccupancies = new ArrayList<>();
        for (Occupancy occupancy: occupancies){
            if(savedOccupanciesList.contains(occupancy.facilityId)){
                sortedSavedOccupancies.add(occupancy);
            }else {
                sortedUnsavedOccupancies.add(occupancy);
            }
        }
        // Each group is sorted separately, so a saved facility at 20% is still listed above an
        // unsaved one at 90%.
        Collections.sort(sortedUnsavedOccupancies, new OccupancySorter());
        Collections.sort(sortedSavedOccupancies, new OccupancySorter());
        sortedSavedOccupancies.addAll(sortedUnsavedOccupancies);
        adapter = new OccupancyListAdapter(getActivity(), R.layout.layout_occupancy_item,
                sortedSavedOccupancies, savedOccupanciesList, this,
                mOccupancyStats.value.isDisplayNumeric,
                mOccupancyStats.value.isDisplayPercentage,
                mOccupancyStats.value.isDisplayVisual);
        occupanciesListView.setAdapter(adapter);
    }

    /**
     * Runs the query on its own thread and joins it, so the caller blocks until the ids are ready.
     * If the join is interrupted, the stack trace is printed and whatever the task holds is
     * returned.
     */
    private List<String> getSavedOccupancies(){
        GetSavedOccupancies savedOccupanciesTask = new GetSavedOccupancies(occupancyDatabase);
        Thread getSavedOccupanciesCall = new Thread(savedOccupanciesTask);
        getSavedOccupanciesCall.start();
        try {
            getSavedOccupanciesCall.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return savedOccupanciesTask.getFacilityIds();
    }

    /**
     * Deletes the facility if it is already saved and saves it otherwise, sets the star image to
     * match, and then rebuilds the whole list.
     */
    public void updateSavedOccupancies(Occupancy occupancy){
        starImageView = this.getView().findViewById(R.id.occupancy_star_container);
        List<String> savedOccupanciesList = getSavedOccupancies();
        // A saved facility is deleted and shown with the empty star; an unsaved one is stored and
        // shown with the filled star.
        if (checkIfExists(savedOccupanciesList, occupancy.facilityId)){
            deleteOccupancy(occupancy.facilityId);
            starImageView.setImageResource(R.drawable.star);
        }else {
            saveOccupancy(occupancy.facilityId);
            starImageView.setImageResource(R.drawable.star_fill);
        }
        // Reloads the saved ids after the write, so the new ordering reflects the toggle.
        reloadOccupancyList();
    }

    private void reloadOccupancyList(){
        occupanciesListView.invalidate();
        loadUIData();
    }

    /**
     * Linear scan using equals; candidateOccupancy must not be null because equals is called on
     * it.
     */
    private Boolean checkIfExists(List<String> savedOccupanciesList, String candidateOccupancy){
        for(String id: savedOccupanciesList){
            if(candidateOccupancy.equals(id)){
                return true;
            }
        }
        return false;
    }

    private void saveOccupancy(String facilityId){
        Thread saveOccupancyCall = new Thread(new SaveOccupancy(facilityId, occupancyDatabase));
        saveOccupancyCall.start();
        try {
            // The join makes sure the insert has finished before reloadOccupancyList reads the
            // saved ids again.
            saveOccupancyCall.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void deleteOccupancy(String facilityId){
        Thread deleteOccupancyCall = new Thread(new DeleteSavedOccupancy(facilityId, occupancyDatabase));
        deleteOccupancyCall.start();
        try {
            // The join makes sure the delete has finished before the list is reloaded.
            deleteOccupancyCall.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.layout_frag_occupancy, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initToolBar(view);
        occupanciesListView = view.findViewById(R.id.occupancy_list_view);
        starImageView = view.findViewById(R.id.occupancy_star_container);
        mCustomProgress = view.findViewById(R.id.custom_progress);
        mSelectedSchool = RecdApplication.getConfiguration().getSelectedSchool();
        mSwipeRefresh = view.findViewById(R.id.swipe_container);
        // A pull to refresh starts a new fetch; both response callbacks stop the refresh spinner.
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                pullData();
            }
        });
        // A school must already be selected; the fetch depends on it.
        Guard.AssertIsNotNull(mSelectedSchool);
    }

    @Override
    protected String getScreenTitle(){ return "Occupancies"; }

    @Override
    protected void hideProgressBar() {
        // Skips the call when the progress view is not bound yet.
        if (mCustomProgress != null) {
            isShowing = false;
            mCustomProgress.setVisibility(View.GONE);
        }
    }

    private void pullData(){
        RecdApplication.getRestAPIService().getOccupancyStats(
                school.school_id).enqueue(new Callback<OccupancyResponse>() {
            @Override
            public void onResponse(Call<OccupancyResponse> call, Response<OccupancyResponse> response) {
                // Responses that arrive after the fragment has left its activity are dropped.
                if( !isAdded() ){ return; }

                // The response body is null on an HTTP error; the data shown so far then stays.
                if (response.body() == null) {
                    hideProgressBar();
                    mSwipeRefresh.setRefreshing(false);
                    return;
                }
                // Kept so that later reloads after a star toggle reuse this response without
                // fetching again.
                mOccupancyStats = response.body();

                loadUIData();
                hideProgressBar();
                mSwipeRefresh.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<OccupancyResponse> call, Throwable t) {
                Log.d(TAG, "message " + t.getMessage());
                if( !isAdded() ){ return; }
                hideProgressBar();
                mSwipeRefresh.setRefreshing(false);
                // Failures crash only in development builds; otherwise they are just logged.
                if( Util.isDevelopmentEnvironment(getContext() ) ) {
                    Guard.Fail(t.toString());
                }
            }
        });
    }

    /**
     * Orders facilities by fill ratio from highest to lowest, and facilities with equal ratios by
     * name in ascending order.
     */
    public static class OccupancySorter implements Comparator<Occupancy> {
        @Override
        public int compare(Occupancy o1, Occupancy o2) {
            double p1 = getPercentage(o1);
            double p2 = getPercentage(o2);
            // Exact double comparison: 10 of 20 and 5 of 10 both give 0.5, so those two fall back
            // to name order.
            if(p1 == p2) {
                return o1.facilityName.compareTo(o2.facilityName);
            }
            // A positive result when o2 is fuller puts the fuller facility first, so the order is
            // descending.
            if(p2 > p1) {
                return 1;
            }
            else {
                 return -1;
            }
        }

        public double getPercentage(Occupancy occupancy) {
            // A facility with zero capacity counts as 0% instead of dividing by zero, so it sorts
            // with the empty facilities.
            if(occupancy.maximumOccupancy.intValue() == 0 ) {
                return 0;
            }
            // Both values are converted to double so the ratio keeps its fraction; 45 of 60 gives
            // 0.75, where integer division would give 0.
            return Double.valueOf(occupancy.count.intValue()) / Double.valueOf(occupancy.maximumOccupancy.intValue());
        }
    }

}
