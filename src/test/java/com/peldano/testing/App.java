package com.peldano.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dordetro.universityofkansas.UniversityofkansasSplashActivity;
import com.peldano.MainMenuActivity;
import com.peldano.RecdApplication;
import com.peldano.R;
import com.peldano.model.Menu;
import com.peldano.mutable_shell.GlobalData;
import com.peldano.util.FragmentToolbox;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import cms.CmsServer;

/**
 * Runs the app as a user does: the stand-in CMS server on the configured address, the launcher
 * activity, the main menu it opens, and taps on menu items.
 */
public final class App {
    /**
     * Fixed, so the server listens where the app's configuration points.
     */
    public static final int PORT = 18443;
    /**
     * System properties are shared by every Robolectric sandbox in the JVM, while statics here are
     * per sandbox. A Runnable crosses sandboxes because its class comes from the boot loader.
     */
    private static final String STOP_KEY = "cms.server.stop";
    private static CmsServer server;
    private static boolean stopped;
    private static Runnable stopper;

    private App() {
    }

    /** The stand-in CMS server of this sandbox, started again when another sandbox (another graphics mode) has started
     *  its own since; one left by another sandbox is stopped first. */
    public static synchronized CmsServer server() {
        // Starts again when never started, after stopServer, or when the property holds another
        // sandbox's stopper (compared by identity).
        if (server == null || stopped || System.getProperties().get(STOP_KEY) != stopper) {
            stopped = false;
            Object previous = System.getProperties().get(STOP_KEY);
            // Stops the other sandbox's server first, so the port is free.
            if (previous != null) {
                ((Runnable) previous).run();
            }
            try {
                server = CmsServer.start(PORT, Paths.get("stubs/cms/data"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            stopper = server::stop;
            System.getProperties().put(STOP_KEY, stopper);
        }
        return server;
    }

    /** Stops the stand-in server, as when the CMS is down: start() leaves it down, the next server() call starts it again. */
    public static synchronized void stopServer() {
        server().stop();
        // start() checks this flag and leaves the server down; the next server() call clears it.
        stopped = true;
    }

    /** Idles the main looper (advancing its clock) until the condition holds, or fails after 30 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The 30000 ms deadline is wall-clock time; the looper's clock advances separately, by 10
        // ms each pass.
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("Timed out waiting for " + what);
            }
            try {
                // Real sleep gives background threads, such as network calls, time to finish.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** As when the app's process ends (each test is a new install): the next start reads config.json and sets up the core data again. */
    public static void newProcess() {
        // The field names must match those classes. Clearing the flag and the cached config makes
        // the next launch parse config.json again.
        ReflectionHelpers.setStaticField(GlobalData.class, "coreDataSupplierInitialized", false);
        ReflectionHelpers.setField(RecdApplication.getConfiguration(), "schoolAppConfigData", null);
    }

    /** Starts the launcher in a new process with these extras (may be null) and returns the main menu activity it opens, shown. */
    public static MainMenuActivity start(Intent extras) {
        newProcess();
        // Respects stopServer, so a launch can be tested offline.
        if (!stopped) {
            server();
        }
        Intent launch = new Intent(Intent.ACTION_MAIN);
        if (extras != null) {
            launch.putExtras(extras);
        }
        ActivityController<UniversityofkansasSplashActivity> splash =
                Robolectric.buildActivity(UniversityofkansasSplashActivity.class, launch).setup();
        final Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it found.
        waitFor("the splash to open the main menu", () -> (next[0] = shadowOf(splash.get()).getNextStartedActivity()) != null);
        MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class, next[0]).setup().get();
        waitFor("the first screen", () -> FragmentToolbox.getVisibleFragment(activity.getSupportFragmentManager()) != null);
        return activity;
    }

    /** Starts the app normally and waits until the menu grid shows its cells. */
    public static MainMenuActivity start() {
        MainMenuActivity activity = start(null);
        waitFor("the menu cells", () -> menuGrid(activity).getChildCount() > 0);
        return activity;
    }

    public static GridView menuGrid(MainMenuActivity activity) {
        return activity.findViewById(R.id.menuList);
    }

    /** Taps the menu cell of the given functionality type. */
    public static void tap(MainMenuActivity activity, int functionalityType) {
        GridView grid = menuGrid(activity);
        for (int position = 0; position < grid.getAdapter().getCount(); position++) {
            if (((Menu) grid.getAdapter().getItem(position)).functionality_type == functionalityType) {
                final int target = position;
                // Cells past the last visible one have no child view, so the grid scrolls there
                // first.
                if (target > grid.getLastVisiblePosition()) {
                    grid.setSelection(target);
                    waitFor("the menu cell", () -> target <= grid.getLastVisiblePosition());
                }
                // Child views are indexed from the first visible position.
                View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
                grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("No menu item of type " + functionalityType);
    }

    /** Taps the menu cell of the given functionality type and returns the fragment it opens, once shown. */
    public static Fragment open(MainMenuActivity activity, int functionalityType) {
        // Remembered so the wait needs a different fragment, not the menu still showing.
        Fragment menu = FragmentToolbox.getVisibleFragment(activity.getSupportFragmentManager());
        tap(activity, functionalityType);
        waitFor("the screen of type " + functionalityType, () -> {
            Fragment shown = FragmentToolbox.getVisibleFragment(activity.getSupportFragmentManager());
            return shown != null && shown != menu && shown.getView() != null;
        });
        return FragmentToolbox.getVisibleFragment(activity.getSupportFragmentManager());
    }

    /** Pulls the screen down to refresh, as the user does, and returns its refresh layout. */
    public static SwipeRefreshLayout pullToRefresh(Fragment screen) {
        SwipeRefreshLayout swipe = screen.getView().findViewById(R.id.swipe_container);
        // setRefreshing does not call the listener; the private mListener of SwipeRefreshLayout is
        // invoked as a pull would.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        return swipe;
    }
}
