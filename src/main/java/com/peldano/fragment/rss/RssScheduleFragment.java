/*
 * Shows the games of one day from the school's RSS schedule. onActivityCreated builds the list,
 * the date slider and pull-to-refresh, then either shows the schedule the fragment already holds
 * or fetches it with pullData. The fetch groups games by date string into scheduleItemsList, and
 * showSelectedDay looks up the slider's selected date in that map. scheduleItemsList and
 * currentPos stay in fields, so a recreated view returns to the same day without a new download.
 */
package com.peldano.fragment.rss;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.adapter.ScheduleListAdapter;
import com.peldano.base.BaseFragment;
import com.peldano.model.model.Item;
import com.peldano.model.response.RssSchedule;
import com.peldano.util.CalendarUtil;
import com.peldano.util.DataFetcherUtil;
import com.peldano.view.SlidingTabLayout;

import java.util.Date;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the school's RSS game schedule for the day chosen on the date slider.
 */
public class RssScheduleFragment extends BaseFragment implements SlidingTabLayout.OnScrollListener {
    public static final String TAG = "RssScheduleFragment";

    private ListView eventsListView;
    private TextView emptyTextView;
    private SwipeRefreshLayout mSwipeRefresh;
    private SlidingTabLayout dateSliderLayout;
    private ScheduleListAdapter mScheduleListAdapter;
    private String mTitle;

    /** Games keyed by their "yyyy-MM-dd" local start date; kept while the fragment lives. */
    private Map<String, List<Item>> scheduleItemsList;
    private List<Date> dates;
    /** The slider index last shown; -1 until a day is chosen, meaning today. */
    private int currentPos = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_frag_schedules, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The title comes from the EXTRA_CATEGORY argument; without arguments, getScreenTitle
            // returns null.
            mTitle = bundle.getString("EXTRA_CATEGORY");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();

        eventsListView = view.findViewById(R.id.events_list_view);
        emptyTextView = view.findViewById(R.id.empty_view);
        emptyTextView.setTextColor(primaryColor);
        mScheduleListAdapter = new ScheduleListAdapter(getActivity(), R.layout.layout_rss_schedule_item, null);
        eventsListView.setAdapter(mScheduleListAdapter);

        dateSliderLayout = view.findViewById(R.id.frag_view_slidingtab);
        dateSliderLayout.setTabBackgroundColor(primaryColor);
        dateSliderLayout.setSelectedIndicatorColors(accentColor, secondaryColor);
        dateSliderLayout.setCustomTabView(R.layout.layout_date_adapter_header, R.id.date_title, R.id.day_of_week);
        // dates must be set before showSelectedDay runs, because that method indexes this list
        // with the slider position.
        dates = CalendarUtil.generateDateList(getContext());
        dateSliderLayout.setAdapter(dates);
        // A recreated view goes back to the day it showed before; the first time, the slider opens
        // on today's index in dates.
        dateSliderLayout.setCurrentDayPosition(currentPos != -1 ? currentPos : CalendarUtil.getCurrentDayIndexOfDateList(dates));
        dateSliderLayout.setOnScrollListener(this);

        mSwipeRefresh = view.findViewById(R.id.swipe_container);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pullData();
            }
        });

        // Data kept from an earlier view is shown at once, so returning to this screen does not
        // download again; only a swipe refreshes it.
        if (scheduleItemsList != null) {
            hideProgressBar();
            showSelectedDay();
        } else {
            pullData();
        }
    }

    private void pullData() {
        // Retrofit runs the request off the main thread and delivers the callbacks on the main
        // thread.
        Call<RssSchedule> call = RecdApplication.getRestAPIService().getRssSchedules(school.school_id);
        call.enqueue(new Callback<RssSchedule>() {
            @Override
            public void onResponse(Call<RssSchedule> call, Response<RssSchedule> response) {
                // When the fragment is no longer resumed, its views may be gone, so the answer is
                // dropped without touching them.
                if (!isResumed())
                    return;
                hideProgressBar();
                mSwipeRefresh.setRefreshing(false);
                // A null body keeps the schedule already held, so the list goes on showing the
                // last data that loaded.
                if (response.body() != null) {
                    scheduleItemsList = DataFetcherUtil.getListScheduleDays(response.body());
                }
                showSelectedDay();
            }

            @Override
            public void onFailure(Call<RssSchedule> call, Throwable t) {
                Log.d(TAG, "message " + t.getMessage());
                if (!isResumed())
                    return;
                hideProgressBar();
                mSwipeRefresh.setRefreshing(false);
                // The previously loaded schedule, if there is one, is shown again; with none, the
                // empty text appears.
                showSelectedDay();
            }
        });
    }

    /**
     * Lists the games of the slider's selected day, or shows the empty text when there are none.
     */
    private void showSelectedDay() {
        currentPos = dateSliderLayout.getCurrentSelectedPosition();
        List<Item> items = null;
        if (scheduleItemsList != null) {
            // The keys are made by the same date-string conversion, so a day with no games gives
            // null.
            items = scheduleItemsList.get(CalendarUtil.convertDateToIso8601DateString(dates.get(currentPos)));
        }
        mScheduleListAdapter.setData(items);
        emptyTextView.setVisibility(items == null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onScrollStarted(SlidingTabLayout slidingTabLayout) {
    }

    @Override
    public void onEndScroll(SlidingTabLayout slidingTabLayout) {
        // Each finished scroll re-reads the selected position and redraws the list from the map
        // already held, with no download.
        showSelectedDay();
    }

    @Override
    protected String getScreenTitle() {
        return mTitle;
    }
}
