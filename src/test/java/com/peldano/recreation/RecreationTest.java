/*
 * Opens clubs (menu type 2), programs (3), facilities (9) and intramurals (11) against the CMS,
 * waits for each list to bind, and taps through to details with opened, which waits for a new
 * resumed fragment. Programs are narrowed through pick, which drives a NumberPicker dialog, and
 * through the SearchView; expectPrograms compares the list with the flat string that programs
 * builds. Facility info checks the week's hours rotated from today and the map marker. The error
 * paths cover leaving before a reply, a school id the CMS rejects, and a stopped server.
 */
package com.peldano.recreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.peldano.MainMenuActivity;
import com.peldano.R;
import com.peldano.fragment.clubs.RecClubsFragment;
import com.peldano.fragment.programs.ProgramsFragment;
import com.peldano.model.Intramural.IntramuralCategory;
import com.peldano.model.Intramural.Intramurals;
import com.peldano.model.School;
import com.peldano.model.programs.ProgramCategory;
import com.peldano.model.programs.Programs;
import com.peldano.testing.App;
import com.peldano.util.CalendarUtil;
import com.peldano.util.FragmentToolbox;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Clubs, programs, facilities and intramurals opened from the main menu
 * against the stand-in CMS.
 */
@RunWith(RobolectricTestRunner.class)
public class RecreationTest {

    /** The CMS's clubs listed by name; a tapped club's fee, description, contact and practice times. */
    @Test
    public void clubsListAndDetails() {
        MainMenuActivity activity = App.start();
        ListView list = App.open(activity, 2).getView().findViewById(R.id.clubs_list_view);
        // The adapter check keeps the row count from being read before the list is bound.
        App.waitFor("the clubs", () -> list.getAdapter() != null && list.getChildCount() == 3);
        assertEquals("Ultimate Frisbee", text(list.getChildAt(1), R.id.text_name));

        // Row 1 is the club checked by name just above.
        View details = opened(activity, () -> list.performItemClick(list.getChildAt(1), 1, 0));
        assertEquals("Ultimate Frisbee", text(details, R.id.toolbar_title));
        assertEquals("$25 per semester", text(details, R.id.clubs_price_info_text));
        assertEquals("Competitive and recreational teams; beginners welcome.", text(details, R.id.club_brief_description));
        assertEquals("ultimate@example.edu", text(details, R.id.clubs_contact_info_text));
        assertEquals("Mondays and Wednesdays, 5:00 PM - 7:00 PM", text(details, R.id.club_practice_timings_text));

        // Leaving before the clubs arrive.
        MainMenuActivity left = App.start();
        // The fragment is shown directly and left at once, so its request is still outstanding
        // when it closes.
        FragmentToolbox.startFragment(left, R.id.fragment_container, new RecClubsFragment(), RecClubsFragment.TAG);
        left.getSupportFragmentManager().executePendingTransactions();
        left.onBackPressed();
        long until = System.currentTimeMillis() + 1000;
        // Waits a second of wall time so the reply lands after the screen is gone; the test only
        // requires that nothing throws.
        App.waitFor("the clubs' reply", () -> System.currentTimeMillis() > until);
    }

    /** All programs by category; type, then semester, then search narrow them together; details with times. */
    @Test
    public void programsNarrowByTypeSemesterAndSearchAndShowDetails() {
        MainMenuActivity activity = App.start();
        View root = App.open(activity, 3).getView();
        ExpandableListView list = root.findViewById(R.id.programs_list_view);
        // The semester button appearing is taken as the sign that the filters are ready to use.
        App.waitFor("the filter buttons", () -> list.getExpandableListAdapter() != null
                && root.findViewById(R.id.clubs_filter_semester).getVisibility() == View.VISIBLE);
        assertEquals("Aquatics[Learn to Swim, Lifeguard Certification, Swim Stroke Clinic] "
                + "Fitness[Personal Training, CPR and First Aid]", programs(list));

        pick(activity, root, R.id.clubs_filter_type, "Instructional");
        // Each filter narrows the list left by the one before, so type, semester and search
        // combine.
        expectPrograms(list, "Aquatics[Learn to Swim, Swim Stroke Clinic] Fitness[Personal Training]");
        assertEquals("Program Type: Instructional", text(root, R.id.clubs_filter_type));
        pick(activity, root, R.id.clubs_filter_semester, "Spring Semester");
        expectPrograms(list, "Aquatics[Swim Stroke Clinic] Fitness[Personal Training]");
        ((SearchView) root.findViewById(R.id.filter_search)).setQuery("SWIM", false);
        expectPrograms(list, "Aquatics[Swim Stroke Clinic]");

        View details = opened(activity, () -> clickChild(list, 0, 0));
        assertEquals("Swim Stroke Clinic", text(details, R.id.toolbar_title));
        assertTrue(text(details, R.id.program_brief_description).startsWith("Freestyle and backstroke"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.program_register_button).getVisibility());
        // The timing list must hold 2 entries, and its first row is the one checked.
        View time = row(details.findViewById(R.id.program_timing_list), 2);
        // The first session is expected two days from today, formatted the way the screen formats
        // it.
        assertEquals(CalendarUtil.getFormattedDate(day(2)), text(time, R.id.details_list_date));
        assertEquals("07:00 PM - 08:00 PM", text(time, R.id.details_list_time));
        assertEquals("Aquatics Center", text(time, R.id.details_list_place));
        assertEquals("6 spot(s) available.", text(time, R.id.spots_available));
    }

