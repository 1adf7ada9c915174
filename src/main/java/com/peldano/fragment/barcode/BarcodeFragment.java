/*
 * Shows the user's barcode, fetched from the selected school's CMS with a stored token. When that
 * fetch fails, it switches to an embedded login page. onViewCreated wires the views and web
 * client, draws a white placeholder and starts the first fetch. That fetch runs on a background
 * thread and posts back to the UI thread, either to draw a Code 128 image or to show the login
 * browser. When the browser requests the login-finish page, a token callback fetches the barcode
 * again and hides the browser. A handler refetches every 15 seconds while the barcode is shown,
 * and a screenshot triggers a refetch, a CMS log event and a toast. The web view's visibility is
 * the shared state that tells which of the two modes is active.
 */
package com.peldano.fragment.barcode;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.landelia.shotwatch.ScreenshotData;
import com.landelia.shotwatch.ShotWatch;
import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.base.BaseFragment;
import com.peldano.mutable_shell.GlobalData;
import com.peldano.mutable_shell.RuntimePermissionsToolbox;
import com.peldano.retro.CmsRestClient;
import com.peldano.util.Guard;
import com.peldano.util.UiToolbox;
import com.peldano.util.functional.Result;

public class BarcodeFragment extends BaseFragment {
    public static final String TAG = "BarcodeFragment";
    /**
     * 15 * 1000 = 15000 ms, the delay between runs of the repeating refresh posted in
     * onCreateView.
     */
    private final int millisecondsBetweenUpdatingBarcodeScreen = 15 * 1000;

    /**
     * Read when the fragment is created, like fusionURL below, so the login endpoint has the id of
     * the school selected at that moment.
     */
    private final int currentSchoolId = RecdApplication.currentSchoolId();
    /**
     * Built at construction from currentSchoolId, which is declared above and so is set first: an
     * id of 42 gives "/sso/login/login-start.php?id=42". showEmbeddedWebBrowser appends this to
     * fusionURL.
     */
    private final String FusionLoginServerApiEndpoint = "/sso/login/login-start.php?id=" + currentSchoolId;

    /**
     * Pixel size of the startup placeholder, and the size requested when the barcode is encoded;
     * the encoder may return a wider image.
     */
    private static final int BARCODE_WIDTH = 200;
    private static final int BARCODE_HEIGHT = 100;

    private ShotWatch mShotWatch;
    private String pageTitle = "";
    private ImageView barcodeImageView = null;
    /**
     * Set by the clear button and by the post-login fetch; the value "barcodeCleared" makes
     * SetUIBarcodeValue hide the image instead of encoding it.
     */
    private String barcodeForUser = "";
    // CMS URL of the selected school.
    private final String fusionURL = RecdApplication.getConfiguration().getSelectedSchool().cms_url;
    private WebView barcodeWebview = null;
    private ProgressBar barcodeProgressBar = null;
    private TokenResponseHeadersToolbox.TokenResponseHeadersCallback mTokenCallback;

    /**
     * Created in onCreateView and bound to the thread running it; it carries the self-reposting
     * refresh runnable.
     */
    private Handler barcodeUpdateHandler = null;

    private Button backBtn = null, fwdBtn = null;


    /**
     * Empty public no-argument constructor, which Android needs to recreate the fragment.
     */
    public BarcodeFragment() {
        // default constructor
    }

