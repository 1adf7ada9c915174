/*
 * Shows one day's scheduled activities, either for a single category or for the user's favourites,
 * with a horizontal date slider, a date-picker button and a jump-to-today button to change the
 * day. The schedule is fetched once through the REST service in pullData and kept in schedules.
 * Every later day change filters that same object through DataFetcherUtil, in
 * loadEventsForCurrentDate or updateActivities, rather than fetching again. The selected day is
 * tracked in three ways that must stay in step: currentPos (index into dates and the slider tabs),
 * calendar with year/month/dayOfMonth (seed for the date picker), and the static
 * SlidingTabLayout.previousSelectedPosition. Tapping a row opens ScheduleDetailsFragment with the
 * activity, its upcoming times and a page title derived from the selected tab.
 */
package com.peldano.fragment.schedule;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.adapter.EventListAdapter;
import com.peldano.base.BaseFragment;
import com.peldano.model.School;
import com.peldano.model.schedule.NearestEventTimes;
import com.peldano.model.schedulev2.Category;
import com.peldano.model.schedulev2.Day;
import com.peldano.model.schedulev2.ScheduledActivity;
import com.peldano.model.schedulev2.Schedules;
import com.peldano.util.CalendarUtil;
import com.peldano.util.DataFetcherUtil;
import com.peldano.util.FragmentToolbox;
import com.peldano.util.Guard;
import com.peldano.util.Util;
import com.peldano.view.SlidingTabLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
*  Shows the list of activities for a schedule category
 * or for the favourites
*/
public class ScheduleFragment extends BaseFragment implements AdapterView.OnItemClickListener, SlidingTabLayout.OnScrollListener {

    public static final String  TAG= "ScheduleFragment";

    private SlidingTabLayout    dateSliderLayout;
    private ListView            eventsListView;
    /**
     * Last non-null response body; it survives view recreation, so onActivityCreated can redraw
     * without another request.
     */
    private Schedules  schedules;
    /**
     * One entry per slider tab, in the same order, so an index is valid for both this list and the
     * slider.
     */
    private List<Date>          dates;
    private TextView            emptyTextView;
    private Button              slideToToday,calendarBtn;
    private RelativeLayout mCustomProgress;
    private TextView       mProgressLoadingText;
    protected SwipeRefreshLayout mSwipeRefresh;
    private DatePickerDialog datePickerDialog;
    /**
     * Date the picker opens on; kept equal to calendar's fields whenever the shown day changes.
     */
    private int year,month,dayOfMonth;
    /**
     * Day currently shown; daysBetween measures the picker's choice from this value to move
     * currentPos by the right number of tabs.
     */
    private Calendar  calendar;
    /**
     * Read from arguments; in favourites mode it is replaced on each row tap by the tapped
     * activity's category.
     */
    private String mCategory;// name of the current schedule
    protected boolean favourites;
    /**
     * Instance of the adapter for populating the results
     */
    private EventListAdapter mEventListAdapter;

    private School mSelectedSchool;
    private String pageTitle;
    /**
     * -1 means no day chosen yet; readers fall back to index 0 or to today's index.
     */
    private int    currentPos=-1;



    /**
     * Whole days from startDate to endDate. toDays truncates toward zero, so a positive 1.5-day
     * gap gives 1. A non-positive gap gets one extra day subtracted: -0.4 days truncates to 0 and
     * returns -1, so an earlier calendar day still counts as a move back. An exact zero also
     * returns -1.
     */
    public static long daysBetween(Calendar startDate, Calendar endDate) {
        long differenceInMillis = endDate.getTimeInMillis()-startDate.getTimeInMillis();
        if(differenceInMillis > 0)
            return (int)TimeUnit.MILLISECONDS.toDays(differenceInMillis);
        else{
            return (int)TimeUnit.MILLISECONDS.toDays(differenceInMillis) - 1;
        }
    }

