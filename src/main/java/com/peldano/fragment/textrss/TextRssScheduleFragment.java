/*
 * Shows a school's text RSS schedule one day at a time, with a sliding date tab bar choosing the
 * day. pullData fetches the schedule through Retrofit, and DataFetcherUtil groups it into
 * scheduleItemsList, keyed by ISO-8601 date strings derived from the entries in dates. The
 * response handler picks a day and rebuilds the list adapter; the scroll listener swaps the
 * adapter's data when the slider settles, and swipe-to-refresh calls pullData again. dates,
 * currentPos, scheduleItemsList and the static SlidingTabLayout.previousSelectedPosition are
 * shared by these paths. The response handler indexes dates and uses mSwipeRefresh, both of which
 * onActivityCreated assigns after its first pullData call.
 */
package com.peldano.fragment.textrss;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.adapter.TextScheduleListAdapter;
import com.peldano.base.BaseFragment;
import com.peldano.model.textrss.Item;
import com.peldano.model.textrss.TextRSS;
import com.peldano.util.CalendarUtil;
import com.peldano.util.DataFetcherUtil;
import com.peldano.view.SlidingTabLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TextRssScheduleFragment extends BaseFragment {
    public static final String TAG = "TextRssScheduleFragment";


    /**
     * Body of the latest successful callback, used only as input to DataFetcherUtil.
     */
    TextRSS mRssSchedule;
    protected ListView eventsListView;
    protected RelativeLayout mCustomProgress;
    protected TextView mProgressLoadingText;
    protected TextView emptyTextView;
    protected SwipeRefreshLayout mSwipeRefresh;
    protected TextView toolbar_title;
    protected SlidingTabLayout dateSliderLayout;
    protected TextScheduleListAdapter mScheduleListAdapter;
    private String mTitle;
    protected Toolbar toolbar;

    /**
     * Maps an ISO-8601 date string to that day's items; stays null until the first response, which
     * the scroll listener and onActivityCreated check before reading it.
     */
    Map<String, List<Item>> scheduleItemsList;
    /**
     * Positions in this list are the slider's tab positions and are the values stored in
     * currentPos.
     */
    List<Date> dates;
    /**
     * Index into dates of the shown day, -1 meaning none chosen yet; being a fragment field, it
     * outlives a recreated view, which onActivityCreated uses to restore the day.
     */
    int currentPos = -1;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initToolBar(getView());

        mCustomProgress = getView().findViewById(R.id.custom_progress);
        mProgressLoadingText = getView().findViewById(R.id.progress_loading_text);

        initProgressBar();

        eventsListView = getView().findViewById(R.id.events_list_view);
        eventsListView.setDividerHeight(2);


        dateSliderLayout = getView().findViewById(R.id.frag_view_slidingtab);
        // primaryColor, accentColor and secondaryColor are inherited from BaseFragment.
        dateSliderLayout.setTabBackgroundColor(primaryColor);
        dateSliderLayout.setSelectedIndicatorColors(accentColor, secondaryColor);
        dateSliderLayout.setCustomTabView(R.layout.layout_date_adapter_header, R.id.date_title, R.id.day_of_week);

        emptyTextView = getView().findViewById(R.id.empty_view);
        emptyTextView.setVisibility(View.GONE);
        emptyTextView.setTextColor(primaryColor);

        pullData();

        mSwipeRefresh = getView().findViewById(R.id.swipe_container);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pullData();
            }
        });
        //Get the list of dates and set it on the date slider
        dates = CalendarUtil.generateDateList(getContext());
        dateSliderLayout.setAdapter(dates);

        // Pick the position for the slider: the last selected one if set, else today
        int currentDatePosition = CalendarUtil.getCurrentDayIndexOfDateList(dates);
        // E.g. today at index 3 and currentPos 5 puts the slider on 5; with currentPos -1 or 3 it
        // stays on 3.
        if (currentPos != -1 && currentPos != currentDatePosition) {
            currentDatePosition = currentPos;
        }

        // A non-null map means an earlier response already arrived for this fragment instance, so
        // the list is rebuilt from it without waiting for the network.
        if (scheduleItemsList != null) {
            // If data already loaded, just reset the same
            hideProgressBar();
            dateSliderLayout.setCurrentDayPosition(currentDatePosition);
            loadEventsForCurrentDate(CalendarUtil.convertDateToIso8601DateString(dates.get(currentDatePosition)));
        } else {
            // Else load data
            pullData();
            dateSliderLayout.setCurrentDayPosition(currentDatePosition);
        }

        dateSliderLayout.setOnScrollListener(new SlidingTabLayout.OnScrollListener() {

            @Override
            public void onScrollStarted(SlidingTabLayout slidingTabLayout) {
                // previousSelectedPosition is a static field, so its value is shared by every
                // SlidingTabLayout instance.
                Log.d(TAG, "Scroll started" + SlidingTabLayout.previousSelectedPosition);
                // isShowing avoids re-showing the progress view while it is already visible.
                if (!isShowing) {
                    showProgressBar();
                }
            }

            @Override
            public void onEndScroll(SlidingTabLayout slidingTabLayout) {
                Log.d(TAG, "Scroll ended" + SlidingTabLayout.previousSelectedPosition);

                // The settled tab position becomes the day this fragment shows and restores later.
                currentPos = SlidingTabLayout.previousSelectedPosition;

                if (isShowing) {
                    hideProgressBar();
                }

                String currentDate = CalendarUtil.convertDateToIso8601DateString(dates.get(currentPos));

                // Before the first response there is nothing to show yet.
                if (currentDate != null && scheduleItemsList != null) {

                    List<Item> itemsList;
                    // A date with no entry in the map yields null, which is replaced below by an
                    // empty list plus the visible empty-state text.
                    itemsList = scheduleItemsList.get(currentDate);
                    if (itemsList != null) {
                        if (mScheduleListAdapter != null) {
                            emptyTextView.setVisibility(View.GONE);
                            mScheduleListAdapter.setData(itemsList);
                        }
                    } else {
                        itemsList = new ArrayList<>();
                        mScheduleListAdapter.setData(itemsList);
                        emptyTextView.setVisibility(View.VISIBLE);
                    }
                }

            }
        });

    }

    private void loadEventsForCurrentDate(String currentDate) {
        // Builds a new adapter on each call, replacing the one the scroll listener updates through
        // setData.
        mScheduleListAdapter = new TextScheduleListAdapter(getActivity(), R.layout.layout_text_schedule_item, scheduleItemsList.get(currentDate));

        eventsListView.setAdapter(mScheduleListAdapter);
    }

    protected void initProgressBar() {
        // Guards against the loading text view not having been found.
        if (mProgressLoadingText != null) {
            mProgressLoadingText.setTextColor(primaryColor);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_frag_schedules, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The EXTRA_CATEGORY argument becomes the screen title; without it getScreenTitle returns
        // null.
        Bundle bundle = getArguments();
        if ((bundle != null) && bundle.containsKey("EXTRA_CATEGORY")) {
            mTitle = bundle.getString("EXTRA_CATEGORY");
        }
    }

    /**
     * Tracks whether the progress view is shown; it is changed only when mCustomProgress exists.
     */
    boolean isShowing;

    @Override
    protected void showProgressBar() {
        if (mCustomProgress != null) {
            isShowing = true;
            mCustomProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected String getScreenTitle() {
        return mTitle;
    }

    @Override
    protected void hideProgressBar() {
        if (mCustomProgress != null) {
            isShowing = false;
            mCustomProgress.setVisibility(View.GONE);
        }
    }

    private void pullData() {

        // Requests the schedule for the inherited school's id; each call issues a new request, so
        // the scheduled calls and each refresh are separate requests.
        Call<TextRSS> call = RecdApplication.getRestAPIService().getTextRssSchedules(school.school_id);

        call.enqueue(new Callback<TextRSS>() {
            @Override
            public void onResponse(Call<TextRSS> call, Response<TextRSS> response) {
                // A response that arrives after the fragment has left its activity is dropped. One
                // that arrives while the screen is only paused is still shown.
                if (!isAdded())
                    return;

                mRssSchedule = response.body();
                hideProgressBar();
                scheduleItemsList = DataFetcherUtil.getTextRssListScheduleDays(mRssSchedule);
                // The slider's selected day is kept, so a refresh stays on it; without a selection
                // (-1) today is shown.
                currentPos = SlidingTabLayout.previousSelectedPosition == -1 ? 0 : SlidingTabLayout.previousSelectedPosition;
                // E.g. previousSelectedPosition -1 with today at index 4 sets currentPos to 4;
                // previousSelectedPosition 2 keeps currentPos at 2.
                int currentDatePosition = CalendarUtil.getCurrentDayIndexOfDateList(dates);

                currentPos = SlidingTabLayout.previousSelectedPosition == -1 ? currentDatePosition : currentPos;
                dateSliderLayout.setCurrentDayPosition(currentPos);

                // set data to list items
                loadEventsForCurrentDate(CalendarUtil.convertDateToIso8601DateString(dates.get(currentPos)));

                hideProgressBar();

                // This ends the pull-to-refresh spinner; onFailure ends it too.
                mSwipeRefresh.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<TextRSS> call, Throwable t) {
                // Log error here since request failed
                Log.d(TAG, "message " + t.getMessage());
                // Like onResponse, it stops before touching views once the fragment is no longer
                // added.
                if (!isAdded())
                    return;
                hideProgressBar();
                mSwipeRefresh.setRefreshing(false);
            }
        });
    }
}