    /**
     * Must run on the UI thread because it touches the web view and buttons. Hiding the browser
     * first makes isBarcodeShown true while the fetch runs. The network work is then handed to
     * AsyncTask's shared background executor.
     */
    private void updateBarcodeUiUsingCmsDataFromUiThread() {
        Guard.AssertIsTrue(UiToolbox.isUiThread());

        hideEmbeddedWebBrowser();

        // Background task to get barcode from CMS server.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                updateBarcodeUiUsingCmsData();

            }


        });
    }

    /**
     * Runs off the UI thread because GetAppBarcodeFromCMS makes network calls. A non-empty stored
     * token is tried first; on success the barcode is drawn on the UI thread and the method
     * returns. An empty token, or any failed Result, falls through to showing the login browser so
     * the user can get a new token.
     */
    private void updateBarcodeUiUsingCmsData() {
        Guard.AssertIsTrue(!UiToolbox.isUiThread());

        @Nullable String fusionToken = GlobalData.getUserFusionToken();

        // An empty token means no login has happened yet, so no request is made.
        if (!fusionToken.isEmpty()) {
            // We have a stored token, so try it out.
            // Fetch the barcode from the CMS server.
            Result<String> getBarcodeResult = BarcodeToolbox.GetAppBarcodeFromCMS(
                    new ProgressAmount() {
                        @Override
                        public void SetProgressAmount(Double p_amount) {
                            // The UI doesn't show a progress bar to the user.
                        }
                    },
                    getContext(),
                    fusionURL,
                    fusionToken);

            if (getBarcodeResult.isSuccess()) {
                final String barcode = getBarcodeResult.getResult();
                Log.d(TAG, "updateBarcodeUiUsingCmsData: barcode = " + barcode);
                // Checked before getActivity(), which returns null once the fragment is detached,
                // since the request may outlast the fragment.
                if (!isAdded()) return;

                // SetUIBarcodeValue asserts the UI thread, so drawing is posted to the activity
                // here instead of done on the worker thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SetUIBarcodeValue(barcode);
                        hideEmbeddedWebBrowser();
                    }
                });

                // We got the barcode, so we're done.
                return;
            }
        }

        // The barcode retrieval wasn't successful.
        // Show the embedded web browser so the user can try logging in.
        if (!isAdded()) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showEmbeddedWebBrowser();
            }
        });
    }

    /**
     * Making the web view visible also makes isBarcodeShown false, which pauses both the timed
     * refresh and the screenshot refresh while the user logs in. The page loaded is the school's
     * login-start URL built from fusionURL and the endpoint field.
     */
    private void showEmbeddedWebBrowser() {
        barcodeWebview.setVisibility(View.VISIBLE);
        // Load this barcode login url.
        String fullLoginPageUrl = fusionURL + FusionLoginServerApiEndpoint;
        barcodeWebview.loadUrl(fullLoginPageUrl);

        backBtn.setVisibility(View.VISIBLE);
        backBtn.setEnabled(true);
        fwdBtn.setVisibility(View.VISIBLE);
        fwdBtn.setEnabled(true);
    }

    /**
     * The barcode counts as shown exactly when the web view is GONE. The hide and show methods
     * below are the only places in this class that change that visibility.
     */
    private boolean isBarcodeShown() {
        return barcodeWebview.getVisibility() == View.GONE;
    }

    /**
     * Loading about:blank drops the login page and its session view, and the navigation buttons
     * are both hidden and disabled so they cannot act on a blank browser.
     */
    private void hideEmbeddedWebBrowser() {
        barcodeWebview.setVisibility(View.GONE);
        // Load a blank page to clear the embedded browser.
        String blankPageUrl = "about:blank";
        barcodeWebview.loadUrl(blankPageUrl);

        // Hide the go back and forward controls.
        backBtn.setVisibility(View.GONE);
        backBtn.setEnabled(false);
        fwdBtn.setVisibility(View.GONE);
        fwdBtn.setEnabled(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView;
        Log.i(TAG, "onCreateView: 0.1");
        Log.i(TAG, "onCreateView: 0.2");
        rootView = inflater.inflate(R.layout.layout_frag_barcode, container, false);

        // Create a clear barcode button.
        final Button clearBarcodeButton = rootView.findViewById(R.id.clearBarcodesButton);
        clearBarcodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The marker value is not a real barcode; SetUIBarcodeValue checks for it and
                // hides the image.
                barcodeForUser = "barcodeCleared";
                SetUIBarcodeValue(barcodeForUser);
            }
        });

        // Require permission to read the external storage
        // (used for detecting screen shots).
        final String permissionToRequest = Manifest.permission.READ_EXTERNAL_STORAGE;
        final boolean isPermissionGranted = RuntimePermissionsToolbox
                .isPermissionGranted(getActivity(), permissionToRequest);
        // The permission is only asserted, not requested, so it must already be granted before
        // this view is created.
        Guard.AssertIsTrue(isPermissionGranted, "READ_EXTERNAL_STORAGE permssion has not been granted.");

        // Detect screen shots of barcodes.
        final int logSchoolId = Integer.parseInt(RecdApplication.getConfiguration().getSelectedSchool().school_id);
        final Context fragmentContext = getContext();
        // The listener captures the school id and context read at this point, so later screenshots
        // are logged against the school selected when the view was built.
        final ShotWatch.Listener shotWatchListener = new ShotWatch.Listener() {
            @Override
            public void onScreenShotTaken(ScreenshotData screenshotData) {
                handleScreenshotTaken(
                        "Screenshot of barcode detected.",

                        "android-screenshot-barcode-detected",
                        logSchoolId,
                        fragmentContext);
            }
        };
        // The watcher is only created here; onStart and onStop register and unregister it, so it
        // listens only while the fragment is started.
        mShotWatch = new ShotWatch(getActivity().getContentResolver(), shotWatchListener);

        // Update the barcode screen upon request, or after a timed delay,
        // in case the user was idling.
        barcodeUpdateHandler = new Handler();
        // Each run reposts itself before refreshing, giving one refresh per 15 seconds. Once the
        // view is destroyed, getView() returns null, the runnable returns without reposting and
        // the chain ends.
        final Runnable barcodeUpdateRunnable = new Runnable() {
            @Override
            public void run() {
                // Don't update if this fragment has been exited.
                if (null == getView()) {
                    return;
                }

                barcodeUpdateHandler.postDelayed(this,
                        millisecondsBetweenUpdatingBarcodeScreen);
                handleTimedRefreshOfBarcodeScreen();
            }
        };
        // The first timed run fires 15 seconds after the view is created; the immediate fetch
        // comes from onViewCreated instead.
        barcodeUpdateHandler.postDelayed(barcodeUpdateRunnable,
                millisecondsBetweenUpdatingBarcodeScreen);

        Log.i(TAG, "onCreateView: 0.9");
        return rootView;
    }

    /**
     * Skipped while the login browser is visible, because a refresh first hides the browser and
     * would throw away the page the user is logging in on.
     */
    private void handleTimedRefreshOfBarcodeScreen() {
        // Only update if we are showing the barcode.
        if (isBarcodeShown()) {
            updateBarcodeUiUsingCmsDataFromUiThread();
        }
    }

    /**
     * Refreshes the barcode after a screenshot, so the captured image may stop matching the
     * current one, and logs the screenshot to the CMS. Then it shows a toast.
     */
    private void handleScreenshotTaken(
            final String messageAfterDescription,
            final String atomicDescription,
            final int logSchoolId,
            Context fragmentContext) {
        // Refresh the barcode after a screen shot.
        if (isBarcodeShown()) {
            updateBarcodeUiUsingCmsDataFromUiThread();
        }

        // The log call runs on a background thread, and its result is not read.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                CmsRestClient.LogEvent(atomicDescription, messageAfterDescription, logSchoolId);
            }
        });

        // Tell the user we took note of their screen shot.
        if (!((Activity) fragmentContext).isFinishing()) {
            // The context captured in onCreateView is cast to Activity, and no toast is shown once
            // that activity is finishing.
            CharSequence toastText = "Screenshot of barcode detected";
            int toastDuration = Toast.LENGTH_SHORT;
            Toast toast = Toast.makeText(fragmentContext, toastText, toastDuration);
            toast.show();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Pairs with unregister in onStop, so screenshot listening matches the started state.
        mShotWatch.register();
    }

    @Override
    public void onStop() {
        super.onStop();
        mShotWatch.unregister();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.i(TAG, "onViewCreated: 0.1");

        super.onViewCreated(view, savedInstanceState);

        // The arguments must include EXTRA_TITLE; getScreenTitle later asserts the stored title is
        // non-empty.
        final Bundle args = getArguments();
        Guard.AssertIsNotNull(args);
        Guard.AssertIsTrue(args.containsKey("EXTRA_TITLE"));

        pageTitle = args.getString("EXTRA_TITLE");  // Use the page title from the arguments
        // pageTitle is set before initToolBar because getScreenTitle returns it.
        initToolBar(view);

        // Link up the progressbar
        barcodeProgressBar = view.findViewById(R.id.indeterminateBar);
        // mutate() gives this drawable its own state, so the color filter does not tint other
        // progress bars that share the same drawable.
        Drawable progressBarDrawable = barcodeProgressBar.getIndeterminateDrawable().mutate();
        progressBarDrawable.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        barcodeProgressBar.setProgressDrawable(progressBarDrawable);

        // Link up the image view
        barcodeImageView = view.findViewById(R.id.barcodeImageView);
        Guard.AssertIsNotNull(barcodeImageView);

        //Create WebView
        barcodeWebview = view.findViewById(R.id.barcodeWebView);
        Guard.AssertIsNotNull(barcodeWebview);

        //Enable JS in the Webview
        barcodeWebview.getSettings().setJavaScriptEnabled(true);

        // Browser back and forward buttons
        backBtn = view.findViewById(R.id.goBack);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                barcodeWebview.goBack();
            }
        });

        fwdBtn = view.findViewById(R.id.goForward);
        fwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                barcodeWebview.goForward();
            }
        });

        // The client drives the progress bar and the navigation buttons, and catches the
        // login-finish request that carries the token.
        WebViewClient myWebClient = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                barcodeProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                barcodeProgressBar.clearAnimation();
                barcodeProgressBar.setVisibility(View.GONE);
                // After each page loads, the buttons follow the web view's history; on the first
                // page back is disabled, and forward is disabled until the user has gone back.
                if (view.canGoBack()) {
                    backBtn.setEnabled(true);
                } else {
                    backBtn.setEnabled(false);
                }
                if (view.canGoForward()) {
                    fwdBtn.setEnabled(true);
                } else {
                    fwdBtn.setEnabled(false);
                }
            }

            // Overload used on older API levels, called on a WebView background thread. For any
            // URL containing login-finish.php, the response built by TokenResponseHeadersToolbox
            // is served in place of a normal load, and gotHeadersHandler receives the token. Every
            // other URL gets the default handling.
            @Override
            @Deprecated
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

                if (url.contains("login-finish.php")) {
                    TokenResponseHeadersToolbox tokenToolbox = new TokenResponseHeadersToolbox();

                    // Gets the token, if it exists.
                    // And hide the embedded web browser if it does exist.
                    tokenToolbox.mTokenResponseHeadersCallback = new gotHeadersHandler();

                    return tokenToolbox.accessResponseHeaders(url);
                } else {
                    return super.shouldInterceptRequest(view, url);
                }
            }

            // Same match as the overload above, on the request's URL; returning null lets the web
            // view load every other URL normally.
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (url.contains("login-finish.php")) {
                    TokenResponseHeadersToolbox tokenToolbox = new TokenResponseHeadersToolbox();

                    // Gets the token, if it exists.
                    // And hide the embedded web browser if it does exist.
                    tokenToolbox.mTokenResponseHeadersCallback = new gotHeadersHandler();

                    return tokenToolbox.accessResponseHeaders(url);
                } else {
                    return null;
                }
            }
        };

        barcodeWebview.setWebViewClient(myWebClient);

        Log.i(TAG, "onViewCreated: 0.4");


        // A plain white 200 by 100 image fills the view until the first fetch draws a real
        // barcode.
        Bitmap startupBlankBarcodeBmp = BarcodeToolbox.CreateImage(
                BARCODE_WIDTH,
                BARCODE_HEIGHT,
                Color.WHITE);
        barcodeImageView.setImageBitmap(startupBlankBarcodeBmp);

        Log.i(TAG, "onViewCreated: 0.6");

        // The first fetch runs right away; it hides the browser, so the screen always starts in
        // barcode mode.
        updateBarcodeUiUsingCmsDataFromUiThread();

        Log.i(TAG, "onViewCreated: 0.9");
    }

    @Override
    protected String getScreenTitle() {
        Log.i(TAG, "getScreenTitle");

        Guard.AssertIsTrue(this.pageTitle.length() > 0);
        return this.pageTitle;
    }


    /**
     * Requires a non-empty value and the UI thread. Any value containing "barcodeCleared" sets the
     * image INVISIBLE, which keeps its space in the layout. Any other value is encoded as Code
     * 128, requested at 200 by 100, and shown.
     */
    private void SetUIBarcodeValue(String barcodeValue) {
        Guard.AssertIsTrue(!barcodeValue.isEmpty());

        Guard.AssertIsNotNull(barcodeImageView);

        Guard.AssertIsTrue(UiToolbox.isUiThread());

        if (barcodeValue.contains("barcodeCleared")) {
            barcodeImageView.setVisibility(View.INVISIBLE);
        } else {
            Bitmap bmp = BarcodeToolbox.EncodeStringAsCode128BarcodeBitmap(
                    barcodeValue,
                    BARCODE_HEIGHT, BARCODE_WIDTH);

            // Show the barcode.
            barcodeImageView.setImageBitmap(bmp);
            barcodeImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetch path used after a login succeeds. doInBackground runs the CMS request; onPostExecute
     * runs on the UI thread, hides the progress bar whatever the result, and on success stores and
     * draws the barcode. A failed Result leaves the screen unchanged.
     */
    private void GetBarcodeFromCMSServer(
            final Context currentContext,
            final String fusionURL,
            final String fusionToken) {
        Log.d(TAG, "GetBarcodeFromFusionServer: 0.1");

        Log.d(TAG, "GetBarcodeFromFusionServer: 0.2");

        Guard.AssertIsNotNull(currentContext);

        Log.d(TAG, "GetBarcodeFromFusionServer: 0.3");
        AsyncTask<Void, Double, Result<String>> getBarcodeFromCMSServerTask = new AsyncTask<Void, Double, Result<String>>() {

            // Progress callback that only logs the amount.
            private ProgressAmount progressAmount = new ProgressAmount() {
                @Override
                public void SetProgressAmount(Double p_amount) {
                    Log.d(TAG, "SetProgressAmount: 0.1");
                    // We don't have to show a UI for the progress amount.
                    Log.d(TAG, "SetProgressAmount: " + p_amount);
                    Log.d(TAG, "SetProgressAmount: 0.9");
                }
            };

            @Override
            protected Result<String> doInBackground(Void... dontCare) {
                Log.d(TAG, "doInBackground: 0.1");

                // Fetch the barcode from the CMS server.
                Result<String> barcodeResult = BarcodeToolbox.GetAppBarcodeFromCMS(
                        progressAmount,
                        currentContext,
                        fusionURL,
                        fusionToken);

                Log.d(TAG, "doInBackground: 0.9");
                return barcodeResult;
            }

            @Override
            protected void onPostExecute(Result<String> p_getBarcodeResult) {
                Log.d(TAG, "onPostExecute: 0.1");

                hideProgressBar();

                if (p_getBarcodeResult.isSuccess()) {

                    Log.d(TAG, "onPostExecute: 0.21");
                    barcodeForUser = p_getBarcodeResult.getResult();
                    Log.d(TAG, "onPostExecute: 0.22");

                    Log.d(TAG, "onPostExecute: 0.25");
                    SetUIBarcodeValue(barcodeForUser);

                    Log.d(TAG, "onPostExecute: 0.29");
                } else {
                    Log.d(TAG, "onPostExecute: 0.31");

                    Log.d(TAG, "onPostExecute: 0.39");
                }

                Log.d(TAG, "onPostExecute: 0.5");


                Log.d(TAG, "onPostExecute: 0.6");

                Log.d(TAG, "onPostExecute: 0.9");
            }
        };

        Log.d(TAG, "GetBarcodeFromFusionServer: 0.8");
        getBarcodeFromCMSServerTask.execute();

        Log.d(TAG, "GetBarcodeFromFusionServer: 0.9");

    }

    /**
     * Token callback given to TokenResponseHeadersToolbox from both intercept methods. isAdded()
     * is checked before getActivity(), and the work is posted to the UI thread because it draws
     * and hides views.
     */
    class gotHeadersHandler implements TokenResponseHeadersToolbox.TokenResponseHeadersCallback {
        /***
         * Called when the token was read from the login response headers.
         * Fetches the barcode for the token on the UI thread.
         * @param fusionToken String
         */

        @Override
        public void ReceivedTokenSuccess(final String fusionToken) {
            if (!isAdded()) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Context currentContext = getContext();

                    // The fetch is asynchronous, so the browser is hidden at once and the image
                    // appears later, when onPostExecute draws it.
                    GetBarcodeFromCMSServer(currentContext, school.cms_url, fusionToken);

                    // Hide the web view now that the login went through.
                    hideEmbeddedWebBrowser();
                }
            });

        }
    }
}
