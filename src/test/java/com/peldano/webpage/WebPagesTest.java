package com.peldano.webpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.peldano.MainMenuActivity;
import com.peldano.R;
import com.peldano.fragment.brochure.BrochureFragment;
import com.peldano.fragment.rfid.RFIDFragment;
import com.peldano.fragment.webpage.WebviewFragment;
import com.peldano.testing.App;
import com.peldano.util.FragmentToolbox;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

/**
 * The web page, brochure, multi-options and RFID screens opened from the main menu.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    /**
     * The CMS stub's default port; the stub fills {{cms}} in its data with this base, so expected
     * links are built from it.
     */
    private static final String CMS = "https://localhost:18443";

    /** "Hours" loads its link; back and forward move through the page's history, browser and share send it on;
     *  each button's label fits on one line; system Back steps back through the history, then leaves the page. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void webPageLoadsTheLinkAndItsButtonsAct() {
        MainMenuActivity activity = App.start();
        Fragment page = App.open(activity, 7);
        assertTrue(page instanceof WebviewFragment);
        assertEquals("Hours", ((TextView) page.getView().findViewById(R.id.toolbar_title)).getText().toString());
        WebView web = page.getView().findViewById(R.id.online_reg);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(CMS + "/pages/hours.html", shadow.getLastLoadedUrl());
        // A certificate error cancels the load.
        boolean[] cancelled = new boolean[1];
        // The error argument is null, so the test passes only if the client cancels without
        // reading it.
        shadow.getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);

        // The page's own link to another page, as the web engine records it.
        shadow.pushEntryToHistory(CMS + "/pages/hours.html");
        shadow.pushEntryToHistory(CMS + "/pages/pool.html");
        shadow.getWebViewClient().onPageFinished(web, CMS + "/pages/pool.html");
        assertTrue(page.getView().findViewById(R.id.backButton).isEnabled());
        assertFalse(page.getView().findViewById(R.id.forwardButton).isEnabled());
        assertEquals(View.GONE, page.getView().findViewById(R.id.custom_progress).getVisibility());
        page.getView().findViewById(R.id.backButton).performClick();
        assertEquals(CMS + "/pages/hours.html", web.getUrl());
        page.getView().findViewById(R.id.forwardButton).performClick();
        assertEquals(CMS + "/pages/pool.html", web.getUrl());

        page.getView().findViewById(R.id.browserButton).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(CMS + "/pages/pool.html", view.getDataString());

        page.getView().findViewById(R.id.sharebuttonWeb).performClick();
        // The share goes out wrapped in a chooser, so the send intent is its EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Share sends the item's own link, not the page now shown, unlike the browser button.
        assertEquals(CMS + "/pages/hours.html", share.getStringExtra(Intent.EXTRA_TEXT));
        for (int button : new int[] {R.id.backButton, R.id.forwardButton, R.id.browserButton, R.id.sharebuttonWeb}) {
            // Line counts come from real text measurement only under native graphics, hence this
            // test's annotation.
            assertEquals(1, ((TextView) page.getView().findViewById(button)).getLineCount());
        }

        // The first Back only steps the history from pool to hours; the page stays on top.
        activity.onBackPressed();
        assertEquals(CMS + "/pages/hours.html", web.getUrl());
        assertTrue(FragmentToolbox.getVisibleFragment(activity.getSupportFragmentManager()) instanceof WebviewFragment);
        // With no history left, Back leaves the page; the menu is polled for rather than expected
        // at once.
        activity.onBackPressed();
        App.waitFor("the menu", () -> App.menuGrid(activity) != null && App.menuGrid(activity).isShown());
    }

    /** An item without a link loads the CMS brochure; the address it is sent on to opens in the document viewer. */
    @Test
    public void brochureOpensTheCmsFile() throws Exception {
        Fragment brochure = App.open(App.start(), 12);
        assertTrue(brochure instanceof BrochureFragment);
        WebView web = brochure.getView().findViewById(R.id.brochure);
        String link = shadowOf(web).getLastLoadedUrl();
        assertEquals(CMS + "/schools/download.php?schoolid=63&version=5.14.0&device=Android&file=Brochure", link);

        HttpURLConnection download = (HttpURLConnection) new URL(link).openConnection();
        // Not following the stub's 302 leaves its Location, the PDF address the web view will be
        // sent on to, readable.
        download.setInstanceFollowRedirects(false);
        String file = download.getHeaderField("Location");
        assertEquals("application/pdf", new URL(file).openConnection().getContentType());
        // The web engine asks the page's client about the redirect.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, file));
        assertEquals("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(file), shadowOf(web).getLastLoadedUrl());
    }

    /** A link to a PDF opens in the document viewer, from a web page item and from a brochure item with a link. */
    @Test
    public void pdfLinksOpenInTheDocumentViewer() {
        MainMenuActivity activity = App.start();
        String pdf = CMS + "/pages/brochure-63.pdf";
        // The two screens build the viewer address differently: the web page screen with http and
        // the link as is, the brochure with https and the link encoded.
        assertEquals("http://docs.google.com/gview?embedded=true&url=" + pdf,
                loaded(activity, new WebviewFragment(), pdf, R.id.online_reg));
        assertEquals("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(pdf),
                loaded(activity, new BrochureFragment(), pdf, R.id.brochure));
    }

    /** "Swim and Skate" lists its sub-menu; its web item opens the web page screen on its link. */
    @Test
    public void multiOptionsOpenTheirWebItem() {
        MainMenuActivity activity = App.start();
        ListView options = options(App.open(activity, 13), "Swim and Skate", "Pool Schedule", "Ice Rink");
        // Row 0 is "Pool Schedule", whose link is pool.html.
        options.performItemClick(options.getChildAt(0), 0, 0);
        App.waitFor("the web page", () -> FragmentToolbox.getVisibleFragment(activity.getSupportFragmentManager())
                instanceof WebviewFragment);
        Fragment page = FragmentToolbox.getVisibleFragment(activity.getSupportFragmentManager());
        assertEquals(CMS + "/pages/pool.html",
                shadowOf((WebView) page.getView().findViewById(R.id.online_reg)).getLastLoadedUrl());
    }

    /** The RFID item opens its own screen with its title and sub-menu, without the swim and skate text. */
    @Test
    public void rfidShowsItsSubMenu() {
        MainMenuActivity activity = App.start();
        Fragment rfid = App.open(activity, 17);
        assertTrue(rfid instanceof RFIDFragment);
        options(rfid, "RFID", "Register Card", "Card Office");
        assertFalse(rfid.getView().findViewById(R.id.description_text_view).isShown());
    }

    private static ListView options(Fragment fragment, String title, String... items) {
        assertEquals(title, ((TextView) fragment.getView().findViewById(R.id.toolbar_title)).getText().toString());
        ListView list = fragment.getView().findViewById(R.id.options_list_view);
        // Waits until exactly the expected number of rows is laid out; a missing or extra row
        // never satisfies it.
        App.waitFor("the options", () -> list.getChildCount() == items.length);
        for (int i = 0; i < items.length; i++) {
            assertEquals(items[i], ((TextView) list.getChildAt(i).findViewById(R.id.txt_menu_option_name)).getText().toString());
        }
        return list;
    }

    /** Shows the screen as MenuFragment does for an item with this link; the URL its web view loads. */
    private static String loaded(MainMenuActivity activity, Fragment screen, String link, int webView) {
        Bundle arguments = new Bundle();
        arguments.putString("EXTRA_TITLE", "Brochure");
        // These keys must match what the screens read from their arguments.
        arguments.putString("EXTRA_URL", link);
        screen.setArguments(arguments);
        // commitNow, so the view exists when it is read on the next line.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, screen).commitNow();
        return shadowOf((WebView) screen.getView().findViewById(webView)).getLastLoadedUrl();
    }
}
