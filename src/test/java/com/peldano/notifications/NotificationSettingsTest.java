/*
 * Exercises the notification settings screen opened from the drawer: its four category switches,
 * the Enable all switch, saves posted to the server under "settings", and refusals and failures
 * shown as alert dialogs. It also checks that the rows follow the system notification setting when
 * the process goes to the background and comes back. Helpers open the screen and wait for four
 * rows, render the rows as "name=checked " text, read the accept flags of a stored post, count the
 * drawer's listeners by reflection, and fire process lifecycle events. Steps within a test build
 * on the choices the previous step stored.
 */
package com.peldano.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.peldano.MainMenuActivity;
import com.peldano.R;
import com.peldano.fragment.MenuFragment;
import com.peldano.fragment.drawerfragments.PushNotificationSettings;
import com.peldano.testing.App;
import com.peldano.util.FragmentToolbox;
import com.peldano.util.PushNotificationsToolbox;

import java.util.List;
import java.util.Map;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The drawer's notification settings, for the install the start registered. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {
    /**
     * Same format as rows(): each row is "name=checked" followed by a space, including the last.
     * The locked-off form is made by replacing true with false.
     */
    private static final String ALL_ON = "Facility Closures=true Events and Programs=true Intramural Sports=true Emergency Alerts=true ";

    /** The start registers the token with app name and version; its categories show as switches, a change is stored and kept;
     *  a screen left before its categories arrive ignores them; each visit's drawer toggle leaves with it; notifications turned
     *  off in the system lock the rows off and send nothing, a screen left is no longer told of the app's return. */
    @Test
    public void settingsChangeReachesServerAndShowsOnNextVisit() {
        MainMenuActivity activity = App.start();
        String token = PushNotificationsToolbox.getToken();
        // Matches the map's toString. The comma after the token makes sure the whole token
        // matched, not just a prefix of a longer one.
        App.waitFor("the registration", () -> App.server().stored("registrations").stream().anyMatch(r -> r.toString()
                .contains("appname=Campus Rec, appversion=5.14.0, appplatform=Android, devicetoken=" + token + ",")));
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.notification_icon, 0);
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.onBackPressed();
        ListView list = open(activity);
        // Counted after the first full open and compared after the second visit. An equal count
        // shows that each visit's drawer toggle listener is removed when the screen is left.
        int toggles = drawerListeners(activity);
        // The stored state starts with Intramural Sports off, so Enable all starts unchecked while
        // the general switch is on.
        assertEquals("Facility Closures=true Events and Programs=true Intramural Sports=false Emergency Alerts=true ", rows(list));
        Switch enableAll = activity.findViewById(R.id.enable_All_switch);
        assertFalse(enableAll.isChecked());
        assertTrue(((Switch) activity.findViewById(R.id.general_switch)).isChecked());

        int sent = App.server().stored("settings").size();
        // Row 2 is Intramural Sports. Turning it on posts all four as true, and Enable all then
        // turns on by itself.
        list.getChildAt(2).findViewById(R.id.item_switch).performClick();
        App.waitFor("the change stored", () -> App.server().stored("settings").size() == sent + 1);
        assertEquals("true true true true ", choices(sent));
        App.waitFor("Enable all on", enableAll::isChecked);

        activity.findViewById(R.id.backToMainBtn).performClick();
        App.waitFor("the menu", () -> FragmentToolbox.getVisibleFragment(activity.getSupportFragmentManager()) instanceof MenuFragment);
        ListView again = open(activity);
        assertEquals(ALL_ON, rows(again));
        assertEquals(toggles, drawerListeners(activity));

        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        // With notifications disabled in the system, the background-and-back cycle makes the
        // visible screen lock every row off. Enabling them again brings back the stored all-on
        // rows.
        shadowOf(manager).setNotificationsEnabled(false);
        backgroundAndBack();
        App.waitFor("the rows locked off", () -> rows(again).equals(ALL_ON.replace("true", "false")));
        shadowOf(manager).setNotificationsEnabled(true);
        backgroundAndBack();
        App.waitFor("the rows back", () -> rows(again).equals(ALL_ON));
        int before = App.server().stored("settings").size();
        // Row 2 was on, so this tap turns Intramural Sports off. That is one of the choices the
        // server accepts, so one post is stored and no dialog appears.
        again.getChildAt(2).findViewById(R.id.item_switch).performClick();
        App.waitFor("the row stored", () -> App.server().stored("settings").size() == before + 1);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Enable all sends every category; a choice the CMS refuses (off where opting out is not allowed) shows its message;
     *  a screen left while saving ignores the answer; a save that fails leaves the rows as stored. */
    @Test
    public void enableAllSendsEveryCategoryAndARefusalShowsTheServersMessage() {
        MainMenuActivity activity = App.start();
        open(activity);
        Switch enableAll = activity.findViewById(R.id.enable_All_switch);
        int sent = App.server().stored("settings").size();
        enableAll.performClick();
        App.waitFor("all on stored", () -> App.server().stored("settings").size() == sent + 1);
        assertEquals("true true true true ", choices(sent));

        // The second click turns everything off, which includes Emergency Alerts. The server
        // refuses, its message shows in a dialog, and no new entry is stored.
        enableAll.performClick();
        App.waitFor("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Notifications of Emergency Alerts cannot be turned off.",
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(sent + 1, App.server().stored("settings").size());

        // The third click saves while Back leaves the screen, so the answer reaches a screen that
        // is gone.
        enableAll.performClick();
        activity.onBackPressed();
        ListView again = open(activity);
        Switch enableAgain = activity.findViewById(R.id.enable_All_switch);
        // The save fails with the server stopped. App.server() is then called again, as the other
        // tests do after stopServer, and the rows must fall back to the stored all-on choices.
        App.stopServer();
        enableAgain.performClick();
        App.waitFor("the failure", () -> "Save notification call failed.".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        App.server();
        App.waitFor("the stored choices", () -> rows(again).equals(ALL_ON) && enableAgain.isChecked());
    }

    private static ListView open(MainMenuActivity activity) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.notification_icon, 0);
        App.waitFor("the settings", () -> FragmentToolbox.getVisibleFragment(activity.getSupportFragmentManager()) instanceof PushNotificationSettings);
        ListView list = activity.findViewById(R.id.push_list);
        // A child count of exactly 4 means every category row has been laid out, so
        // getChildAt(0..3) is safe.
        App.waitFor("the categories", () -> list.getAdapter() != null && list.getChildCount() == 4);
        return list;
    }

    /** The app goes to the background and comes back, as the process lifecycle tells its observers. */
    private static void backgroundAndBack() {
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // ON_STOP then ON_START, sent straight to the process registry, stands for leaving the app
        // and coming back.
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    private static int drawerListeners(MainMenuActivity activity) {
        // Reads DrawerLayout's private mListeners field by reflection, so this depends on that
        // field's name.
        return ((List<?>) ReflectionHelpers.getField(activity.findViewById(R.id.drawer_layout), "mListeners")).size();
    }

    private static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.append(((TextView) list.getChildAt(i).findViewById(R.id.setting_name)).getText()).append('=')
                    .append(((Switch) list.getChildAt(i).findViewById(R.id.item_switch)).isChecked()).append(' ');
        }
        return rows.toString();
    }

    /** The accept flags of a stored settings post, in category order. */
    private static String choices(int index) {
        StringBuilder choices = new StringBuilder();
        // Reads the "settings" list of the post stored at index and joins each entry's
        // accept_notifications flag, for example "true true true true ".
        for (Object choice : (List<?>) ((Map<?, ?>) App.server().stored("settings").get(index)).get("settings")) {
            choices.append(((Map<?, ?>) choice).get("accept_notifications")).append(' ');
        }
        return choices.toString();
    }
}
