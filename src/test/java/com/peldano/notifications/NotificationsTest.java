/*
 * Robolectric tests for the notifications screen, the unread count on the menu's notifications
 * cell, incoming pushes, and launches that carry a notification or closure id, all driven through
 * the App helpers. The early tests go through the running MainMenuActivity. The later ones call
 * CmsDataCache.getNotifications against an InMemoryCache holding backdated entries, and build
 * NotificationDot cells over the Room database. Every blocking cache or database call passes
 * through off, which runs the work on a new thread and joins it. The tests assume the CMS answers
 * school 63 with the three notifications in IDS, POOL's text being the first.
 */
package com.peldano.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dordetro.universityofkansas.UniversityofkansasFirebaseMessagingService;
import com.dordetro.universityofkansas.UniversityofkansasSplashActivity;
import com.peldano.MainMenuActivity;
import com.peldano.R;
import com.peldano.cache.ICache;
import com.peldano.cache.InMemoryCache;
import com.peldano.fragment.MenuFragment;
import com.peldano.fragment.closures.ClosuresDetailsFragment;
import com.peldano.fragment.closures.ClosuresFragment;
import com.peldano.fragment.notifications.NotificationDbToolbox;
import com.peldano.fragment.notifications.NotificationDetailsFragment;
import com.peldano.fragment.notifications.NotificationDot;
import com.peldano.fragment.notifications.NotificationsFragment;
import com.peldano.model.Menu;
import com.peldano.model.notifications.Notifications;
import com.peldano.model.persistance.DataPersistanceAccess;
import com.peldano.model.persistance.NotificationsEntity;
import com.peldano.model.persistance.SQLPersistenceDatabase;
import com.peldano.mutable_shell.CmsDataCache;
import com.peldano.mutable_shell.GlobalData;
import com.peldano.testing.App;
import com.peldano.util.CalendarUtil;
import com.peldano.util.FragmentToolbox;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Notifications, the unread badge, incoming pushes and their extras; then CmsDataCache's and the badge's rules. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * Ids of the three CMS notifications as the tests use them: IDS[1] is the one at list position
     * 1 in the launch test, and the badge test marks IDS[0] and then all three read.
     */
    private static final String[] IDS = {"639c4091-fcc8-4458-8643-7baa9d388dfd", "a5849cee-1b69-47c2-bc35-d01a274e0261",
            "849d0ac3-ee76-4587-aa71-8b541642c92c"};
    /**
     * Text of the first listed notification; it appears as its row title and as the data loaded
     * into the details WebView.
     */
    private static final String POOL = "Pool closed this morning for deck resurfacing. Reopens at noon.";

    /** The CMS's notifications, all unread; one opened shows its details and stays read (Room), the badge counts the rest;
     *  the screen left before its notifications are read reads them without the activity. */
    @Test
    public void notificationsListedOpenedOneIsReadAndBadgeCountsTheRest() throws Exception {
        MainMenuActivity activity = App.start();
        // "3" means all three notifications were saved and none is read yet; badge reads the menu
        // cell whose functionality type is 5.
        App.waitFor("the badge", () -> "3".equals(badge(activity)));
        // 5 is the same functionality type that badge matches, so this opens the notifications
        // screen from the menu.
        ListView list = App.open(activity, 5).getView().findViewById(R.id.notifications_list_view);
        // The adapter check keeps the row count from being read before the list is bound.
        App.waitFor("the notifications", () -> list.getAdapter() != null && list.getChildCount() == 3);
        assertEquals(POOL, text(list.getChildAt(0), R.id.text_name));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.unreadRedDot).getVisibility());

        // Opening row 0 shows its details and is expected to store it as read.
        list.performItemClick(list.getChildAt(0), 0, 0);
        App.waitFor("the details", () -> visible(activity) instanceof NotificationDetailsFragment);
        View details = visible(activity).getView();
        // The expected date is today at 07:15, passed through the same CalendarUtil formatter, so
        // the check holds whatever day it runs.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(CalendarUtil.getFormattedDate12hrs(today + " 07:15:00"), text(details, R.id.notification_date));
        // The details body is a WebView, so its text is read back from the data last given to
        // loadData.
        assertEquals(POOL, shadowOf((WebView) details.findViewById(R.id.notification_details_text)).getLastLoadData().data);

        activity.onBackPressed();
        App.waitFor("the list again", () -> visible(activity) instanceof NotificationsFragment);
        ListView again = visible(activity).getView().findViewById(R.id.notifications_list_view);
        // The list is rebuilt on return, so row 0's dot can only be gone if the read state was
        // stored.
        App.waitFor("the first one read", () -> again.getChildCount() == 3
                && again.getChildAt(0).findViewById(R.id.unreadRedDot).getVisibility() == View.GONE);
        activity.onBackPressed();
        // The menu recounts on return: three notifications minus the one read gives "2".
        App.waitFor("the badge of the other two", () -> "2".equals(badge(activity)));

        List<Runnable> held = new ArrayList<>();
        // From here every AsyncTask runnable is collected instead of run, so the test decides when
        // each runs and can leave the screen in between.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        App.tap(activity, 5);
        off(() -> {
            // The first held task runs on a worker thread, as off does for the blocking calls.
            held.get(0).run();
            return null;
        });
        // The screen's own loading task is the second entry; it is not run yet.
        App.waitFor("the screen's task", () -> held.size() == 2);
        // Leaving before that task runs makes it finish with no activity showing the list.
        activity.onBackPressed();
        off(() -> {
            held.get(1).run();
            return null;
        });
        // AsyncTask hands its executor a FutureTask, so the held runnable is also the Future whose
        // get returns the task's result, here all three notifications.
        assertEquals(3, ((Notifications) ((Future<?>) held.get(1)).get()).notifications.size());
    }

    /** A data push and a notification push each refresh the cached list, post a notification opening the splash, pop up. */
    @Test
    public void pushPostsNotificationRefreshesListAndPopsUp() {
        MainMenuActivity activity = App.start();
        Notifications empty = new Notifications();
        empty.notifications = new ArrayList<>();
        // An empty list is cached first, so three notifications afterwards can only come from the
        // refresh that the push triggers.
        GlobalData.getCmsDataCache().add("CMS_Notification_school_63", empty);
        // "message" is sent as a data-only extra; the second push below uses the notification body
        // key instead.
        push(activity, "message", "Pool reopens at noon");
        // The snackbar's action is expected to open the notifications screen.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        App.waitFor("the refreshed notifications", () -> visible(activity) instanceof NotificationsFragment
                && ((ListView) visible(activity).getView().findViewById(R.id.notifications_list_view)).getChildCount() == 3);

        // The cache is emptied again so that this assertion proves the second kind of push
        // refreshes it too.
        GlobalData.getCmsDataCache().add("CMS_Notification_school_63", empty);
        push(activity, "gcm.notification.body", "Courts closed tonight");
        assertEquals(3, ((Notifications) GlobalData.getCmsDataCache().get("CMS_Notification_school_63")
                .getResult().getValue()).notifications.size());
    }

    /** The splash started with a notification or closure id opens that item (read) over its
     *  list, once; Back gives the list, then the menu; an id that matches nothing leaves the list. */
    @Test
    public void pushExtrasOpenNotificationsOrClosures() {
        MainMenuActivity before = App.start();
        // Waiting until the count is "3" ensures the rows exist in Room before the launch with an
        // id tries to open one.
        App.waitFor("the notifications saved unread", () -> "3".equals(badge(before)));
        MainMenuActivity activity = App.start(new Intent().putExtra("EXTRA_NOTIFICATION_ID", IDS[1]));
        App.waitFor("its details", () -> visible(activity) instanceof NotificationDetailsFragment);
        assertEquals("Intramural basketball registration closes Friday.", shadowOf((WebView) visible(activity).getView()
                .findViewById(R.id.notification_details_text)).getLastLoadData().data);
        activity.onBackPressed();
        App.waitFor("the list", () -> visible(activity) instanceof NotificationsFragment);
        ListView list = visible(activity).getView().findViewById(R.id.notifications_list_view);
        // Row 1 holds IDS[1], so its dot going away shows that opening through the extra also
        // marked it read.
        App.waitFor("it read", () -> list.getChildCount() == 3 && list.getChildAt(1).findViewById(R.id.unreadRedDot).getVisibility() == View.GONE);
        assertTrue(visible(activity) instanceof NotificationsFragment);

        MainMenuActivity closures = App.start(new Intent().putExtra("EXTRA_CLOSURE_ID", "3"));
        App.waitFor("its reason", () -> visible(closures) instanceof ClosuresDetailsFragment);
        View details = visible(closures).getView();
        assertEquals("Special Events", text(details, R.id.closure_reason_header));
        // Closure "3" is expected to come with a reason header and two entries.
        assertEquals(2, ((ListView) details.findViewById(R.id.closures_list)).getAdapter().getCount());
        closures.onBackPressed();
        App.waitFor("the closures", () -> visible(closures) instanceof ClosuresFragment);
        // Two Backs reach the menu: details, then closures, then the menu they were opened over.
        closures.onBackPressed();
        App.waitFor("the menu under it", () -> visible(closures) instanceof MenuFragment);

        // No closure has id "99", so the closures list stays showing; the wait on its adapter
        // makes sure it finished loading.
        MainMenuActivity unknown = App.start(new Intent().putExtra("EXTRA_CLOSURE_ID", "99"));
        App.waitFor("the closures", () -> visible(unknown) instanceof ClosuresFragment && ((ExpandableListView) visible(unknown)
                .getView().findViewById(R.id.closures_list_view)).getExpandableListAdapter() != null);
        assertTrue(visible(unknown) instanceof ClosuresFragment);
    }

    /** Fresh (under 600 s) cache as is; stale, the download; the download failing (school 99 is unknown), stale cache, else empty. */
    @Test
    public void cacheIsServedForTenMinutesThenDownloadedElseStaleElseEmpty() {
        // Starts the local HTTP server that the cache downloads from; App.stopServer ends it.
        App.server();
        Context context = RuntimeEnvironment.getApplication();
        Notifications cached = new Notifications();
        cached.notifications = new ArrayList<>();
        InMemoryCache cache = new InMemoryCache();
        cache.add("CMS_Notification_school_63", new ICache.CachedValue(cached, secondsAgo(590)));
        // 590 s old is under the 600 s limit, so the very same cached object comes back without a
        // download.
        assertSame(cached, off(() -> CmsDataCache.getNotifications(context, cache, 63).getResult()));

        cache.add("CMS_Notification_school_63", new ICache.CachedValue(cached, secondsAgo(601)));
        // 601 s old is stale, so the three notifications are downloaded.
        assertEquals(3, off(() -> CmsDataCache.getNotifications(context, cache, 63).getResult()).notifications.size());
        // The download also replaced the cache entry.
        assertEquals(3, ((Notifications) cache.get("CMS_Notification_school_63").getResult().getValue()).notifications.size());

        cache.add("CMS_Notification_school_99", new ICache.CachedValue(cached, secondsAgo(3600)));
        // The download fails for school 99, so the stale entry is served even at 3600 s old.
        assertSame(cached, off(() -> CmsDataCache.getNotifications(context, cache, 99).getResult()));
        // No entry and a failed download give an empty list rather than null.
        assertTrue(off(() -> CmsDataCache.getNotifications(context, new InMemoryCache(), 99).getResult()).notifications.isEmpty());
    }

    /** The badge counts the CMS's notifications not read; saved ones gone from the CMS are dropped; none unread hides it. */
    @Test
    public void badgeCountsUnreadNotificationsStillOnTheCmsAndHidesAtZero() {
        MainMenuActivity activity = App.start();
        SQLPersistenceDatabase database = NotificationDbToolbox.getNotificationDb(activity);
        DataPersistanceAccess db = database.databaseAccess();
        // Each check of the row count runs off the main thread because Room refuses queries there.
        App.waitFor("the CMS's notifications saved", () -> off(() -> db.fetchAllNotificationEntitys().size()) == 3);
        off(() -> {
            // IDS[0] is marked read, and a saved unread row that the CMS no longer lists is added.
            db.updateNotification(entity(IDS[0], true));
            db.insertMultipleNotificationEntitys(Collections.singletonList(entity("withdrawn", false)));
            return null;
        });
        // Only IDS[1] and IDS[2] count: the withdrawn row is not counted and, as the next check
        // shows, is deleted.
        assertEquals("2", newBadge(activity, View.VISIBLE));
        assertNull(off(() -> db.fetchOneNotificationsEntitybyNotificationId("withdrawn")));

        off(() -> {
            for (String id : IDS) db.updateNotification(entity(id, true));
            return null;
        });
        // With nothing unread, the count reads "0" and the badge is hidden.
        assertEquals("0", newBadge(activity, View.GONE));
        database.close();
    }

    /**
     * Starts the messaging service with a "from" extra and the given key, waits for the snackbar
     * "Notification: text", then checks that the posted notification with id 0 carries that text
     * and opens the splash activity.
     */
    private static void push(MainMenuActivity activity, String key, String text) {
        Robolectric.buildService(UniversityofkansasFirebaseMessagingService.class,
                new Intent().putExtra("from", "cms").putExtra(key, text)).create().startCommand(0, 1);
        App.waitFor("the popup", () -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null
                && ("Notification: " + text).equals(text(activity.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text)));
        android.app.Notification posted = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals(text, posted.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
        assertEquals(UniversityofkansasSplashActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /**
     * Only visible grid children exist, and child i shows adapter item getFirstVisiblePosition() +
     * i; the result is null when no type-5 cell is visible or there is no grid.
     */
    private static String badge(MainMenuActivity activity) {
        GridView grid = App.menuGrid(activity);
        for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
            TextView dot = grid.getChildAt(i).findViewById(R.id.editText);
            if (((Menu) grid.getAdapter().getItem(grid.getFirstVisiblePosition() + i)).functionality_type == 5 && dot != null) {
                return dot.getText().toString();
            }
        }
        return null;
    }

    private static Fragment visible(MainMenuActivity activity) {
        return FragmentToolbox.getVisibleFragment(activity.getSupportFragmentManager());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Builds a NotificationDot in a bare FrameLayout, waits for it to add its one child, checks
     * that child's visibility and returns the count text.
     */
    private static String newBadge(MainMenuActivity activity, int visibility) {
        FrameLayout cell = new FrameLayout(activity);
        new NotificationDot(activity, "5.14.0", cell);
        App.waitFor("the badge", () -> cell.getChildCount() == 1);
        assertEquals(visibility, cell.getChildAt(0).getVisibility());
        return ((TextView) cell.findViewById(R.id.editText)).getText().toString();
    }

    private static NotificationsEntity entity(String id, boolean read) {
        NotificationsEntity entity = new NotificationsEntity();
        entity.setNotificationId(id);
        entity.setNotificationState(read);
        return entity;
    }

    private static Date secondsAgo(int seconds) {
        // 1000L makes the product a long, so large second counts cannot overflow int.
        return new Date(System.currentTimeMillis() - seconds * 1000L);
    }

    /** Runs off the main thread, as the app's callers of these blocking calls do. */
    private static <T> T off(Supplier<T> work) {
        // A holder is needed because the lambda cannot assign a local; after join the worker's
        // value is visible here.
        AtomicReference<T> result = new AtomicReference<>();
        Thread thread = new Thread(() -> result.set(work.get()));
        thread.start();
        try {
            // An exception inside work ends only the worker thread; the result then stays null and
            // nothing is rethrown here.
            thread.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return result.get();
    }
}
