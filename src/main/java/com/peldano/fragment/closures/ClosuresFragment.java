/*
 * Loads the selected school's closure reasons from the REST service and shows them in a
 * floating-header expandable list, with each reason as a group, its closures as the children, and
 * every group held open. Arguments may carry a closure id and a page title. onCreateView reads
 * them, onViewCreated finds the views, and onActivityCreated, which runs after both, starts the
 * request whose reply fills the list. When the reply holds a closure matching the id,
 * openClosureReason brings up a ClosuresDetailsFragment for that reason and clears the id.
 */
package com.peldano.fragment.closures;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.adapter.ClosuresExpandListAdapter;
import com.peldano.base.BaseFragment;
import com.peldano.model.School;
import com.peldano.model.closures.ClosureReason;
import com.peldano.model.closures.ClosureReasons;
import com.peldano.model.closures.Closures;
import com.peldano.util.FragmentToolbox;
import com.peldano.util.Guard;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClosuresFragment extends BaseFragment {

    public static final String FEATURE_TAG = "EventClosures";
    public static final String TAG = ClosuresFragment.class.getSimpleName();

    private ClosuresExpandListAdapter adapter;

    WrapperExpandableListAdapter wrapperAdapter;
    School mSelectedSchool;
    protected FloatingGroupExpandableListView closuresExpandListView;

    protected SwipeRefreshLayout mSwipeRefresh;
    private String pageTitle;
    private String closure_id;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // A request is made on every onActivityCreated, with no cached result. The list view found
        // in onViewCreated is already set by then. The progress bar is hidden on each outcome,
        // including a reply with no body or no reasons, which leaves the list empty.
        RecdApplication.getRestAPIService().getClosures(school.school_id, appVersion, device, ClosuresFragment.FEATURE_TAG).enqueue(new Callback<ClosureReasons>() {
            @Override
            public void onResponse(Call<ClosureReasons> call, Response<ClosureReasons> response) {

                ClosureReasons closureReasons = response.body();
                if(closureReasons != null && closureReasons.reasons != null){
                    adapter = new ClosuresExpandListAdapter(getActivity(), R.layout.layout_header_closure_item, R.layout.layout_closure_time_and_place, closureReasons.reasons);
                    // The floating-group list view is given the wrapper, not the plain adapter.
                    wrapperAdapter = new WrapperExpandableListAdapter(adapter);
                    closuresExpandListView.setAdapter(wrapperAdapter);


                    // Groups stay expanded; a click on a group header never collapses it
                    closuresExpandListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                        @Override
                        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                            closuresExpandListView.expandGroup(groupPosition);
                            // Returning true consumes the click, so the list's default toggle,
                            // which would collapse an open group, never runs.
                            return true;
                        }
                    });
                    // Opens each group once the adapter is set; with three reasons, groups 0, 1
                    // and 2 start expanded.
                    for(int i=0; i < adapter.getGroupCount(); i++)
                        closuresExpandListView.expandGroup(i);


                    // The id is null when there were no arguments and empty when the key was
                    // missing; both skip the search.
                    if(closure_id != null && !TextUtils.isEmpty(closure_id)){
                        openClosureReason(closureReasons.reasons);
                    }

                }
                hideProgressBar();
            }

            @Override
            public void onFailure(Call<ClosureReasons> call, Throwable t) {
                t.printStackTrace();
                hideProgressBar();

            }
        });

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle args = getArguments();
        if(args != null){
            // The empty default means no closure to open.
            closure_id = args.getString("EXTRA_CLOSURE_ID", "");
            Log.d(TAG,"CLosure id "+closure_id);
        }
        Bundle fragmentArgs = getArguments();
        if(fragmentArgs != null && fragmentArgs.containsKey("EXTRA_TITLE")){
            pageTitle = fragmentArgs.getString("EXTRA_TITLE");
        }
        return inflater.inflate(R.layout.layout_frag_closures, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSelectedSchool = RecdApplication.getConfiguration().getSelectedSchool();
        Guard.AssertIsNotNull(mSelectedSchool);

        initToolBar(view);
        mSwipeRefresh = view.findViewById(R.id.swipe_container);
        closuresExpandListView = view.findViewById(R.id.closures_list_view);

        // Swipe refresh
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }
        });
    }


    /** Opens, once, the reason that holds the push's closure; an id that matches nothing leaves the list. */
    private void openClosureReason(List<ClosureReason> reasons) {
        for (ClosureReason reason : reasons) {
            // Reasons with no closures cannot match and are skipped. For reasons A (closures x,
            // y), B (null) and C (z) with the id of z, the scan checks x and y, skips B and opens
            // C.
            if (reason.closures == null) continue;
            for (Closures closure : reason.closures) {
                if (closure_id.equals(closure.id)) {
                    ClosuresDetailsFragment details = new ClosuresDetailsFragment();
                    details.setClosureReason(reason);
                    Bundle args = new Bundle();
                    args.putString("EXTRA_CLOSURE_ID", closure_id);
                    details.setArguments(args);
                    // Removing the key and nulling the field stop a later reply from opening the
                    // details again, because onCreateView reads the id anew from the arguments
                    // whenever the view is rebuilt. The arguments are non-null here because the id
                    // can only have been set from them.
                    getArguments().remove("EXTRA_CLOSURE_ID");
                    closure_id = null;
                    FragmentToolbox.startFragment(getActivity(), R.id.fragment_container, details, ClosuresDetailsFragment.TAG);
                    return;
                }
            }
        }
    }

    @Override
    protected String getScreenTitle() {

        return pageTitle;
    }
}
