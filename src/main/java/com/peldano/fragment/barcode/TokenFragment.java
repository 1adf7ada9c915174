/*
 * Shows a dialog with a web view that opens the selected school's sign-in start page, where the
 * user can move back and forward through the visited pages. Requests whose URL contains
 * "login-finish.php" are not loaded by the web view itself. They are handed to
 * TokenResponseHeadersToolbox, which fetches them with the web view's cookies, reads the token
 * header and reports success through gotHeadersHandler. That handler closes the dialog and calls
 * loginSucceeded on the target fragment. The target fragment has to be set before the dialog
 * attaches, because onAttach reads it as the LoginComplete listener.
 */
package com.peldano.fragment.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.DialogFragment;

import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.util.Guard;

public class TokenFragment extends DialogFragment {

    public static final String TAG = "BarcodeFragment";
    /**
     * All three values are captured once, when the fragment is constructed. For school id 42 the
     * endpoint is "/sso/login/login-start.php?id=42", and it is appended to the school's cms_url
     * when loaded.
     */
    private final int currentSchoolId = RecdApplication.currentSchoolId();
    private final String FusionLoginServerApiEndpoint = "/sso/login/login-start.php?id=" + currentSchoolId;
    private final String fusionURL = RecdApplication.getConfiguration().getSelectedSchool().cms_url;
    private WebView barcodeWebview = null;
    private ProgressBar barcodeProgressBar = null;
    private Button backBtn = null;
    private Button fwdBtn = null;
    public LoginComplete mLoginComplete;

    @Override

    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the target fragment is not a LoginComplete, the ClassCastException is only logged
            // and the field stays null.
            mLoginComplete = (LoginComplete) getTargetFragment();
        } catch (ClassCastException e) {
            Log.e(TAG, "onAttach: ClassCastException: " + e.getMessage());
        }
    }
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_frag_token_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.i(TAG, "onViewCreated: 0.1");
        super.onViewCreated(view, savedInstanceState);

        barcodeProgressBar = view.findViewById(R.id.indeterminateBar);
        // mutate() gives this bar its own drawable state, so changes made here do not reach other
        // views that share the same drawable.
        Drawable drawable = barcodeProgressBar.getIndeterminateDrawable().mutate();
        barcodeProgressBar.setProgressDrawable(drawable);

        barcodeWebview = view.findViewById(R.id.barcodeWebView);
        Guard.AssertIsNotNull(barcodeWebview);
        // JavaScript is enabled so the sign-in pages can run their scripts.
        barcodeWebview.getSettings().setJavaScriptEnabled(true);

        final Button closeButton = view.findViewById(R.id.close_dialog_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeDialog();
            } });
        backBtn = view.findViewById(R.id.goBack);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                barcodeWebview.goBack();
            }
        });

        fwdBtn = view.findViewById(R.id.goForward);
        fwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                barcodeWebview.goForward();
            }
        });



        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                barcodeProgressBar.setVisibility(View.VISIBLE);
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                barcodeProgressBar.clearAnimation();
                barcodeProgressBar.setVisibility(View.GONE);


                // Refreshes both navigation buttons after each page load, so they stay enabled
                // only while the web view has history in that direction.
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


            // Run on lower SDK
            @Deprecated
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // The interception callback only sees the request, so the finish page is fetched
                // by the toolbox to read its response headers. Its body is then returned to the
                // web view as the page.
                if (url.contains("login-finish.php")) {
                    TokenResponseHeadersToolbox tokenToolbox = new TokenResponseHeadersToolbox();
                    tokenToolbox.mTokenResponseHeadersCallback = new gotHeadersHandler();
                    return tokenToolbox.accessResponseHeaders(url);
                }
                return super.shouldInterceptRequest(view, url);
            }


            // Run on higher SDK
            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                WebResourceResponse tokenWebResource = null;
                String clickedLinkUrl = request.getUrl().toString();
                if (clickedLinkUrl.contains("login-finish.php")) {
                    TokenResponseHeadersToolbox tokenToolbox = new TokenResponseHeadersToolbox();
                    tokenToolbox.mTokenResponseHeadersCallback = new gotHeadersHandler();
                    tokenWebResource = tokenToolbox.accessResponseHeaders(clickedLinkUrl);
                }
                // Null lets the web view load every other URL itself.
                return tokenWebResource;
            }




        };

        barcodeWebview.setWebViewClient(webViewClient);

        // Loading starts only after the client is set, so the first page already gets the progress
        // and interception handling.
        barcodeWebview.loadUrl(fusionURL + FusionLoginServerApiEndpoint);

        barcodeProgressBar.setVisibility(View.VISIBLE);
        backBtn.setVisibility(View.VISIBLE);
        fwdBtn.setVisibility(View.VISIBLE);
    }

    private void closeDialog() {
        this.dismiss() ;
    }

    /**
     * Web view interception callbacks run off the UI thread. The callback therefore switches to
     * the UI thread before it dismisses the dialog or touches the listener.
     */
    class gotHeadersHandler implements TokenResponseHeadersToolbox.TokenResponseHeadersCallback {
        @Override
        public void ReceivedTokenSuccess(String token) {
            // Skips the callback once the fragment is no longer added, when getActivity() may
            // return null.
            if (!isAdded()) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closeDialog();
                    mLoginComplete.loginSucceeded();
                }
            });
        }
    }

    public interface LoginComplete {
        void loginSucceeded();
    }
}
