/*
 * Opens the occupancy screen from the menu and checks each row's name, progress, colour filter,
 * drawn bar length and star icon. It then stars and unstars a facility, confirming the Room rows
 * through saved and the order on reopening. After that it checks that the loaded stats survive a
 * parcel round trip, and that refreshes for an unknown school and with the server stopped leave
 * the rows in place. Drawing the bar relies on native graphics mode so that pixels are really
 * rendered.
 */
package com.peldano.occupancy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.LayerDrawable;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.peldano.MainMenuActivity;
import com.peldano.R;
import com.peldano.fragment.notifications.NotificationDbToolbox;
import com.peldano.model.School;
import com.peldano.model.occupancy.OccupancyResponse;
import com.peldano.model.occupancy.OccupancyStats;
import com.peldano.model.persistance.OccupanciesEntity;
import com.peldano.testing.App;
import com.peldano.util.FragmentToolbox;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * Facility occupancy from the stand-in CMS, opened from the main menu.
 */
@RunWith(RobolectricTestRunner.class)
public class OccupancyTest {
    /**
     * Facility id of the Climbing Wall row, the one starred and then unstarred.
     */
    private static final String CLIMBING_WALL = "2e7b98fb-36c4-4fd6-9728-bd0ffdba1b89";

    /** Fullest first, bars as long as the facility is full, coloured red over 75 %, yellow, green up to 50 %; a starred
     *  facility is saved in the Room database and listed first, also on the next visit; starring it again forgets it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void occupancyIsColouredAndStarredFacilitiesComeFirst() throws Exception {
        MainMenuActivity activity = App.start();
        ListView list = open(activity);
        // Red is expected at 90, yellow at 55 and green at 20.
        row(list, 0, "Fitness Floor", 90, R.color.progress_red, R.drawable.star);
        row(list, 1, "Lap Pool", 55, R.color.progress_yellow, R.drawable.star);
        row(list, 2, "Climbing Wall", 20, R.color.progress_green, R.drawable.star);

        // Starring the last row saves its facility id in Room.
        list.getChildAt(2).findViewById(R.id.occupancy_star_container).performClick();
        assertEquals(List.of(CLIMBING_WALL), saved(activity));
        activity.onBackPressed();
        // Reopening re-sorts the list: the starred facility comes first with the filled star, and
        // the rest keep their fullest-first order.
        ListView again = open(activity);
        row(again, 0, "Climbing Wall", 20, R.color.progress_green, R.drawable.star_fill);
        row(again, 1, "Fitness Floor", 90, R.color.progress_red, R.drawable.star);

        again.getChildAt(0).findViewById(R.id.occupancy_star_container).performClick();
        assertEquals(List.of(), saved(activity));
        // Unstarring reorders the open list in place, so the test waits for the new order before
        // checking rows.
        App.waitFor("the new order", () -> "Fitness Floor".equals(name(again.getChildAt(0))));
        row(again, 2, "Climbing Wall", 20, R.color.progress_green, R.drawable.star);

        // The loaded stats come back from a parcel; a refresh answered 404 (a school the CMS doesn't know) or cut off
        // by the network stops its spinner and keeps the rows.
        Fragment screen = FragmentToolbox.getVisibleFragment(activity.getSupportFragmentManager());
        Parcel parcel = Parcel.obtain();
        ((OccupancyResponse) ReflectionHelpers.getField(screen, "mOccupancyStats")).value.writeToParcel(parcel, 0);
        // Reading must start at 0, because the parcel's position sits at the end of what was just
        // written.
        parcel.setDataPosition(0);
        Object restored = OccupancyStats.CREATOR.createFromParcel(parcel);
        assertEquals(3, ((OccupancyStats) restored).facilityOccupancyStats.size());
        School unknown = new School();
        unknown.school_id = "64";
        // School 64 is swapped in through reflection so that the next refresh is answered with
        // 404.
        ReflectionHelpers.setField(screen, "school", unknown);
        refresh(screen);
        try {
            // Stopping the server makes the refresh fail at the network; finally restarts it for
            // the tests after this one.
            App.stopServer();
            refresh(screen);
        } finally {
            App.server();
        }
        // Neither failed refresh cleared the three rows.
        assertEquals(3, again.getChildCount());
    }

    private static void refresh(Fragment screen) {
        SwipeRefreshLayout swipe = App.pullToRefresh(screen);
        // Returns once the spinner stops, whether the refresh succeeded or failed.
        App.waitFor("the refresh to end", () -> !swipe.isRefreshing());
    }

    private static ListView open(MainMenuActivity activity) {
        // 18 is the menu functionality type that opens the occupancy screen.
        ListView list = App.open(activity, 18).getView().findViewById(R.id.occupancy_list_view);
        App.waitFor("the occupancy rows", () -> list.getChildCount() == 3);
        return list;
    }

    private static void row(ListView list, int position, String name, int percent, int colour, int star) {
        View row = list.getChildAt(position);
        assertEquals(name, name(row));
        ProgressBar bar = row.findViewById(R.id.progress_bar);
        assertEquals(percent, bar.getProgress());
        // Layer 0 of the progress drawable must carry an SRC colour filter in the expected colour.
        assertEquals(new PorterDuffColorFilter(ContextCompat.getColor(list.getContext(), colour), PorterDuff.Mode.SRC),
                ((LayerDrawable) bar.getProgressDrawable()).getDrawable(0).getColorFilter());
        Bitmap drawn = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the bar and counts the pixels of that colour along its middle row; the share of
        // the track width (width minus padding) must be within 2 of the percent, e.g. 180 coloured
        // pixels on a 200-pixel track give 90.
        bar.draw(new Canvas(drawn));
        int coloured = 0;
        for (int x = 0; x < drawn.getWidth(); x++) {
            coloured += drawn.getPixel(x, drawn.getHeight() / 2) == ContextCompat.getColor(list.getContext(), colour) ? 1 : 0;
        }
        assertEquals(percent, 100 * coloured / (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()), 2);
        // Shows which star resource the row's image was created from.
        assertEquals(star, shadowOf(((ImageView) row.findViewById(R.id.occupancy_star_container)).getDrawable())
                .getCreatedFromResId());
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.facility_name)).getText().toString();
    }

    private static List<String> saved(MainMenuActivity activity) throws InterruptedException {
        List<String> ids = new ArrayList<>();
        // Room refuses queries on the main thread.
        Thread read = new Thread(() -> {
            for (OccupanciesEntity e : NotificationDbToolbox.getNotificationDb(activity).databaseAccess().fetchAllSavedOccupancies()) {
                ids.add(e.getFacilityId());
            }
        });
        read.start();
        read.join();
        return ids;
    }
}
