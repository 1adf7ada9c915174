/*
 * Drives the app under Robolectric against the CMS at localhost. Screens are opened through App,
 * and sign-in is done by sending the form's finish request through the screen's own WebViewClient.
 * Each test then waits on the main looper until the asynchronous work shows its result. Each
 * screen test first sets GlobalData's token, since that token decides whether a sign-in is
 * offered. Helpers compare the shown bitmap with one that BarcodeToolbox draws for the expected
 * id. A ContentProvider supplies a screenshot row so the screen's screenshot detection can be
 * exercised.
 */
package com.peldano.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.peldano.MainMenuActivity;
import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.fragment.barcode.BarcodeFragment;
import com.peldano.fragment.barcode.BarcodeToolbox;
import com.peldano.fragment.barcode.MyRegisterListener;
import com.peldano.fragment.programs.ProgramsDetailsFragment;
import com.peldano.fragment.webpage.WebviewFragment;
import com.peldano.model.School;
import com.peldano.mutable_shell.GlobalData;
import com.peldano.testing.App;
import com.peldano.util.FragmentToolbox;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The barcode screen, signed in through the stand-in CMS's SSO pages; the register button's sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeTest {
    /**
     * Base of every URL the tests expect the app to load. The sign-in URLs carry id=63, the same
     * school id that the logged event reports.
     */
    private static final String CMS = "https://localhost:18443";

    /** Permission first; sign-in gives a token and its barcode; a screenshot is logged; clear hides it. */
    @Test
    public void signInShowsTheBarcodeLogsScreenshotsAndClears() throws Exception {
        // An empty token means not signed in, so the barcode screen has to start a sign-in.
        GlobalData.setUserFusionToken("");
        MainMenuActivity activity = App.start();
        // Without the storage permission, the tap only raises the permission request; the barcode
        // fragment is not shown yet.
        App.tap(activity, 16);
        App.waitFor("the permission request", () -> shadowOf(activity).getLastRequestedPermission() != null);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(visible(activity) instanceof BarcodeFragment);

        // Granting through the shadow application stands for the user accepting, so the next open
        // reaches BarcodeFragment.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Fragment screen = App.open(activity, 16);
        assertTrue(screen instanceof BarcodeFragment);
        WebView web = screen.getView().findViewById(R.id.barcodeWebView);
        // The WebView stays hidden until the screen decides that a sign-in is needed; waiting on
        // its visibility avoids racing that decision.
        App.waitFor("the sign-in page", () -> web.getVisibility() == View.VISIBLE);
        assertEquals(CMS + "/sso/login/login-start.php?id=63", shadowOf(web).getLastLoadedUrl());

        // The test expects 2900012345 as jhawk's barcode id once the token has been exchanged.
        signIn(web, "jhawk", "secret1");
        ImageView image = screen.getView().findViewById(R.id.barcodeImageView);
        App.waitFor("the barcode", () -> showsBarcode(image, "2900012345"));
        // A non-empty token shows that the sign-in result reached GlobalData, which other screens
        // read.
        assertNotEquals("", GlobalData.getUserFusionToken());
        assertEquals(View.GONE, web.getVisibility());

        // Counted before the change notice, so the wait below succeeds only on an event added
        // after it.
        int logged = App.server().stored("events").size();
        // Registers Screenshots under the MediaStore authority "media", so the screen's query of
        // the images table returns the one screenshot row.
        Robolectric.setupContentProvider(Screenshots.class, "media");
        // The screen reacts to this change notice on the external images URI by querying the
        // provider and logging an event.
        activity.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        App.waitFor("the screenshot log", () -> App.server().stored("events").size() > logged);
        // The new event sits at index logged, the first slot past the earlier count. With 2 events
        // stored before, for example, it is at index 2.
        Map<?, ?> event = (Map<?, ?>) App.server().stored("events").get(logged);
        assertEquals("android-screenshot-barcode-detected", event.get("name"));
        assertEquals("63", event.get("schoolid"));

        // Clearing uses INVISIBLE rather than GONE, so the image keeps its space in the layout.
        screen.getView().findViewById(R.id.clearBarcodesButton).performClick();
        assertEquals(View.INVISIBLE, image.getVisibility());

        // A sign-in that finishes after the user left the screen.
        activity.onBackPressed();
        // A sign-in that finishes after the screen was left must not throw; the test passes simply
        // by completing.
        signIn(web, "jhawk", "secret1");
    }

    /** A refused token and a user without a barcode id both leave the blank image and offer the sign-in again. */
    @Test
    public void refusedTokenAndEmptyIdLeaveNoBarcode() throws Exception {
        // The server refuses this token, so the screen has to drop it and show the sign-in.
        GlobalData.setUserFusionToken("expired-token");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Fragment screen = App.open(App.start(), 16);
        WebView web = screen.getView().findViewById(R.id.barcodeWebView);
        ImageView image = screen.getView().findViewById(R.id.barcodeImageView);
        App.waitFor("the sign-in page", () -> web.getVisibility() == View.VISIBLE);
        // Before any id arrives, the image has no black pixel along its middle row.
        assertTrue(isBlank(image));

        // newstudent signs in successfully but has no barcode id, so the image should stay blank.
        signIn(web, "newstudent", "secret3");
        assertNotEquals("expired-token", GlobalData.getUserFusionToken());
        assertEquals(View.GONE, web.getVisibility());
        // Advances the main looper's clock by 15 seconds so tasks posted with a delay run. After
        // that, the screen is expected to offer the sign-in again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        App.waitFor("the sign-in page again", () -> web.getVisibility() == View.VISIBLE);
        assertTrue(isBlank(image));
    }

    /** A program's register button signs in through the dialog, then opens the Fusion page with the token; later taps skip the dialog. */
    @Test
    public void registerSignsInThroughTheDialogThenOpensTheFusionPage() throws Exception {
        // Starts signed out, so the register button has to open the sign-in dialog.
        GlobalData.setUserFusionToken("");
        MainMenuActivity activity = App.start();
        // Item 3 opens the programs list. Its adapter is set only after the data loads, hence the
        // wait.
        ExpandableListView list = App.open(activity, 3).getView().findViewById(R.id.programs_list_view);
        App.waitFor("the programs", () -> list.getExpandableListAdapter() != null);
        list.expandGroup(0);
        // The list counts group rows and child rows in one sequence, so the flat position is found
        // through the packed one. With group 0 expanded, its first child sits at flat position 1.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        App.waitFor("the program's details", () -> visible(activity) instanceof ProgramsDetailsFragment);
        Fragment details = visible(activity);
        details.getView().findViewById(R.id.program_register_button).performClick();
        // The dialog is found by its tag and holds the same barcodeWebView used on the barcode
        // screen.
        App.waitFor("the sign-in dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("TokenFragment") != null);
        WebView web = activity.getSupportFragmentManager().findFragmentByTag("TokenFragment").getView()
                .findViewById(R.id.barcodeWebView);
        assertEquals(CMS + "/sso/login/login-start.php?id=63", shadowOf(web).getLastLoadedUrl());

        signIn(web, "sflower", "secret2");
        // redirectURL is the program's details path percent-encoded (/ as %2F, ? as %3F, = as
        // %3D), and the new token follows as t.
        String register = CMS + "/fusion/Account/FGOLogin?redirectURL=%2FProgram%2FGetProgramDetails%3FcourseId%3D"
                + "f90c6129-8b58-4422-ad58-9dc39b820cf8&t=" + GlobalData.getUserFusionToken();
        App.waitFor("the register page", () -> visible(activity) instanceof WebviewFragment);
        // The dialog must be closed by the time the register page opens.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("TokenFragment"));
        assertEquals(register, visible(activity).getArguments().getString("EXTRA_URL"));

        // With the token still set, going back and tapping again must skip the dialog and produce
        // the same URL.
        activity.getSupportFragmentManager().popBackStackImmediate();
        details.getView().findViewById(R.id.program_register_button).performClick();
        App.waitFor("the register page again", () -> visible(activity) instanceof WebviewFragment);
        assertEquals(register, visible(activity).getArguments().getString("EXTRA_URL"));

        // A link to the Fusion site itself; a sign-in that finishes after the dialog was closed.
        activity.getSupportFragmentManager().popBackStackImmediate();
        School school = RecdApplication.getConfiguration().getSelectedSchool();
        // The bare fusion_url plus "/" becomes redirectURL=%2F, the root of the Fusion site.
        MyRegisterListener.pushRegisterWebview(activity, school, school.fusion_url + "/");
        App.waitFor("the Fusion home page", () -> (CMS + "/fusion/Account/FGOLogin?redirectURL=%2F&t="
                + GlobalData.getUserFusionToken()).equals(visible(activity).getArguments().getString("EXTRA_URL")));
        activity.getSupportFragmentManager().popBackStackImmediate();
        // Clearing the token forces the dialog again, so a late sign-in after closing it can be
        // checked.
        GlobalData.setUserFusionToken("");
        details.getView().findViewById(R.id.program_register_button).performClick();
        App.waitFor("the sign-in dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("TokenFragment") != null);
        View dialog = activity.getSupportFragmentManager().findFragmentByTag("TokenFragment").getView();
        dialog.findViewById(R.id.close_dialog_button).performClick();
        App.waitFor("the dialog to close", () -> activity.getSupportFragmentManager().findFragmentByTag("TokenFragment") == null);
        // The WebView of the already closed dialog is driven anyway; a sign-in finishing after the
        // close must not throw.
        signIn(dialog.findViewById(R.id.barcodeWebView), "sflower", "secret2");
    }

    /** The bitmap has the BitMatrix's size, black where a bit is set and white elsewhere. */
    @Test
    public void bitmapFollowsTheBitMatrix() throws Exception {
        // Encoded 200 wide and 100 high. BarcodeToolbox takes the height before the width, as the
        // asserts below confirm.
        BitMatrix matrix = new MultiFormatWriter().encode("2900067890", BarcodeFormat.CODE_128, 200, 100, null);
        Bitmap bitmap = BarcodeToolbox.EncodeStringAsCode128BarcodeBitmap("2900067890", 100, 200);
        // Compared with the matrix's width rather than the requested 200, while the height must be
        // exactly 100.
        assertEquals(matrix.getWidth(), bitmap.getWidth());
        assertEquals(100, bitmap.getHeight());
        // With a matrix 100 high, this samples rows 0, 33, 66 and 99 and checks every column in
        // each.
        for (int y = 0; y < matrix.getHeight(); y += 33) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                assertEquals(matrix.get(x, y) ? Color.BLACK : Color.WHITE, bitmap.getPixel(x, y));
            }
        }
    }

    /** Plays the browser: the sign-in form's request for the finish page goes through the screen's own client. */
    private static void signIn(WebView web, String user, String password) throws IOException {
        // Calling shouldInterceptRequest on the screen's own client lets it handle the finish URL
        // just as if the page had requested it.
        WebResourceResponse page = shadowOf(web).getWebViewClient().shouldInterceptRequest(web,
                CMS + "/sso/login/login-finish.php?id=63&user=" + user + "&password=" + password);
        // The body must begin with the signed-in text, showing that the server accepted the user
        // and password.
        assertTrue(new String(page.getData().readAllBytes(), StandardCharsets.UTF_8).startsWith("<html><body>Signed in"));
        // Runs what the client posted to the main looper, so the caller's checks see its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment visible(MainMenuActivity activity) {
        // Returns null when no fragment is visible, so instanceof checks on the result are simply
        // false.
        return FragmentToolbox.getVisibleFragment(activity.getSupportFragmentManager());
    }

    private static boolean showsBarcode(ImageView image, String barcode) {
        // The image must hold a BitmapDrawable; any other drawable makes this cast throw
        // ClassCastException.
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // sameAs compares size, configuration and every pixel. The shown bitmap must therefore
        // equal a fresh encoding of the expected id at height 100 and width 200.
        return image.getVisibility() == View.VISIBLE
                && shown.sameAs(BarcodeToolbox.EncodeStringAsCode128BarcodeBitmap(barcode, 100, 200));
    }

    private static boolean isBlank(ImageView image) {
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        for (int x = 0; x < shown.getWidth(); x++) {
            // Only the middle row is scanned, since a Code 128 bar spans the full height and shows
            // there.
            if (shown.getPixel(x, shown.getHeight() / 2) == Color.BLACK) {
                return false;
            }
        }
        return true;
    }

    /** The MediaStore images table with one new screenshot in it. */
    public static class Screenshots extends ContentProvider {
        /**
         * Returning true marks the provider as loaded.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query returns this same single row whatever the uri, projection or selection,
            // so the screen always finds Screenshot_1.png in a Screenshots folder.
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "_display_name", "_data"});
            cursor.addRow(new Object[] {5, "Screenshot_1.png", "/sdcard/Pictures/Screenshots/Screenshot_1.png"});
            return cursor;
        }

        /**
         * The remaining operations change nothing and report no rows, since the screen only
         * queries.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
