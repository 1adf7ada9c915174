/*
 * Lists intramural categories as an expandable list whose groups stay expanded, and opens a
 * details screen for a tapped intramural. onViewCreated binds the list view and reads an optional
 * title first. onActivityCreated then fetches the categories from the REST service, but only when
 * none are held yet, and loadUIData builds the adapter from intramuralsList. A child tap passes
 * the chosen Intramurals object as a Parcelable argument to IntramuralsDetailsFragment.
 */
package com.peldano.fragment.intramural;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.adapter.IntramuralsListAdapter;
import com.peldano.base.BaseFragment;
import com.peldano.model.Intramural.IntramuralCategories;
import com.peldano.model.Intramural.IntramuralCategory;
import com.peldano.model.Intramural.Intramurals;
import com.peldano.model.School;
import com.peldano.util.FragmentToolbox;
import com.peldano.util.Guard;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IntramuralsFragment extends BaseFragment implements ExpandableListView.OnChildClickListener {

    public static final String TAG = IntramuralsFragment.class.getSimpleName();

    public static final String FEATURE_TAG = "Intramurals";

    // Selected School
    School mSelectedSchool;

    String pageTitle;

    protected SwipeRefreshLayout mSwipeRefresh;

    protected FloatingGroupExpandableListView intramuralExpandListView;

    protected IntramuralsListAdapter intramuralsListAdapter;


    List<IntramuralCategory> intramuralsList;
    WrapperExpandableListAdapter wrapperAdapter;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // intramuralsList lives on the fragment instance, so a view recreated on a reused
        // instance, as when returning from the back stack, skips the request and rebuilds from the
        // held list.
        if (intramuralsList == null) {
            RecdApplication.getRestAPIService().getIntramural(school.school_id, appVersion, device, FEATURE_TAG).enqueue(new Callback<IntramuralCategories>() {
                @Override
                public void onResponse(Call<IntramuralCategories> call, Response<IntramuralCategories> response) {
                    IntramuralCategories body = response.body();
                    // A null body, as an unsuccessful HTTP response gives, leaves intramuralsList
                    // null. Nothing is loaded, and the next onActivityCreated retries the request.
                    intramuralsList = body != null ? body.categories : null;
                    if (intramuralsList != null)
                        loadUIData();
                    // The progress bar is hidden on every outcome, loaded or not.
                    hideProgressBar();
                }

                @Override
                public void onFailure(Call<IntramuralCategories> call, Throwable t) {
                    t.printStackTrace();
                    hideProgressBar();
                }
            });
        } else {
            loadUIData();
            hideProgressBar();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_frag_intramurals, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSelectedSchool = RecdApplication.getConfiguration().getSelectedSchool();
        Guard.AssertIsNotNull(mSelectedSchool);
        Bundle bundle = getArguments();
        // Without EXTRA_TITLE, pageTitle stays null and getScreenTitle returns null.
        if (bundle != null && bundle.containsKey("EXTRA_TITLE")) {
            pageTitle = bundle.getString("EXTRA_TITLE");
        }
        initToolBar(view);
        mSwipeRefresh = view.findViewById(R.id.swipe_container);
        intramuralExpandListView = view.findViewById(R.id.intramurals_list_view);
        intramuralExpandListView.setOnChildClickListener(this);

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
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {
        // The cast assumes every child the adapter returns is an Intramurals. The adapter exists
        // only after loadUIData, which is also the only time the list has children to tap.
        Intramurals intramural = (Intramurals) intramuralsListAdapter.getChild(groupPosition, childPosition);
        Log.d(TAG, "Selected item from intramural is " + intramural.id);
        Fragment fragment = new IntramuralsDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable("INTRAMURAL", intramural);
        fragment.setArguments(args);
        FragmentToolbox.startFragment(getActivity(), R.id.fragment_container, fragment, IntramuralsDetailsFragment.TAG);
        // Returning true marks the tap as handled.
        return true;
    }

    public static IntramuralsFragment newInstance() {
        return new IntramuralsFragment();
    }

    public void loadUIData() {
        // Precondition: intramuralsList is non-null; both callers check or guarantee this first.
        Log.d(TAG, "Intramurals size " + intramuralsList.size());
        intramuralsListAdapter = new IntramuralsListAdapter(getActivity(), R.layout.layout_header_name_item,
                R.layout.layout_simple_name_item, intramuralsList);
        // The floating-group list view takes its adapter through this wrapper, which delegates to
        // intramuralsListAdapter.
        wrapperAdapter = new WrapperExpandableListAdapter(intramuralsListAdapter);
        intramuralExpandListView.setAdapter(wrapperAdapter);
        intramuralExpandListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int position, long id) {
                // Returning true consumes the group tap, so the default expand and collapse toggle
                // never runs. A tapped group is only expanded, so groups cannot be collapsed.
                intramuralExpandListView.expandGroup(position);
                return true;
            }
        });
        // Every group starts expanded. With 3 categories, groups 0, 1 and 2 are expanded.
        for (int i = 0; i < intramuralsListAdapter.getGroupCount(); i++) {
            intramuralExpandListView.expandGroup(i);
        }
    }

}