    @Override @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        return inflater.inflate(R.layout.layout_frag_schedules, container, false);
    }


    /**
     * Wires every view, applies the school's colours and installs the calendar, today and refresh
     * handlers. The date list and the first load wait for onActivityCreated.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);
        calendar   = Calendar.getInstance();
        year  = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        // Colours below come from the school selected in the app configuration, so one must be set
        // before this screen opens.
        mSelectedSchool = RecdApplication.getConfiguration().getSelectedSchool();
        Guard.AssertIsNotNull(mSelectedSchool);
        Bundle extras = getArguments();
        if(extras != null){
            if(extras.containsKey("EXTRA_CATEGORY")){
                this.mCategory = extras.getString("EXTRA_CATEGORY");
            }
            // The title is read only together with the favourites flag, because getScreenTitle
            // uses it only in favourites mode.
            if(extras.containsKey("EXTRA_FAVOURITE_SCHEDULE")){
                this.favourites = extras.getBoolean("EXTRA_FAVOURITE_SCHEDULE");
                this.pageTitle	= extras.getString("EXTRA_TITLE");
            }

        }
        ////get references for all the views//////
        calendarBtn     = view.findViewById(R.id.calendarBtn);
        calendarBtn.setTextColor(Color.parseColor(school.color_codes.font_color));
        calendarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog = new DatePickerDialog(getContext(), 
                        new DatePickerDialog.OnDateSetListener(){

                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                // Only the date fields are replaced, so the time of day stays that
                                // of now. Picking the same day as calendar therefore yields a
                                // small positive gap and an offset of 0.
                                final Calendar selectedDate = Calendar.getInstance();
                                selectedDate.set(Calendar.YEAR,year);
                                selectedDate.set(Calendar.MONTH,month);
                                selectedDate.set(Calendar.DAY_OF_MONTH,dayOfMonth);
                                long dayOffset = daysBetween(calendar, selectedDate);
                                // factor is computed below but never read afterwards. Only
                                // dayOffset moves the position.
                                int factor  = 0;

                                if(dayOffset < 0)
                                    factor  = -1;
                                else if(dayOffset == 0)
                                    factor  =0;
                                else
                                    factor = 1;

                                // The offset is relative to the day currently shown, so it is
                                // added to the current tab index. Choosing three days later moves
                                // from tab 10 to tab 13.
                                currentPos += (int)dayOffset;
                                dateSliderLayout.setCurrentDayPosition(currentPos);
                                ScheduleFragment.this.year = year;
                                ScheduleFragment.this.month = month;
                                ScheduleFragment.this.dayOfMonth = dayOfMonth;
                                // calendar must take the new date here so the next pick is
                                // measured from it and not from the previous day.
                                calendar.set(Calendar.YEAR,ScheduleFragment.this.year);
                                calendar.set(Calendar.MONTH,ScheduleFragment.this.month);
                                calendar.set(Calendar.DAY_OF_MONTH,ScheduleFragment.this.dayOfMonth);
                                updateActivities();
                            }
                        }, year, month, dayOfMonth);
                // Bounds are counted from today, not from the shown day. The minimum is today plus
                // the lower limit plus one day; the maximum adds twice the upper limit minus three
                // days on top of that minimum.
                Calendar dateLimit = Calendar.getInstance();
                dateLimit.add(Calendar.DATE,getResources().getInteger(R.integer.calendar_lower_days_limit) + 1);
                datePickerDialog.getDatePicker().setMinDate(dateLimit.getTimeInMillis());
                dateLimit.add(Calendar.DATE,getResources().getInteger(R.integer.calendar_upper_days_limit) * 2  - 3 );
                datePickerDialog.getDatePicker().setMaxDate(dateLimit.getTimeInMillis());
                datePickerDialog.show();
            }
        });
        slideToToday    = view.findViewById(R.id.scrollToToday);
        slideToToday.setTextColor(Color.parseColor(school.color_codes.font_color));
        int color = ResourcesCompat.getColor(getResources(), R.color.primaryColor, null);
        slideToToday.setBackgroundColor(color);
        slideToToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets all three date trackers to now so later picker offsets are measured from
                // today.
                calendar = Calendar.getInstance();
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                currentPos  = CalendarUtil.getCurrentDayIndexOfDateList(dates);
                dateSliderLayout.setCurrentDayPosition(currentPos);
                updateActivities();
            }
        });

        toolbar 		= view.findViewById(R.id.widget_tool_bar_with_calendar);
        if(toolbar != null)
        toolbar.setBackgroundColor(Color.parseColor(school.color_codes.primary_color));
        mCustomProgress = view.findViewById(R.id.custom_progress);
        mProgressLoadingText = view.findViewById(R.id.progress_loading_text);
        initProgressBar();
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        ImageView backNavigation = toolbar.findViewById(R.id.back_navigation);
        title.setTextColor(Color.parseColor(school.color_codes.font_color));
        backNavigation.setColorFilter(Color.parseColor(school.color_codes.font_color));
        dateSliderLayout 	= view.findViewById(R.id.frag_view_slidingtab);
        eventsListView 		= view.findViewById(R.id.events_list_view);
        emptyTextView 		= view.findViewById(R.id.empty_view);
        emptyTextView.setVisibility(View.GONE);
        emptyTextView.setTextColor(primaryColor);
        mSwipeRefresh = view.findViewById(R.id.swipe_container);
        
        
        // The static position is shared by every SlidingTabLayout in the process; resetting it
        // keeps a value left by an earlier screen from steering this one.
        SlidingTabLayout.previousSelectedPosition = 0;
        
        dateSliderLayout.setTabBackgroundColor(primaryColor);
        dateSliderLayout.setSelectedIndicatorColors(accentColor,secondaryColor);
        dateSliderLayout.setCustomTabView(R.layout.layout_date_adapter_header, R.id.date_title, R.id.day_of_week);
        dateSliderLayout.setOnScrollListener(this);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe refresh keeps the current tab instead of jumping back to today.
                pullData(true);
            }
        });

        eventsListView.setOnItemClickListener(this);
    }

    /**
     * Colours the loading label with the selected school's primary colour; skipped when the layout
     * has no such label.
     */
    protected void initProgressBar() {
        if(mProgressLoadingText != null)
        	mProgressLoadingText.setTextColor(Color.parseColor(RecdApplication.getConfiguration().getSelectedSchool().color_codes.primary_color));
    }
    @Override
    protected String getScreenTitle() {
        if (favourites){
            return pageTitle;
        }
        return mCategory;
    }


    /**
     * Labels the selected tab relative to today's index in the slider's list: same index is TODAY,
     * one after or before is tomorrow or yesterday, and any other tab shows its formatted date.
     */
    protected String getDetailsPageTitle(){
        int currentPosition = dateSliderLayout.getCurrentSelectedPosition();
        int todayPos        = CalendarUtil.getCurrentDayIndexOfDateList(this.dateSliderLayout.getAdapterList());
        if(currentPosition == todayPos){
             return  "TODAY";
        }
        if(currentPosition == todayPos + 1){
            return "Tommorow";
        }
        if(currentPosition == todayPos - 1){
            return  "Yesterday";
        }else {
            return CalendarUtil.getFormattedDate(CalendarUtil.convertDateToIso8601DateString((Date) this.dateSliderLayout.getAdapterList().get(currentPosition)));
        }
    }
    protected  Date  getSelectedDate(){
        int currentPosition  = dateSliderLayout.getCurrentSelectedPosition();
        return (Date)this.dateSliderLayout.getAdapterList().get(currentPosition);

    }

    /**
     * Builds the date list and selects a tab. A position chosen before the view was rebuilt wins
     * over today's index. If schedules are already held, the list is drawn at once; otherwise a
     * fetch starts and the progress bar stays up until it answers.
     */
    @Override
    public void onActivityCreated(Bundle args) {
        super.onActivityCreated(args);
        dates               = CalendarUtil.generateDateList(this.getContext());
        dateSliderLayout.setAdapter(dates);
        int currentDateIndex= CalendarUtil.getCurrentDayIndexOfDateList(dates);
        if(currentPos != -1 && currentPos != currentDateIndex)
            currentDateIndex    = currentPos;
        if(schedules != null) {
            hideProgressBar();
            dateSliderLayout.setCurrentDayPosition(currentDateIndex);
            loadEventsForCurrentDate(schedules, dates.get(currentDateIndex));
        }else {
            pullData(false);
            dateSliderLayout.setCurrentDayPosition(currentDateIndex);
        }
    }
    /**
     * Fetches the whole schedule for the school and app version. Category and favourite filtering
     * happens locally afterwards.
     */
    private void pullData(final boolean isFromSwipeRefresh){

        Call<Schedules> call = RecdApplication.getRestAPIService().getSchedules(
                this.school.school_id, this.appVersion, "Android",
                "Schedule");

        call.enqueue(new Callback<Schedules>() {

            @Override
            public void onResponse(Call<Schedules> call,
                                   Response<Schedules> response) {

                // Responses that arrive after the fragment has left its activity are dropped. One
                // that arrives while the screen is only paused is still shown.
                if(!isAdded()){
                    return;
                }
                // An error status has no body; the schedules already loaded are kept.
                if(response.body() != null)
                    schedules= response.body();
                // In development builds, every scheduled activity must carry a cancelled flag.
                if (schedules != null && Util.isDevelopmentEnvironment(getContext())) {
                    for (Category category : schedules.getCategories()) {
                        for (Day day : category.getDays()) {
                            for (ScheduledActivity scheduledActivity : day.getScheduledActivities()) {
                                Guard.AssertIsNotNull(scheduledActivity.getIsCancelled());
                            }
                        }
                    }
                }
                // On a first load the tab always ends on today's index: whatever value is read
                // from the static position is replaced when it differs.
                if(!isFromSwipeRefresh){
                    currentPos = SlidingTabLayout.previousSelectedPosition == -1 ? 0
                            : SlidingTabLayout.previousSelectedPosition;
                    int pos     = CalendarUtil.getCurrentDayIndexOfDateList(dates);
                    if(currentPos != pos)
                        currentPos = pos;
                }
                if(schedules != null){
                    dateSliderLayout.setCurrentDayPosition(currentPos);
                    loadEventsForCurrentDate(schedules,dates.get(currentPos));
                }
                // Runs on both paths, even when no schedules are held, so the spinner never keeps
                // turning after a response.
                hideProgressBar();
                mSwipeRefresh.setRefreshing(false);

            }
            // On failure the error is logged and the progress bar and the refresh spinner stop.
            @Override
            public void onFailure(Call<Schedules> call, Throwable t) {
                Log.d(TAG, "message " +t.getMessage());
                if(!isAdded()){
                    return;
                }
                hideProgressBar();
                mSwipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Loads the events for the given date
     */
    private void loadEventsForCurrentDate(Schedules      schedule,
                                          Date dateTime) {
        List<ScheduledActivity> activities = null;
        String date = CalendarUtil.convertDateToIso8601DateString(dateTime);
        if(favourites){
            activities = DataFetcherUtil.getFavouriteSchedules(getActivity(), schedule, date);
        } else {
            activities = DataFetcherUtil.getListScheduleDays(schedule, date, mCategory);
        }
        mEventListAdapter = new EventListAdapter(getActivity(), R.layout.layout_item_drop, activities);
        eventsListView.setAdapter(this.mEventListAdapter);
    }


    /**
     * Looks the row up in the adapter rather than in the data lists, so the activity matches what
     * is on screen.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        ScheduledActivity selectedActivity;
        if(mEventListAdapter != null){
            selectedActivity =(ScheduledActivity) this.mEventListAdapter.getItem(position);
            if(favourites) {
                mCategory = DataFetcherUtil.getCategoryForID(schedules, selectedActivity.getActivityID());// get the scheduleName for the id
            }
            // Upcoming times are looked up under mCategory, so in favourites mode the category
            // must be resolved first from the activity id.
            ArrayList<NearestEventTimes> upcomingTimes = DataFetcherUtil.getActivitiesAfterThisDay(schedules,
                    selectedActivity, mCategory);
            Log.d(TAG, "Selected item id"+ selectedActivity);
            Fragment scheduleDetailsFragment = new ScheduleDetailsFragment();
            Bundle args = new Bundle();
            args.putParcelable("EXTRA_ACTIVITY", selectedActivity);
            args.putParcelableArrayList("EXTRA_UP_COMING_EVENTS", upcomingTimes);
            args.putString("EXTRA_PAGE_TITLE", getDetailsPageTitle());
            // The date comes from the static slider position, with -1 mapped to the first tab, the
            // same rule updateActivities applies to currentPos.
            args.putString("EXTRA_DATE",CalendarUtil.convertDateToIso8601DateString(dates.get(SlidingTabLayout.previousSelectedPosition == -1 ? 0 : SlidingTabLayout.previousSelectedPosition)));
            scheduleDetailsFragment.setArguments(args);
            FragmentToolbox.startFragment(getActivity(), R.id.fragment_container, scheduleDetailsFragment, ScheduleDetailsFragment.TAG);
        } else {
            Log.d(TAG, "Oops something went  wrong :-(");
        }

    }

	/**
	 * Shows the progress bar while the tabs move; onEndScroll hides it only once data can be
	 * redrawn.
	 */
	@Override
	public void onScrollStarted(SlidingTabLayout pager) {
        Log.d(TAG, "Scroll started" + SlidingTabLayout.previousSelectedPosition);
        showProgressBar();

	}

	/**
	 * Takes the settled tab from the static position and copies its date into calendar and the
	 * picker fields, so a later pick or offset starts from this day.
	 */
	@Override
	public void onEndScroll(SlidingTabLayout pager) {
        Log.d(TAG, "Scroll ended" + SlidingTabLayout.previousSelectedPosition);
        currentPos = SlidingTabLayout.previousSelectedPosition;
        dateSliderLayout.setCurrentDayPosition(currentPos);
        Date dateTime   = dates.get(currentPos);
        calendar.setTime(dateTime);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        // Without schedules, or when the screen is not resumed, the list is left unchanged and the
        // progress bar stays shown.
        if(schedules != null && isResumed()){
            hideProgressBar();
            updateActivities();
        }

    }
    /**
     * Filters the held schedule for the day at currentPos, with -1 treated as the first tab, and
     * pushes the result into the existing adapter.
     */
    public void updateActivities(){
        List<ScheduledActivity> activities  = null;
        if(this.favourites){
            activities = DataFetcherUtil.getFavouriteSchedules(getActivity(),
                    schedules,CalendarUtil.convertDateToIso8601DateString(dates.get(currentPos == -1 ? 0 : currentPos)));
        }else {
            activities  = DataFetcherUtil.getListScheduleDays(schedules,CalendarUtil.convertDateToIso8601DateString(dates.get(currentPos == -1 ? 0 : currentPos)), this.mCategory);
        }
        // A non-null but empty list still hides the empty-state text; only a null result shows it.
        if(activities != null){
            Log.d(this.mCategory, "activities size " + activities.size());
            if(mEventListAdapter != null){
                emptyTextView.setVisibility(View.GONE);
                mEventListAdapter.setData(activities);
            }
        }else {
            mEventListAdapter.setData(new ArrayList<ScheduledActivity>());
            emptyTextView.setVisibility(View.VISIBLE);
        }
    }

}
