/*
 * Checks, under Robolectric, that the closures screen reached from the main menu shows the CMS's
 * closures in two expanded reason groups, and that it lays out one closure's title, type, date,
 * time and place. The test waits for the adapter and enough rows to appear. It then reads the
 * groups from the adapter and the row text from the list's child views, using a small helper that
 * takes text from a TextView by id.
 */
package com.peldano.closures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.peldano.MainMenuActivity;
import com.peldano.R;
import com.peldano.model.closures.ClosureReason;
import com.peldano.testing.App;
import com.peldano.util.CalendarUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class ClosuresTest {

    /** The CMS's closures grouped under their reasons, all expanded; a closure's name, type, date, time and place,
     *  each on one line. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void closuresGroupedByReasonWithTheirDetails() {
        MainMenuActivity activity = App.start();
        ExpandableListView list = App.open(activity, 4).getView().findViewById(R.id.closures_list_view);
        // The adapter and rows come later than the fragment's view. Waiting for at least three
        // children makes getChildAt(2) below refer to a laid-out row.
        App.waitFor("the closures", () -> list.getExpandableListAdapter() != null && list.getChildCount() >= 3);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        assertEquals("Maintenance", ((ClosureReason) adapter.getGroup(0)).reason);
        assertEquals("Special Events", ((ClosureReason) adapter.getGroup(1)).reason);
        assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));
        // getChildAt counts visible rows, not adapter positions. With both groups expanded, row 0
        // is the Maintenance header.
        assertEquals("Maintenance", text(list.getChildAt(0), R.id.header_text_name));

        View closure = list.getChildAt(2);
        assertEquals("Court floor refinishing", text(closure, R.id.event_title));
        assertEquals("Courts", text(closure, R.id.event_type));
        // The expected date depends on the day the test runs: today plus two days, written as
        // yyyy-MM-dd and then formatted by CalendarUtil. Calendar.add rolls over months, so a run
        // on January 30 expects February 1.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 2);
        assertEquals(CalendarUtil.getFormattedDate(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime())),
                text(closure, R.id.details_list_date));
        assertEquals("08:00 AM - 05:00 PM", text(closure, R.id.details_list_time));
        assertEquals("Student Recreation Center", text(closure, R.id.details_list_place));
        // Line counts come from measured text, which the native graphics mode on this test
        // provides. A wrapped date, time or place gives 2 or more and fails.
        for (int field : new int[] {R.id.details_list_date, R.id.details_list_time, R.id.details_list_place}) {
            assertEquals(1, ((TextView) closure.findViewById(field)).getLineCount());
        }
    }

    /**
     * Throws ClassCastException or NullPointerException if the id is missing from root or is not a
     * TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
