/*
 * Lists a school's facilities fetched from the REST API and opens a detail screen for the tapped
 * one. pullData runs from onActivityCreated and on each swipe-to-refresh; it fetches only while no
 * response is cached, and otherwise rebuilds the adapter from the cached data. A usable response
 * is bound through loadUIData, and both callback outcomes hide the progress view and stop the
 * refresh spinner. Tapping a row passes its Facility as a parcelable under "FACILITY" to
 * FacilitiesInfoFragment.
 */
package com.peldano.fragment.facilities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.adapter.FacilitiesListAdapter;
import com.peldano.base.BaseFragment;
import com.peldano.model.School;
import com.peldano.model.facilities.Facilities;
import com.peldano.model.facilities.Facility;
import com.peldano.util.FragmentToolbox;
import com.peldano.util.Guard;
import com.peldano.util.Util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FacilitiesListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = FacilitiesListFragment.class.getSimpleName();
    FacilitiesListAdapter adapter;
    /**
     * This is the cached API response; once it is non-null, pullData never requests again, so a
     * refresh only rebinds the same data.
     */
    Facilities facilities;
    public static final String FEATURE_TAG = "Facilities";
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        pullData();
    }

    private void loadUIData() {
        // Builds a new adapter around facilities.facilities on every call, replacing any previous
        // one on the list view.
        this.adapter = new FacilitiesListAdapter(getActivity(), R.layout.layout_simple_name_item, facilities.facilities);
        facilitiesListView.setAdapter(adapter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_frag_facilities, container,false);
    }

    protected ListView facilitiesListView;
    School mSelectedSchool;
    protected SwipeRefreshLayout mSwipeRefresh;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolBar(view);
        facilitiesListView = view.findViewById(R.id.facilities_list_view);
        facilitiesListView.setOnItemClickListener(this);
        mCustomProgress = view.findViewById(R.id.custom_progress);


        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        ImageView backImage = toolbar.findViewById(R.id.back_navigation);

        toolbarTitle.setTextColor(Color.parseColor(school.color_codes.font_color));
        backImage.setColorFilter(Color.parseColor(school.color_codes.font_color));

        mSelectedSchool = RecdApplication.getConfiguration().getSelectedSchool();
        Guard.AssertIsNotNull(mSelectedSchool);
        mSwipeRefresh = view.findViewById(R.id.swipe_container);
        // Each pull gesture calls pullData, which ends every path by clearing the refreshing
        // state.
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pullData();
            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The adapter's item at position is cast to Facility and put in the bundle under the
        // FACILITY key, which FacilitiesInfoFragment reads in onActivityCreated.
        Facility facility = (Facility) adapter.getItem(position);
        Fragment fragment = new FacilitiesInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("FACILITY",facility);
        fragment.setArguments(bundle);
        FragmentToolbox.startFragment(getActivity(), R.id.fragment_container, fragment,
                FacilitiesInfoFragment.TAG);
    }

    RelativeLayout mCustomProgress;


    private void pullData() {
        if (this.facilities == null) {
            // Sends the school id, app version, device and feature name; the result arrives
            // asynchronously in one of the two callbacks.
            RecdApplication.getRestAPIService().getFacilities(school.school_id, appVersion, device, FEATURE_TAG).enqueue(new Callback<Facilities>() {
                @Override
                public void onResponse(Call<Facilities> call, Response<Facilities> response) {
                    facilities = response.body();

                    // Retrofit gives a null body for an error status, which leaves facilities null
                    // so the next pull fetches again. A body without a list is cached but not
                    // bound.
                    if(facilities!=null && facilities.facilities!= null){
                        loadUIData();
                    }
                    hideProgressBar();
                    mSwipeRefresh.setRefreshing(false);

                }

                @Override
                public void onFailure(Call<Facilities> call, Throwable t) {
                    t.printStackTrace();
                    // Stops here if the fragment is no longer attached, before touching its views
                    // or context.
                    if (!isAdded()) return;
                    hideProgressBar();
                    mSwipeRefresh.setRefreshing(false);
                    // Only a development environment passes the failure text to Guard.Fail;
                    // otherwise it is just logged.
                    if(Util.isDevelopmentEnvironment(getContext())) {
                        Guard.Fail(t.toString());
                    }
                }
            });
        } else {
            loadUIData();
            hideProgressBar();
            mSwipeRefresh.setRefreshing(false);
        }
    }

    @Override
    protected String getScreenTitle() {
        return FEATURE_TAG;
    }
}