    /** A Programs item titled like a program type opens on that type's programs only, its groups expanded. */
    @Test
    public void programsTitledAsATypeOpenOnThatType() {
        MainMenuActivity activity = App.start();
        ProgramsFragment fragment = new ProgramsFragment();
        Bundle args = new Bundle();
        // "Certification" matches a program type, so the screen opens filtered to it.
        args.putString("EXTRA_TITLE", "Certification");
        fragment.setArguments(args);
        View root = opened(activity, () -> FragmentToolbox.startFragment(activity, R.id.fragment_container, fragment, ProgramsFragment.TAG));
        ExpandableListView list = root.findViewById(R.id.programs_list_view);
        expectPrograms(list, "Aquatics[Lifeguard Certification] Fitness[CPR and First Aid]");
        assertEquals("Program Type: Certification", text(root, R.id.clubs_filter_type));
        assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));
        // Without a registration link the button hides.
        View details = opened(activity, () -> clickChild(list, 1, 0));
        assertEquals(View.INVISIBLE, details.findViewById(R.id.program_register_button).getVisibility());

        // Without a title every program shows.
        ProgramsFragment untitled = new ProgramsFragment();
        View all = opened(activity, () -> FragmentToolbox.startFragment(activity, R.id.fragment_container, untitled, ProgramsFragment.TAG));
        expectPrograms(all.findViewById(R.id.programs_list_view), "Aquatics[Learn to Swim, Lifeguard Certification, Swim Stroke Clinic] "
                + "Fitness[Personal Training, CPR and First Aid]");
        // A search answered with an error status (a school the CMS doesn't know) ends the loading.
        School unknown = new School();
        unknown.school_id = "99";
        // School 99 is swapped in through reflection so that the search is answered with an error
        // status.
        ReflectionHelpers.setField(untitled, "school", unknown);
        // The spinner is forced visible first so that the wait proves the failed search hid it
        // again.
        all.findViewById(R.id.custom_progress).setVisibility(View.VISIBLE);
        ((SearchView) all.findViewById(R.id.filter_search)).setQuery("swim", false);
        App.waitFor("the loading to end", () -> all.findViewById(R.id.custom_progress).getVisibility() == View.GONE);
    }

    /** Intramural categories, all expanded; a tapped intramural's description and times. */
    @Test
    public void intramuralCategoriesAndDetails() {
        MainMenuActivity activity = App.start();
        ExpandableListView list = App.open(activity, 11).getView().findViewById(R.id.intramurals_list_view);
        App.waitFor("the intramurals", () -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        assertEquals("Individual Sports", ((IntramuralCategory) adapter.getGroup(1)).category);
        // Child 1 of group 1 is Racquetball, the one opened below.
        assertEquals("Racquetball", ((Intramurals) adapter.getChild(1, 1)).intramural);
        assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));

        View details = opened(activity, () -> clickChild(list, 1, 1));
        assertEquals("Racquetball", text(details, R.id.toolbar_title));
        assertEquals("Ladder play through the semester.",
                shadowOf((WebView) details.findViewById(R.id.intramural_info_description_text)).getLastLoadDataWithBaseURL().data);
        View time = row(details.findViewById(R.id.timings_list), 2);
        // day(0): the first session is today.
        assertEquals(CalendarUtil.getFormattedDate(day(0)), text(time, R.id.details_list_date));
        assertEquals("04:00 PM - 08:00 PM", text(time, R.id.details_list_time));
        assertEquals("Racquetball Courts", text(time, R.id.details_list_place));
    }

    /**
     * Facilities listed; the info screen's one group is today's hours, its children the next six
     * days from tomorrow round the week, each with its own hours; address, phone and the map marker.
     */
    @Test
    public void facilitiesInfoShowsTodayFirstThenTheWeekAndTheMapMarker() {
        MainMenuActivity activity = App.start();
        ListView list = App.open(activity, 9).getView().findViewById(R.id.facilities_list_view);
        App.waitFor("the facilities", () -> list.getAdapter() != null && list.getChildCount() == 3);
        assertEquals("Aquatics Center", text(list.getChildAt(1), R.id.text_name));

        View info = opened(activity, () -> list.performItemClick(list.getChildAt(0), 0, 0));
        assertEquals("Student Recreation Center", text(info, R.id.toolbar_title));
        assertEquals("1200 Campus Drive, Lawrence, KS 66045", text(info, R.id.address_text));
        assertEquals("785-555-0142", text(info, R.id.phone_text));

        String[] days = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
        String[] hours = {"10:00 AM - 10:00 PM", "6:00 AM - 11:00 PM", "6:30 AM - 11:00 PM", "7:00 AM - 11:00 PM",
                "6:00 AM - 10:00 PM", "6:00 AM - 9:00 PM", "8:00 AM - 8:00 PM"};
        // DAY_OF_WEEK counts Sunday as 1, so subtracting 1 indexes days and hours, which start at
        // Sunday.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        ExpandableListView times = info.findViewById(R.id.time_expandable_list);
        ExpandableListAdapter adapter = times.getExpandableListAdapter();
        assertEquals(1, adapter.getGroupCount());
        assertEquals(days[today] + ": " + hours[today], adapter.getGroup(0));
        assertEquals(6, adapter.getChildrenCount(0));
        for (int i = 0; i < 6; i++) {
            // Children run from tomorrow round the week: if today is Friday (5), i = 0 gives 6,
            // Saturday, and i = 1 gives (5 + 2) % 7 = 0, Sunday.
            int day = (today + 1 + i) % 7;
            // A null convertView makes the adapter build a fresh view for each child.
            View child = adapter.getChildView(0, i, false, null, times);
            assertEquals(days[day], text(child, R.id.day_of_week));
            assertEquals(hours[day], text(child, R.id.expandedListItem));
        }

        GoogleMap[] map = new GoogleMap[1];
        ((MapView) info.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        App.waitFor("the map", () -> map[0] != null);
        assertEquals(1, map[0].getMarkers().size());
        LatLng at = map[0].getMarkers().get(0).getPosition();
        assertEquals(38.9543, at.latitude, 1e-9);
        assertEquals(-95.2558, at.longitude, 1e-9);
        // The camera must be aimed at the marker.
        assertEquals(at, map[0].getCameraUpdate().target);

        // A first load cut off by the network, then a pull to refresh: the spinner stops.
        MainMenuActivity offline = App.start();
        // The server is stopped before the screen opens, so the first load fails at the network.
        App.stopServer();
        try {
            SwipeRefreshLayout swipe = App.pullToRefresh(App.open(offline, 9));
            App.waitFor("the refresh to end", () -> !swipe.isRefreshing());
        } finally {
            App.server();
        }
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Runs the tap and returns the root view of the screen it opens, once shown. */
    private static View opened(MainMenuActivity activity, Runnable tap) {
        // Taken before the tap, so the wait can tell the new screen apart from the old one.
        Fragment before = FragmentToolbox.getVisibleFragment(activity.getSupportFragmentManager());
        tap.run();
        Fragment[] shown = new Fragment[1];
        // The new screen must be visible, differ from before, and be resumed with its view built
        // before its views are read.
        App.waitFor("the next screen", () -> (shown[0] = FragmentToolbox.getVisibleFragment(activity.getSupportFragmentManager())) != before
                && shown[0] != null && shown[0].getView() != null && shown[0].isResumed());
        return shown[0].getView();
    }

    /** The first row of a list once its adapter holds the given number of items. */
    private static View row(ListView list, int count) {
        // A row is returned only once the adapter holds exactly count items.
        App.waitFor("the list's rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == count
                && list.getChildCount() > 0);
        return list.getChildAt(0);
    }

    private static void clickChild(ExpandableListView list, int group, int child) {
        // A child has a flat position only while its group is expanded, so the group is expanded
        // first.
        list.expandGroup(group);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // Clicking by flat position reaches the list's child-click handling without needing a row
        // view.
        list.performItemClick(null, flat, 0);
    }

    /** Opens a filter button's picker, chooses the value and confirms. */
    private static void pick(MainMenuActivity activity, View root, int button, String value) {
        root.findViewById(button).performClick();
        DialogFragment[] dialog = new DialogFragment[1];
        // The picker is a DialogFragment tagged "dialog"; its view must exist before its controls
        // are used.
        App.waitFor("the filter picker", () -> (dialog[0] = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("dialog")) != null && dialog[0].getView() != null);
        NumberPicker picker = dialog[0].getView().findViewById(R.id.filterPicker);
        // The value must be one of the picker's displayed values, as its index among them is what
        // gets selected.
        picker.setValue(Arrays.asList(picker.getDisplayedValues()).indexOf(value));
        dialog[0].getView().findViewById(R.id.okFilter).performClick();
    }

    private static void expectPrograms(ExpandableListView list, String expected) {
        // Polls, because filtering and search rebind the adapter asynchronously.
        App.waitFor("programs " + expected, () -> list.getExpandableListAdapter() != null && expected.equals(programs(list)));
    }

    /** The list's programs as "Category[program, ...] ...". */
    private static String programs(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        StringBuilder shown = new StringBuilder();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // Builds, for example, "Aquatics[Learn to Swim, Swim Stroke Clinic] Fitness[Personal
            // Training]".
            shown.append(g > 0 ? " " : "").append(((ProgramCategory) adapter.getGroup(g)).category).append('[');
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                shown.append(c > 0 ? ", " : "").append(((Programs) adapter.getChild(g, c)).program);
            }
            shown.append(']');
        }
        return shown.toString();
    }

    private static String day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, offset);
        // Formatted as yyyy-MM-dd, the form CalendarUtil.getFormattedDate is given in these
        // checks.
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }
}
