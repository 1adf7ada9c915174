/*
 * Drives the feedback form opened from the main menu by filling name, email and comments and
 * tapping submit. It then checks the toast, the entries the server recorded under "feedback", and
 * which fragment is visible afterwards. One test posts valid forms, one of them sent just before
 * Back is pressed. The other test checks field errors raised before sending and a blank-name post
 * that the server refuses. Each test counts the stored entries first, so entries left by earlier
 * tests do not change its expectations.
 */
package com.peldano.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.peldano.MainMenuActivity;
import com.peldano.R;
import com.peldano.fragment.MenuFragment;
import com.peldano.testing.App;
import com.peldano.util.FragmentToolbox;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The feedback form, opened from the main menu and posted to the stand-in CMS.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /** A valid form is stored by the CMS; its "Success." answer shows the thank-you toast and goes back to the menu. */
    @Test
    public void validFeedbackIsStoredAndThanked() {
        MainMenuActivity activity = App.start();
        // The server keeps entries across tests, so the new entry is expected at index before and
        // the count at before + 1.
        int before = App.server().stored("feedback").size();
        View form = App.open(activity, 10).getView();
        submit(form, "Pat Jones", "pat@example.edu", "More evening yoga, please.");
        App.waitFor("the answer", () -> ShadowToast.shownToastCount() > 0);
        assertEquals(activity.getString(R.string.str_comments_submitted_successful), ShadowToast.getTextOfLatestToast());
        List<Object> stored = App.server().stored("feedback");
        assertEquals(before + 1, stored.size());
        // subject is stored empty because submit fills no subject field, and schoolid 63 is added
        // to the three typed values.
        assertEquals("{schoolid=63, name=Pat Jones, email=pat@example.edu, subject=, comments=More evening yoga, please.}",
                stored.get(before).toString());
        App.waitFor("the menu", () -> FragmentToolbox.getVisibleFragment(activity.getSupportFragmentManager())
                instanceof MenuFragment);

        // Leaving before the CMS answers.
        submit(App.open(activity, 10).getView(), "Pat Jones", "pat@example.edu", "Sent while leaving.");
        // Back comes straight after the tap. The test waits until the server has stored this
        // second entry, then one more second so the late answer is handled while the test still
        // runs. It passes as long as nothing throws.
        activity.onBackPressed();
        App.waitFor("the second feedback", () -> App.server().stored("feedback").size() == before + 2);
        long until = System.currentTimeMillis() + 1000;
        App.waitFor("the answer", () -> System.currentTimeMillis() > until);
    }

    /** Empty name, bad email and empty comments are refused on their field and not sent; a form the CMS refuses
     *  shows the failure toast and stays. */
    @Test
    public void invalidFeedbackIsRefused() {
        MainMenuActivity activity = App.start();
        int before = App.server().stored("feedback").size();
        Fragment screen = App.open(activity, 10);
        View form = screen.getView();
        EditText name = form.findViewById(R.id.feedback_name);
        EditText email = form.findViewById(R.id.feedback_email);
        EditText comments = form.findViewById(R.id.feedback_comments);
        // Each invalid field raises its own error and sends nothing. String.valueOf turns a
        // missing error into "null", so the assert fails with readable text.
        submit(form, "", "pat@example.edu", "Hi");
        assertEquals("Please enter valid name", String.valueOf(name.getError()));
        submit(form, "Pat", "pat@example", "Hi");
        assertEquals("Please enter valid email", String.valueOf(email.getError()));
        submit(form, "Pat", "pat@example.edu", "");
        assertEquals("Please enter some  comments", String.valueOf(comments.getError()));

        // Blank to the CMS, which answers 400.
        submit(form, "   ", "pat@example.edu", "Hi");
        App.waitFor("the answer", () -> ShadowToast.shownToastCount() > 0);
        assertEquals(activity.getString(R.string.str_unable_to_process_comments), ShadowToast.getTextOfLatestToast());
        assertEquals(before, App.server().stored("feedback").size());
        assertSame(screen, FragmentToolbox.getVisibleFragment(activity.getSupportFragmentManager()));
    }

    /**
     * Sets all three fields before the click, which goes to the submit container view rather than
     * a button.
     */
    private static void submit(View form, String name, String email, String comments) {
        ((EditText) form.findViewById(R.id.feedback_name)).setText(name);
        ((EditText) form.findViewById(R.id.feedback_email)).setText(email);
        ((EditText) form.findViewById(R.id.feedback_comments)).setText(comments);
        form.findViewById(R.id.submit_feedback_container).performClick();
    }
}
