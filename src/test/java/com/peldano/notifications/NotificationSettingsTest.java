package com.peldano.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 4, the drawer's notification settings, for the install the start registered. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {

    /** The start registers the token with app name and version; its categories show as switches, a change is stored and kept. */
    @Test
    public void settingsChangeReachesServerAndShowsOnNextVisit() {
        MainMenuActivity activity = App.start();
        String token = PushNotificationsToolbox.getToken();
        App.waitFor("the registration", () -> App.server().stored("registrations").stream().anyMatch(r -> r.toString()
                .contains("appname=Campus Rec, appversion=5.14.0, appplatform=Android, devicetoken=" + token + ",")));
        ListView list = open(activity);
        assertEquals("Facility Closures=true Events and Programs=true Intramural Sports=false Emergency Alerts=true ", rows(list));
        Switch enableAll = activity.findViewById(R.id.enable_All_switch);
        assertFalse(enableAll.isChecked());
        assertTrue(((Switch) activity.findViewById(R.id.general_switch)).isChecked());

        int sent = App.server().stored("settings").size();
        list.getChildAt(2).findViewById(R.id.item_switch).performClick();
        App.waitFor("the change stored", () -> App.server().stored("settings").size() == sent + 1);
        assertEquals("true true true true ", choices(sent));
        App.waitFor("Enable all on", enableAll::isChecked);

        activity.findViewById(R.id.backToMainBtn).performClick();
        App.waitFor("the menu", () -> FragmentToolbox.getVisibleFragment(activity.getSupportFragmentManager()) instanceof MenuFragment);
        assertEquals("Facility Closures=true Events and Programs=true Intramural Sports=true Emergency Alerts=true ", rows(open(activity)));
    }

    /** Enable all sends every category; a choice the CMS refuses (off where opting out is not allowed) shows its message. */
    @Test
    public void enableAllSendsEveryCategoryAndARefusalShowsTheServersMessage() {
        MainMenuActivity activity = App.start();
        open(activity);
        Switch enableAll = activity.findViewById(R.id.enable_All_switch);
        int sent = App.server().stored("settings").size();
        enableAll.performClick();
        App.waitFor("all on stored", () -> App.server().stored("settings").size() == sent + 1);
        assertEquals("true true true true ", choices(sent));

        enableAll.performClick();
        App.waitFor("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Notifications of Emergency Alerts cannot be turned off.",
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(sent + 1, App.server().stored("settings").size());
    }

    private static ListView open(MainMenuActivity activity) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.notification_icon, 0);
        App.waitFor("the settings", () -> FragmentToolbox.getVisibleFragment(activity.getSupportFragmentManager()) instanceof PushNotificationSettings);
        ListView list = activity.findViewById(R.id.push_list);
        App.waitFor("the categories", () -> list.getAdapter() != null && list.getChildCount() == 4);
        return list;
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
        for (Object choice : (List<?>) ((Map<?, ?>) App.server().stored("settings").get(index)).get("settings")) {
            choices.append(((Map<?, ?>) choice).get("accept_notifications")).append(' ');
        }
        return choices.toString();
    }
}
