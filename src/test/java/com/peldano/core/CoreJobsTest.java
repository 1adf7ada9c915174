package com.peldano.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.peldano.MainMenuActivity;
import com.peldano.R;
import com.peldano.fragment.MenuFragment;
import com.peldano.fragment.drawerfragments.AccessibilitySettings;
import com.peldano.fragment.drawerfragments.PushNotificationSettings;
import com.peldano.fragment.message.MessageFragment;
import com.peldano.model.Menu;
import com.peldano.testing.App;
import com.peldano.util.FragmentToolbox;
import com.peldano.util.PushNotificationsToolbox;
import com.peldano.util.UiToolbox;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowLog;

/**
 * The start, the cached menu, the drawer, accessibility, the school message,
 * the ad banner and the self-test, run from the launcher against the stand-in CMS.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {
    /**
     * The sub-item count of the CMS menu's RFID item. The menu from config.json gives it 1, which
     * tells the two menus apart.
     */
    private static final int CMS_RFID_ITEMS = 2;

    /** A cold start reads the CMS menu (enabled items only), shows header, images and colours, registers the device. */
    @Test
    public void startShowsTheSchoolMenuAndRegisters() {
        MainMenuActivity activity = App.start();
        assertMenu(activity, CMS_RFID_ITEMS);
        ImageView header = activity.findViewById(R.id.app_menu_header);
        // The header is the resource for school 63, the school id the registration below must
        // carry.
        assertEquals(R.drawable.app_menu_header_63, shadowOf(header.getDrawable()).getCreatedFromResId());
        ImageView cell = App.menuGrid(activity).getChildAt(0).findViewById(R.id.menu_image);
        assertEquals(96, ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth());
        assertEquals(Color.parseColor("#0051BA"), activity.getWindow().getStatusBarColor());
        GridView grid = App.menuGrid(activity);
        // Scrolls one grid height, so the cells checked are a later page and not only the first
        // rows. Child i is item getFirstVisiblePosition() + i.
        grid.scrollListBy(grid.getHeight());
        for (int i = 0; i < grid.getChildCount(); i++) {
            Menu item = (Menu) grid.getItemAtPosition(grid.getFirstVisiblePosition() + i);
            // Items of functionality_type 5 are left out of both checks.
            if (item.functionality_type != 5) {
                assertEquals(item.title + ", button.", grid.getChildAt(i).getContentDescription().toString());
                // The item title is the assertion message, so a failure names the cell.
                assertNull(item.title, grid.getChildAt(i).findViewById(R.id.editText));
            }
        }
        String token = PushNotificationsToolbox.getToken();
        // Registration runs in the background, so this polls the stored posts. The token and the
        // schoolid "63" are both matched as strings.
        App.waitFor("the push registration", () -> App.server().stored("registrations").stream().anyMatch(r ->
                token.equals(((Map<?, ?>) r).get("devicetoken")) && "63".equals(((Map<?, ?>) r).get("schoolid"))));
    }

    /** A menu item tapped and left (Back out of the app) before its screen opens opens nothing; a push after that
     *  pops up nothing; neither crashes. */
    @Test
    public void menuLeftBeforeATapOrAPushIsHandled() {
        App.start();
        ActivityController<MainMenuActivity> menu = Robolectric.buildActivity(MainMenuActivity.class).setup();
        App.waitFor("the menu cells", () -> App.menuGrid(menu.get()).getChildCount() > 0);
        List<Runnable> tasks = new ArrayList<>();
        // Background tasks are queued instead of run, so the tap's work finishes only after the
        // activity is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        try {
            App.tap(menu.get(), 9);
            menu.pause().stop().destroy();
            // Runs the queued work after destroy, then idles the main looper so its posted results
            // are delivered too.
            tasks.forEach(Runnable::run);
            shadowOf(Looper.getMainLooper()).idle();
            // This passes if neither the late result nor the popup throws.
            UiToolbox.displayPopupContainingPushNotificationMessage(MenuFragment.getMenuFragmentInstance(), "Notification: Pool reopens");
        } finally {
            // Reset even on failure, so later tests get the normal executor.
            ShadowPausedAsyncTask.reset();
        }
    }

    /**
     * After a start, a new start with the CMS down shows the CMS menu from the disk cache; without
     * a disk cache it keeps config.json's menu (disabled items left out) and the default ad banner.
     */
    @Test
    public void menuSurvivesTheServerGoingDown() {
        try {
            App.start();
            // With the CMS down, this start can only get the CMS menu from the disk cache written
            // by the start before.
            App.stopServer();
            assertMenu(App.start(), CMS_RFID_ITEMS);

            // With no disk cache and no CMS, the menu comes from config.json, with 1 RFID
            // sub-item.
            wipeDiskCache();
            MainMenuActivity activity = App.start();
            assertMenu(activity, 1);
            Drawable ad = ((ImageView) activity.findViewById(R.id.ad_image)).getDrawable();
            assertEquals(R.drawable.adbanner, shadowOf(ad).getCreatedFromResId());
        } finally {
            // Runs even when an assertion fails, so later tests get the server back, an empty disk
            // cache and a fresh start.
            App.server();
            wipeDiskCache();
            App.start();
        }
    }

    /** The hamburger opens the drawer, the close button and Back close it, its items open their screens. */
    @Test
    public void drawerOpensItsScreensAndCloses() {
        MainMenuActivity activity = App.start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        activity.findViewById(R.id.hamburgerBtn).performClick();
        slide(drawer, true);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.close_nav_view).performClick();
        slide(drawer, false);

        assertTrue(select(activity, R.id.notification_icon) instanceof PushNotificationSettings);
        assertTrue(select(activity, R.id.accessibility_icon) instanceof AccessibilitySettings);
        assertTrue(select(activity, R.id.menu_icon) instanceof MenuFragment);

        activity.findViewById(R.id.hamburgerBtn).performClick();
        slide(drawer, true);
        // Back closes the open drawer and does not leave the screen.
        activity.onBackPressed();
        slide(drawer, false);
        assertTrue(visible(activity) instanceof MenuFragment);
    }

    /** The accessibility screen's button opens the system accessibility settings. */
    @Test
    public void accessibilityButtonOpensTheSystemSettings() {
        MainMenuActivity activity = App.start();
        select(activity, R.id.accessibility_icon).getView().findViewById(R.id.setting_btn).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /** The main menu started with a school message shows it instead of the menu. */
    @Test
    public void schoolMessageIsShown() {
        App.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainMenuActivity.class)
                .putExtra("EXTRA_INFO_SCHOOL", "63").putExtra("EXTRA_INFO_SCHOOL_MESSAGE", "Pools close at 6 pm today.");
        MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class, intent).setup().get();
        // Waits for the fragment's view as well, because the text view is looked up in it.
        App.waitFor("the message", () -> visible(activity) instanceof MessageFragment && visible(activity).getView() != null);
        assertEquals("Pools close at 6 pm today.",
                ((TextView) activity.findViewById(R.id.fragment_message_text)).getText().toString());
    }

    /** A CMS ad's image fills the banner and a tap opens that ad's page. */
    @Test
    public void adBannerShowsACmsAdThatOpensItsPage() {
        MainMenuActivity activity = App.start();
        ImageView ad = activity.findViewById(R.id.ad_image);
        App.waitFor("the CMS ad image", () -> ad.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ad.getDrawable()).getBitmap().getWidth() == 640);
        ad.performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // Either ad's page is accepted, so the test does not depend on which ad the banner shows.
        assertTrue(page.getDataString(), Arrays.asList("https://example.org/rec/membership",
                "https://example.org/rec/summer-camps").contains(page.getDataString()));
    }

    /** RunTests=1 on the launcher runs the self-test, whose facilities check passes against the configured CMS. */
    @Test
    public void launcherRunsTheSelfTest() {
        List<Throwable> failures = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Collects uncaught exceptions from every thread during the start. The previous handler is
        // restored even if the start throws.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failures.add(e));
        try {
            App.start(new Intent().putExtra("RunTests", "1"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        assertEquals(Collections.emptyList(), failures);
        // The self-test logs "Test - Finish" under RestClient_Test only when it reaches its end.
        assertTrue(ShadowLog.getLogsForTag("RestClient_Test").stream().anyMatch(log -> log.msg.equals("Test - Finish")));
    }

    /** Empties the disk cache that a previous start of this install left. */
    private static void wipeDiskCache() {
        // listFiles gives null when the directory does not exist, so an earlier start must have
        // created core_data.
        for (File file : new File(RuntimeEnvironment.getApplication().getCacheDir(), "core_data").listFiles()) {
            file.delete();
        }
    }

    /** The 18 enabled items without the disabled one; the RFID item's sub-items tell the CMS's menu from config.json's. */
    private static void assertMenu(MainMenuActivity activity, int rfidItems) {
        List<String> titles = titles(activity);
        assertEquals(18, titles.size());
        assertFalse(titles.contains("Aquatics"));
        // If no item is titled "RFID", indexOf gives -1 and the lookup fails.
        assertEquals(rfidItems, ((Menu) App.menuGrid(activity).getAdapter().getItem(titles.indexOf("RFID"))).menu.size());
    }

    private static List<String> titles(MainMenuActivity activity) {
        Adapter adapter = App.menuGrid(activity).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((Menu) adapter.getItem(i)).title);
        }
        return titles;
    }

    /** Runs the drawer's slide, as the frames drawn on a phone do, until it is open or closed. */
    private static void slide(DrawerLayout drawer, boolean open) {
        App.waitFor("the drawer to " + (open ? "open" : "close"), () -> {
            // Each computeScroll call moves the slide on by one step. isDrawerOpen is checked only
            // as the slide goes on.
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START) == open;
        });
    }

    private static Fragment visible(MainMenuActivity activity) {
        return FragmentToolbox.getVisibleFragment(activity.getSupportFragmentManager());
    }

    /** Taps a drawer item and returns the screen it opens. */
    private static Fragment select(MainMenuActivity activity, int itemId) {
        Fragment before = visible(activity);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        // The compare is by identity: the visible screen must change and have its view before it
        // is returned.
        App.waitFor("the drawer item's screen", () -> visible(activity) != before && visible(activity).getView() != null);
        return visible(activity);
    }
}
