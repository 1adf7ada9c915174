/*
 * Lists the selected school's clubs by name and opens a RecClubDetailsFragment for the club
 * tapped. onViewCreated reads the title, colors the toolbar and wires up the list.
 * onActivityCreated then either fetches the clubs from the REST service or, when an earlier reply
 * is still held in clubs, shows that reply without a request. loadUiData builds the adapter from
 * the held list, and the item click handler reads the tapped club back from that adapter.
 */
package com.peldano.fragment.clubs;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.adapter.ClubListAdapter;
import com.peldano.base.BaseFragment;
import com.peldano.model.School;
import com.peldano.model.clubs.Club;
import com.peldano.model.clubs.Clubs;
import com.peldano.util.FragmentToolbox;
import com.peldano.util.Guard;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecClubsFragment extends BaseFragment implements AdapterView.OnItemClickListener{

    public static final String FEATURE_TAG = "Clubs";
    public static final String TAG = RecClubsFragment.class.getSimpleName();

    private ClubListAdapter adapter;
    School mSelectedSchool;

    protected SwipeRefreshLayout mSwipeRefresh;
    protected ListView clubsListView;
    private String pageTitle;

    /**
     * Holds the last reply body across view recreations of the same instance; null, or a null
     * list, means the clubs must be fetched.
     */
    Clubs clubs;
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (clubs == null || clubs.clubs == null) {
            RecdApplication.getRestAPIService().getClubs(school.school_id, appVersion, device, RecClubsFragment.FEATURE_TAG).enqueue(new Callback<Clubs>() {
                @Override
                public void onResponse(Call<Clubs> call, Response<Clubs> response) {
                    // The reply can arrive after the fragment is detached, when getActivity()
                    // would return null for the adapter, so such replies are dropped.
                    if (!isAdded()) return;
                    // Stored even when null, so a later call fetches again when the earlier reply
                    // had no body or no list.
                    clubs = response.body();
                    if (clubs != null && clubs.clubs != null) {
                        loadUiData();
                    }
                    hideProgressBar();

                }

                @Override
                public void onFailure(Call<Clubs> call, Throwable t) {
                    t.printStackTrace();
                    hideProgressBar();
                }
            });
        } else {
            // The progress bar is hidden at once because no request is made.
            hideProgressBar();
            loadUiData();
        }
    }

    /**
     * Requires clubs and clubs.clubs to be non-null; both callers check this first.
     */
    private void loadUiData(){
        adapter = new ClubListAdapter(getActivity(), R.layout.layout_simple_name_item, clubs.clubs);
        clubsListView.setAdapter(adapter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_frag_rec_clubs, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSelectedSchool = RecdApplication.getConfiguration().getSelectedSchool();
        Guard.AssertIsNotNull(mSelectedSchool);

        Bundle fragmentArgs = getArguments();
        if(fragmentArgs != null && fragmentArgs.containsKey("EXTRA_TITLE")){
            // An absent key leaves pageTitle null, and getScreenTitle returns it as it is.
            pageTitle = fragmentArgs.getString("EXTRA_TITLE");
        }

        initToolBar(view);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        ImageView backBtn = toolbar.findViewById(R.id.back_navigation);
        // Color.parseColor throws IllegalArgumentException on a font color string it cannot parse.
        toolbarTitle.setTextColor(Color.parseColor(school.color_codes.font_color));
        backBtn.setColorFilter(Color.parseColor(school.color_codes.font_color));

        mSwipeRefresh = view.findViewById(R.id.swipe_container);
        clubsListView = view.findViewById(R.id.clubs_list_view);

        // Clicks reach onItemClick only after loadUiData has set the adapter, since the list has
        // no rows before that.
        clubsListView.setOnItemClickListener(this);

        // Swipe refresh
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }
        });
    }


    @Override
    protected String getScreenTitle() {

        return pageTitle;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Club club = adapter.getItem(position);

        Fragment fragment = new RecClubDetailsFragment();
        Bundle clubDetailsArgs = new Bundle();
        // The club is stored under the key RecClubDetailsFragment reads in onCreateView;
        // putParcelable requires Club to be Parcelable.
        clubDetailsArgs.putParcelable("EXTRA_CLUB", club);
        fragment.setArguments(clubDetailsArgs);
        FragmentToolbox.startFragment(getActivity(), R.id.fragment_container, fragment, RecClubDetailsFragment.TAG);
    }
}
