/*
 * End-to-end Robolectric tests of the schedule, favourites, RSS and text RSS screens. Each
 * scenario starts the app in a fresh process through App.start, opens a screen with App.open by
 * its menu functionality type, and waits with App.waitFor, which idles the main looper, until the
 * list shows the expected rows. Screen data comes from the local CMS server that App.server() runs
 * on a fixed port from files under stubs/cms/data. Offline cases call App.stopServer and restart
 * the server in a finally block, so later tests and tests in other classes find it running. The
 * private helpers wrap the shared waiting, date-tab taps and detail opening.
 */
package com.peldano.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.peldano.MainMenuActivity;
import com.peldano.R;
import com.peldano.fragment.rss.RssScheduleFragment;
import com.peldano.fragment.schedule.ScheduleDetailsFragment;
import com.peldano.fragment.textrss.TextRssScheduleFragment;
import com.peldano.testing.App;
import com.peldano.util.CalendarUtil;
import com.peldano.util.FragmentToolbox;
import com.peldano.view.SlidingTabLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The schedule screens opened from the main menu against the stand-in CMS.
 */
@RunWith(RobolectricTestRunner.class)
public class SchedulesTest {

    /** Today's "Group Fitness" activities with the cancelled one marked; details with upcoming times; star saved. */
    @Test
    public void scheduleShowsTheDayAndItsDetails() throws Exception {
        // Each start resets the process-wide configuration first, so earlier tests' loaded data
        // does not carry over.
        MainMenuActivity activity = App.start();
        // Functionality type 1 opens the schedule screen. Today has three rows, and only the first
        // two are checked.
        ListView list = rows(App.open(activity, 1), 3);
        assertEquals("Morning Yoga", text(list.getChildAt(0), R.id.txt_schedule_activity_name));
        // The cancelled marker is hidden on a running activity and shown on the cancelled one.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.img_schedule_cancelled).getVisibility());
        assertEquals("Spin Express", text(list.getChildAt(1), R.id.txt_schedule_activity_name));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.img_schedule_cancelled).getVisibility());

        View details = details(activity, list, 0);
        assertEquals("Morning Yoga", text(details, R.id.event_activity_name));
        // The duration follows the same zero-padded 12-hour format as
        // CalendarUtil.getFormattedDateDuration.
        assertEquals("07:00 AM - 08:00 AM", text(details, R.id.duration));
        // Today's and tomorrow's sessions; yesterday's is past.
        assertEquals(2, ((ListView) details.findViewById(R.id.upcoming_event_times)).getAdapter().getCount());

        // The first click stars the activity, and its ID becomes the only member of the
        // "favourites" set.
        details.findViewById(R.id.add_to_favourite).performClick();
        assertEquals(Collections.singleton("GF-101"),
                PreferenceManager.getDefaultSharedPreferences(activity).getStringSet("favourites", null));
        // The drawable is identified by the resource it was created from, since its pixels cannot
        // be compared.
        assertEquals(R.drawable.ic_favourite_on,
                shadowOf(((ImageView) details.findViewById(R.id.add_to_favourite)).getDrawable()).getCreatedFromResId());
        // Unstarred, the file that the next start reads loses it too.
        details.findViewById(R.id.add_to_favourite).performClick();
        // The preferences XML file in the app's data directory. Reading the file, rather than the
        // in-memory preferences, shows that the removal reached disk.
        File prefs = new File(activity.getDataDir(), "shared_prefs/" + PreferenceManager.getDefaultSharedPreferencesName(activity) + ".xml");
        assertFalse(new String(Files.readAllBytes(prefs.toPath())).contains("GF-101"));

        // A refresh answered while the screen is paused is shown; offline, the refresh stops.
        Fragment schedule = App.open(App.start(), 1);
        rows(schedule, 3);
        // App.pullToRefresh sets the spinner and calls the layout's listener directly, as a swipe
        // would.
        SwipeRefreshLayout swipe = App.pullToRefresh(schedule);
        // Capping the fragment at STARTED pauses it. The spinner clearing proves the response is
        // still applied while the screen is not resumed.
        schedule.getParentFragmentManager().beginTransaction().setMaxLifecycle(schedule, Lifecycle.State.STARTED).commitNow();
        App.waitFor("the refresh while paused", () -> !swipe.isRefreshing());
        // The screen is resumed again before the offline refresh, so that case is tested on a
        // normal screen.
        schedule.getParentFragmentManager().beginTransaction().setMaxLifecycle(schedule, Lifecycle.State.RESUMED).commitNow();
        try {
            App.stopServer();
            App.pullToRefresh(schedule);
            // With the server down, the failed request must still clear the spinner, or the wait
            // times out after 30 s.
            App.waitFor("the refresh to stop offline", () -> !swipe.isRefreshing());
        } finally {
            // Runs even when an assertion fails, so the server is never left down for later tests.
            App.server();
        }
    }

    /** The starred activities of the chosen day, from every category; details find the item's own category. */
    @Test
    public void favouritesListTheStarredActivitiesOfTheDay() {
        MainMenuActivity activity = App.start();
        // Stored before the screen opens, because the favourites screen reads the set when it
        // loads.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putStringSet("favourites", new HashSet<>(Arrays.asList("GF-102", "AQ-201"))).commit();
        // Functionality type 6 opens the favourites screen. Its rows come from both Group Fitness
        // and Aquatics.
        Fragment favourites = App.open(activity, 6);
        ListView list = rows(favourites, 2);
        assertEquals("Spin Express", text(list.getChildAt(0), R.id.txt_schedule_activity_name));
        assertEquals("Lap Swim", text(list.getChildAt(1), R.id.txt_schedule_activity_name));

        // On the next day only one of the two starred IDs has a session.
        tapDay(favourites, 1);
        rows(favourites, 1);
        View details = details(activity, list, 0);
        assertEquals("Lap Swim", text(details, R.id.event_activity_name));
        // Two upcoming times are found in Lap Swim's own category, not in the schedule screen's
        // category.
        assertEquals(2, ((ListView) details.findViewById(R.id.upcoming_event_times)).getAdapter().getCount());
    }

    /** Games grouped by their local start day, with time, place and the description's link. */
    @Test
    public void rssScheduleGroupsGamesByDay() {
        MainMenuActivity activity = App.start();
        // Functionality type 14 opens the RSS schedule screen.
        Fragment rss = App.open(activity, 14);
        assertTrue(rss instanceof RssScheduleFragment);
        // The first game's UTC date is tomorrow; its local start is today.
        final View first = rows(rss, 1).getChildAt(0);
        assertEquals("Women's Volleyball vs. State", text(first, R.id.schedule_description));
        // Time and location are joined with " - ".
        assertEquals("7:00 PM - Home Arena", text(first, R.id.time_location_text));
        // Tapping the description starts a view of the link taken from the description text.
        first.findViewById(R.id.schedule_description).performClick();
        assertEquals("https://example.org/athletics/tickets/vb1",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // The team logo loads asynchronously, so the test waits for it instead of checking at
        // once.
        App.waitFor("the team logo", () -> ((ImageView) first.findViewById(R.id.schedule_home_team_image)).getDrawable() != null);

        tapDay(rss, 1);
        // The screen reuses the row view from the first day, which is why the logo check below
        // matters.
        View game = rows(rss, 1).getChildAt(0);
        assertEquals("Men's Basketball vs. Tech", text(game, R.id.schedule_description));
        assertEquals("6:30 PM - Field House", text(game, R.id.time_location_text));
        // The row, reused, drops the first game's logo; a link right after the marker is whole.
        assertNull(((ImageView) game.findViewById(R.id.schedule_home_team_image)).getDrawable());
        game.findViewById(R.id.schedule_description).performClick();
        assertEquals("https://example.org/athletics/tickets/mbb1", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** Text RSS items of the chosen day. */
    @Test
    public void textRssScheduleListsItemsByDay() {
        // Offline: the overlay goes, a day can be chosen with no schedule loaded.
        MainMenuActivity activity = App.start();
        try {
            App.stopServer();
            Fragment offline = App.open(activity, 15);
            // Even when the load fails, the progress overlay must be hidden, or the 30 s wait
            // fails.
            App.waitFor("the overlay gone", () -> offline.getView().findViewById(R.id.custom_progress).getVisibility() == View.GONE);
            // This only has to not throw: with no schedule loaded, choosing a day must be
            // harmless.
            tapDay(offline, 1);
        } finally {
            App.server();
        }
        // The default tab view (no custom one) shows the day number.
        SlidingTabLayout tabs = new SlidingTabLayout(activity);
        tabs.setAdapter(CalendarUtil.generateDateList(activity));
        // The first tab shows element 1 of getPartsOfDate for the first date in the list.
        assertEquals(CalendarUtil.getPartsOfDate(tabs.getAdapterList().get(0))[1], ((TextView) ((ViewGroup) tabs.getChildAt(0)).getChildAt(0)).getText().toString());

        // A fresh start while the server is back up, so this time the text RSS feed loads.
        Fragment textRss = App.open(App.start(), 15);
        assertTrue(textRss instanceof TextRssScheduleFragment);
        ListView list = rows(textRss, 2);
        assertEquals("Climbing Wall Clinic", text(list.getChildAt(0), R.id.schedule_title));
        // The second item's category view holds its description text.
        assertEquals("Free screenings and healthy snacks.", text(list.getChildAt(1), R.id.schedule_category));

        tapDay(textRss, 1);
        assertEquals("Outdoor Trip: Kayaking", text(rows(textRss, 1).getChildAt(0), R.id.schedule_title));
    }

    private static ListView rows(Fragment screen, int count) {
        ListView list = screen.getView().findViewById(R.id.events_list_view);
        // The wait needs an exact count, at least one laid-out child and no pending layout, so
        // getChildAt returns current rows rather than stale ones. A count of 0 can never be met
        // and would time out.
        App.waitFor(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == count
                && list.getChildCount() > 0 && !list.isLayoutRequested());
        return list;
    }

    /** Taps the date tab this many days after today. */
    private static void tapDay(Fragment screen, int days) {
        SlidingTabLayout slider = screen.getView().findViewById(R.id.frag_view_slidingtab);
        // Finds today's position in the tab list. days is added to it, so the target tab must
        // exist within the strip.
        int today = CalendarUtil.getCurrentDayIndexOfDateList(slider.getAdapterList());
        ((ViewGroup) slider.getChildAt(0)).getChildAt(today + days).performClick();
    }

    private static View details(MainMenuActivity activity, ListView list, int row) {
        // Id 0 is passed because the click handlers shown here only need the row and its position.
        list.performItemClick(list.getChildAt(row), row, 0);
        // Waits for both the details fragment and its view, since the fragment can be visible
        // before its view exists.
        App.waitFor("the details", () -> visible(activity) instanceof ScheduleDetailsFragment && visible(activity).getView() != null);
        return visible(activity).getView();
    }

    private static Fragment visible(MainMenuActivity activity) {
        return FragmentToolbox.getVisibleFragment(activity.getSupportFragmentManager());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
