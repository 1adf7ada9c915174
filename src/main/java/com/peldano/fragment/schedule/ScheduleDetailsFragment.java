/*
 * Shows one scheduled activity passed in through the fragment arguments: its name, description,
 * location, time range and a list of upcoming times. It also lets the user add the activity to the
 * device calendar, mark it as a favourite or open its registration page. onCreateView reads the
 * arguments into fields before inflating, and onViewCreated then binds views and listeners that
 * depend on those fields. Favourites are a string set kept under the "favourites" key in the
 * default shared preferences: the click handler rewrites it and showFavouriteState reads it back
 * to choose the icon. Both registration callbacks, loginSucceeded and
 * CheckTokenHandler.pushWebview, open the activity's detail URL through
 * MyRegisterListener.pushRegisterWebview.
 */
package com.peldano.fragment.schedule;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.adapter.UpcomingTimesAdapter;
import com.peldano.base.BaseFragment;
import com.peldano.fragment.barcode.MyRegisterListener;
import com.peldano.fragment.barcode.TokenFragment;
import com.peldano.immutable_core.ConfigToolbox;
import com.peldano.model.schedule.NearestEventTimes;
import com.peldano.model.schedulev2.ScheduledActivity;
import com.peldano.util.CalendarUtil;
import com.peldano.util.Guard;
import com.peldano.util.Util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ScheduleDetailsFragment extends BaseFragment implements
        TokenFragment.LoginComplete {

    public static final String TAG = "ScheduleDetailsFragment";
    protected ScheduledActivity mActivity;
    /**
     * Read by addToCalendar by character position: a four-digit year at 0-3, the month at 5-6 and
     * the day at 8-9.
     */
    protected String mDate;
    protected String mPageTitle;
    protected List<NearestEventTimes> mUpcomingTimes;
    protected ListView mTimeList;
    protected TextView mActivityName;
    protected TextView mLocationName;
    protected TextView mDescription;
    protected TextView mduration;
    protected TextView mUpcomingHeader;
    protected ImageView mAddToCalender;
    protected ImageView mAddToFavourite;

    /**
     * Hold the begin and end instants from the most recent addToCalendar call, which overwrites
     * them each time.
     */
    private long startMillis = 0;
    private long endMillis = 0;
    private Calendar beginTime;
    private Calendar endingTime;
    /**
     * Scratch values that addToCalendar fills while parsing the date and the two times.
     */
    private int year, month, day, sHour, sMinute, eHour, eMinute;
    private Button registerButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments, all four fields keep their previous values, which are null on a fresh
        // instance.
        Bundle args = getArguments();
        if (args != null) {
            mActivity = args.getParcelable("EXTRA_ACTIVITY");
            mPageTitle = args.getString("EXTRA_PAGE_TITLE");
            mDate = args.getString("EXTRA_DATE");
            mUpcomingTimes = args.getParcelableArrayList("EXTRA_UP_COMING_EVENTS");
        }

        return inflater.inflate(R.layout.layout_scheduled_activity_details, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and so its fields, across configuration changes such as rotation.
        setRetainInstance(true);
    }

    @Override
    public void loginSucceeded() {
        MyRegisterListener.pushRegisterWebview(getActivity(), school, mActivity.getDetailUrl());
    }

    /**
     * Not static, so mActivity is read when the callback runs rather than when the handler is
     * created.
     */
    class CheckTokenHandler implements MyRegisterListener.checkTokenSucceededInterface {
        @Override
        public void pushWebview() {
            MyRegisterListener.pushRegisterWebview(getActivity(), school, mActivity.getDetailUrl());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolBar(view);
        mActivityName = view.findViewById(R.id.event_activity_name);
        mDescription = view.findViewById(R.id.event_activity_description);
        mUpcomingHeader = view.findViewById(R.id.upcoming_times_header);
        mTimeList = view.findViewById(R.id.upcoming_event_times);
        mAddToCalender = view.findViewById(R.id.add_to_calendar_event);
        mAddToFavourite = view.findViewById(R.id.add_to_favourite);
        mLocationName = view.findViewById(R.id.location_name);
        mduration = view.findViewById(R.id.duration);

        // Both images get the same listener, which branches on the clicked view's id.
        setOnClickListener(mAddToCalender);
        setOnClickListener(mAddToFavourite);

        // Must come after mAddToFavourite is bound, because it sets that view's image.
        showFavouriteState();

        setTimesAdapter();

        // Color.parseColor throws IllegalArgumentException if the configured colour string is not
        // a recognised format.
        mUpcomingHeader.setBackgroundColor(Color.parseColor(RecdApplication.getConfiguration().getSelectedSchool().color_codes.primary_color));

        if (mActivity != null) {
            mActivityName.setText(mActivity.getActivity());
            mDescription.setText(mActivity.getDescription());
            mLocationName.setText(mActivity.getLocation());
            mduration.setText(CalendarUtil.getFormattedDateDuration(mActivity.getStartTime(),
                    mActivity.getEndTime()));
            // Each hyphen becomes " to ", so a duration text such as "9:00-10:00" is read aloud as
            // "9:00 to 10:00".
            String spokenDuration = (String) mduration.getText();
            spokenDuration = spokenDuration.replace("-", " to ");
            mduration.setContentDescription(spokenDuration);
        }


        // The alpha byte 0x4D is 77 of 255, so this is white at about 30% opacity over whatever
        // lies behind.
        mDescription.setBackgroundColor(0x4DFFFFFF);

        mDescription.setMovementMethod(new ScrollingMovementMethod());
        // Linkify.ALL turns web addresses, email addresses, phone numbers and map addresses in the
        // description into tappable links.
        Linkify.addLinks(mDescription, Linkify.ALL);

        // add as favourite only for activities with id
        if (mActivity.getActivityID() == null) {
            // INVISIBLE, not GONE, so the icon keeps its space and the layout does not shift.
            mAddToFavourite.setVisibility(View.INVISIBLE);
        }

        registerButton = view.findViewById(R.id.event_register_button);
        Guard.AssertIsNotNull(registerButton);

        if (!shouldRegisterButtonBeShownForUrl(mActivity.getDetailUrl())) {
            registerButton.setVisibility(View.INVISIBLE);
        }

        // The button is styled and given a listener even when it is hidden above.
        registerButton.setBackgroundColor(ConfigToolbox.getSchoolPrimaryColor(school));
        registerButton.setTextColor(Color.parseColor(school.color_codes.register_button_text_color));

        FragmentManager fragmentManager = getFragmentManager();
        // The listener receives this fragment and a CheckTokenHandler, so both registration paths
        // lead back to the detail URL.
        MyRegisterListener registerListener = new MyRegisterListener(getContext(), this.school.cms_url, fragmentManager, this);
        registerListener.tokenInterface = new CheckTokenHandler();
        registerButton.setOnClickListener(registerListener);
    }

    // hide the register button for urls pointing to the empty course id
    private static boolean shouldRegisterButtonBeShownForUrl(String url) {
        // A null or empty URL hides the button.
        if (!Util.isNonEmptyString(url)) {
            return false;
        }

        // Both sides are upper-cased, so "CourseID=" or "courseid=" followed by the all-zero id
        // also matches.
        if (url.toUpperCase().contains("courseId=00000000-0000-0000-0000-000000000000".toUpperCase())) {
            return false;
        }

        return true;
    }

    /**
     * Sets the heart icon from stored favourites, matching ids without regard to case. If there is
     * no id or no stored set, the icon is left as it is.
     */
    private void showFavouriteState() {

        if (mActivity.getActivityID() == null) {
            return;
        }

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Set<String> favorites = settings.getStringSet ("favourites", null);
        if (favorites == null) {
            return;
        }
        boolean inFavourites = false;
        // Linear scan, because ids are compared with equalsIgnoreCase rather than through
        // Set.contains.
        for (String favid : favorites) {
            if (mActivity.getActivityID().equalsIgnoreCase(favid)) {
                inFavourites = true;
                break;
            }
        }
        if (inFavourites) {
            mAddToFavourite.setImageResource(R.drawable.ic_favourite_on);
        } else {
            mAddToFavourite.setImageResource(R.drawable.ic_favourite_off);
        }
    }

    private void setOnClickListener(ImageView imageView) {

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the activity's location, times, the page date, description and name to
                // addToCalendar.
                if (view.getId() == R.id.add_to_calendar_event) {
                    addToCalendar(mActivity.getLocation(),
                            mActivity.getStartTime(), mActivity.getEndTime(), mDate,
                            mActivity.getDescription(), mActivity.getActivity());
                }
                // Toggles the id: it is removed if already stored and added otherwise, then the
                // set is written back and the icon refreshed.
                if (view.getId() == R.id.add_to_favourite) {
                    if (mActivity.getActivityID() == null) {
                        return;
                    }
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    // The set from getStringSet must not be edited in place, so a copy is edited
                    // and written back; on an empty store a new set is used.
                    Set<String> favorites = settings.getStringSet ("favourites", null);
                    if (favorites == null) {
                        favorites = new HashSet<>();
                    }
                    // Even a set just created above is copied; the cost is small and the set
                    // written back is always a separate object.
                    favorites = new HashSet<>(favorites);
                    boolean inFavourites = false;
                    for (String favid : favorites) {
                        if (mActivity.getActivityID().equalsIgnoreCase(favid)) {
                            inFavourites = true;
                            break;
                        }
                    }
                    if (inFavourites) {
                        favorites.remove(mActivity.getActivityID());
                    } else {
                        favorites.add(mActivity.getActivityID());
                    }
                    SharedPreferences.Editor edit= settings.edit();
                    edit.putStringSet("favourites", favorites);
                    // commit writes synchronously, so showFavouriteState below reads the updated set
                    // when it refreshes the icon.
                    edit.commit();

                    showFavouriteState();
                }
            }
        });
    }

    /**
     * Binds each NearestEventTimes to R.layout.layout_nearest_time rows in the upcoming-times
     * list.
     */
    private void setTimesAdapter() {
        UpcomingTimesAdapter upcomingTimesAdapter = new UpcomingTimesAdapter(getActivity(),
                R.layout.layout_nearest_time, mUpcomingTimes);

        mTimeList.setAdapter(upcomingTimesAdapter);
    }

    /**
     * Builds begin and end instants on the same day in the default time zone and opens the
     * calendar insert screen prefilled with them. Input shorter than expected throws
     * StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
     */
    public void addToCalendar(String location, String sTime, String eTime, String date,
            String description, String title) {
        year = Integer.parseInt(date.substring(0, 4));
        month = Integer.parseInt(date.substring(5, 7));
        date = date.substring(8, 10);
        day = Integer.parseInt(date);



        // Times are read as two-digit hours and minutes around a separator, so "09:30" gives hour
        // 9 and minute 30.
        sHour = Integer.parseInt(sTime.substring(0, 2));
        sMinute = Integer.parseInt(sTime.substring(3, 5));
        eHour = Integer.parseInt(eTime.substring(0, 2));
        eMinute = Integer.parseInt(eTime.substring(3, 5));
        // GregorianCalendar months are zero-based, so a parsed month of 3 becomes 2.
        beginTime = new GregorianCalendar(year, month - 1, day, sHour, sMinute);
        endingTime = new GregorianCalendar(year, month - 1, day, eHour, eMinute);
        startMillis = beginTime.getTimeInMillis();
        endMillis = endingTime.getTimeInMillis();

        Intent calenderIntent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
        // Launches only when some activity can handle the insert intent; otherwise the tap does
        // nothing, which avoids ActivityNotFoundException.
        if (isAvailable(getActivity(), calenderIntent)) {
            Calendar timeNow = new GregorianCalendar();
            Date now = new Date();
            timeNow.setTime(now);

            calenderIntent
                    .putExtra(CalendarContract.Events.TITLE, title)
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startMillis)
                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endMillis)
                    .putExtra(CalendarContract.Events.DESCRIPTION, description)
                    .putExtra(CalendarContract.Events.EVENT_LOCATION, location);
            startActivity(calenderIntent);
        }
    }

    /**
     * Returns true when at least one activity matches the intent with MATCH_DEFAULT_ONLY, which is
     * what startActivity can resolve.
     */
    public static boolean isAvailable(Context ctx, Intent intent) {
        final PackageManager mgr = ctx.getPackageManager();
        List<ResolveInfo> list = mgr.queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    @Override
    protected String getScreenTitle() {
        // Uses the EXTRA_PAGE_TITLE argument, which is null if that argument was not supplied.
        return mPageTitle;
    }
}
