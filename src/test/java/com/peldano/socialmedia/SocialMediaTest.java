/*
 * Robolectric test of the social media screen, which is functionality type 8 in the menu. It walks
 * every list row and checks the row's title, its icon and the view intent a tap starts. Expected
 * icons and links are kept in arrays indexed by adapter position, so the order of entries in
 * config.json matters.
 */
package com.peldano.socialmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldano.MainMenuActivity;
import com.peldano.R;
import com.peldano.testing.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The school's social media accounts from config.json, opened from the main menu.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialMediaTest {

    /** Each entry shows its type's icon; a tap opens its site (none of the apps is installed), a youtube channel by its id. */
    @Test
    public void entriesShowTheirIconsAndOpenTheirSites() {
        MainMenuActivity activity = App.start();
        ListView list = App.open(activity, 8).getView().findViewById(R.id.social_media_list);
        // Parallel to sites. 0 marks the last entry, whose type has no icon, so its image view
        // must have no drawable.
        int[] icons = {R.drawable.fb_share_icon, R.drawable.twitter_logo, R.drawable.instagram, R.drawable.snapchat,
                R.drawable.tiktok, R.drawable.youtube, 0};
        String[] sites = {"http://www.facebook.com/100000000000001", "https://twitter.com/campusrec",
                "http://instagram.com/campusrec", "https://snapchat.com/add/campusrec", "https://tiktok.com/@campusrec",
                "http://www.youtube.com/channel/UC0000000000000000000001", "https://example.org/recreation-app"};
        // An extra or missing entry fails here, before the per-row loop runs.
        assertEquals(sites.length, list.getAdapter().getCount());
        for (int i = 0; i < sites.length; i++) {
            // A null convertView builds each row fresh, so rows beyond the visible area are
            // checked too.
            View row = list.getAdapter().getView(i, null, list);
            // The first six entries share one title and the seventh has its own.
            assertEquals(i < 6 ? "Campus Recreation" : "Recreation App",
                    ((TextView) row.findViewById(R.id.social_media_title)).getText().toString());
            ImageView icon = row.findViewById(R.id.social_media_type_image);
            if (icons[i] == 0) {
                assertNull(icon.getDrawable());
            } else {
                assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            }
            list.performItemClick(row, i, 0);
            // getNextStartedActivity removes the intent it returns, so each pass reads only its
            // own tap's intent.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(sites[i], intent.getDataString());
        }
    }
}
