/*
 * Shows one URL, taken from the fragment arguments, in an embedded WebView with back, forward,
 * open-in-browser and share buttons. onCreateView reads the URL and title before the layout
 * exists, sending PDF links through the Google Docs viewer. onViewCreated then configures the
 * WebView and attaches a client that refreshes the back/forward button states as each page starts
 * and finishes. It binds the click handlers and loads the URL last. The WebView is handed to
 * MainMenuActivity while the view lives and cleared in onDestroyView, and its timers pause and
 * resume with the fragment.
 */
package com.peldano.fragment.webpage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.peldano.MainMenuActivity;
import com.peldano.R;
import com.peldano.base.BaseFragment;

import java.lang.reflect.Method;

public class WebviewFragment extends BaseFragment {

    public static final String TAG = "WebviewFragment";

    private WebView mWebview;
    private Button backButton;
    private Button forwardButton;
    private Button browserButton;
    private Button shareButton;
    /**
     * Set from the EXTRA_URL argument and possibly rewritten to the viewer URL. It is both what
     * gets loaded and what the share button sends, so sharing gives the starting page, not
     * wherever the user has navigated since.
     */
    public String url;
    /**
     * Returned by getScreenTitle; it stays null when the fragment has no arguments.
     */
    public String pageTitle;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            url = args.getString("EXTRA_URL");
            if(url.endsWith(".pdf") || url.endsWith(".pdf/") || url.endsWith(".PDF/") || url.endsWith(".PDF")) {
                url = "http://docs.google.com/gview?embedded=true&url=" + url;
            }
            pageTitle = args.getString("EXTRA_TITLE");
        }
        return inflater.inflate(R.layout.layout_frag_webview, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before the toolbar field is read further down in this method.
        initToolBar(view);
        mWebview = view.findViewById(R.id.online_reg);
        // While the page shows, system Back steps through its history (MainMenuActivity.onBackPressed).
        ((MainMenuActivity) getActivity()).mWebView = mWebview;
        // Compatibility mode lets a secure page load some insecure subresources. Any failure in
        // this lookup or call is only logged, and setup continues with the default mode.
        try {
            // Allow mixed content to be displayed; the setter is looked up by reflection.
            Method setMixedContentModeMethod =
                    WebSettings.class.getMethod("setMixedContentMode", int.class);
            if (setMixedContentModeMethod == null) {
                Log.e("WebSettings", "Error getting setMixedContentMode method");
            } else {
                // Set MIXED_CONTENT_COMPATIBILITY_MODE.
                setMixedContentModeMethod.invoke(mWebview.getSettings(), WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                Log.i("WebSettings", "Successfully set MIXED_CONTENT_COMPATIBILITY_MODE");
            }
        } catch (Exception e) {
            Log.e("WebSettings", "Error calling setMixedContentMode: " + e.getMessage(), e);
        }
        mWebview.getSettings().setBuiltInZoomControls(true);
        mWebview.getSettings().setSupportZoom(true);
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setDomStorageEnabled(true);
        mWebview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);


        // The client is attached before the buttons are looked up. Its callbacks only fire once
        // loadUrl runs at the end of this method, and by then backButton and forwardButton are
        // set.
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Disabled buttons are dimmed to 0.3 alpha, not hidden. onPageStarted repeats the
                // same refresh, so the buttons follow the history as soon as a navigation begins.
                backButton.setEnabled(view.canGoBack());

                if (backButton.isEnabled()) {
                    backButton.setAlpha(1f);
                } else {
                    backButton.setAlpha(0.3f);
                }
                forwardButton.setEnabled(view.canGoForward());

                if (forwardButton.isEnabled()) {
                    forwardButton.setAlpha(1f);
                } else {
                    forwardButton.setAlpha(0.3f);
                }

                // The progress indicator is hidden only when a page finishes, not when it starts.
                hideProgressBar();
            }

            @Override
            public void onReceivedSslError(
                    WebView view,
                    SslErrorHandler handler,
                    SslError error)
            {
                // Any certificate error cancels that load instead of proceeding with it.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                backButton.setEnabled(view.canGoBack());

                if (backButton.isEnabled()) {
                    backButton.setAlpha(1f);
                } else {
                    backButton.setAlpha(0.3f);
                }

                forwardButton.setEnabled(view.canGoForward());

                if (forwardButton.isEnabled()) {
                    forwardButton.setAlpha(1f);
                } else {
                    forwardButton.setAlpha(0.3f);
                }
            }
        });
        backButton = view.findViewById(R.id.backButton);
        forwardButton = view.findViewById(R.id.forwardButton);
        browserButton = view.findViewById(R.id.browserButton);
        shareButton = view.findViewById(R.id.sharebuttonWeb);

        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        ImageView backToolbar = toolbar.findViewById(R.id.back_navigation);

        // Both the title and the back arrow take the school's configured font colour.
        // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException on
        // anything it cannot parse.
        toolbarTitle.setTextColor(Color.parseColor(school.color_codes.font_color));
        backToolbar.setColorFilter(Color.parseColor(school.color_codes.font_color));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the start of the history this check makes the click do nothing; the button is
                // normally disabled then anyway.
                if(mWebview.canGoBack()) {
                    mWebview.goBack();
                }
            }
        });

        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mWebview.canGoForward()) {
                    mWebview.goForward();
                }
            }
        });

        browserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("ButtonPress", "onClick: ");
                // Opens the page currently displayed, via getUrl, in whichever app handles
                // ACTION_VIEW. For a PDF this is the gview address, not the raw file.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mWebview.getUrl()));
                startActivity(intent);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("ButtonPress", "onClick: ");
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing URL");
                // Sends the url field, which is the initial and possibly rewritten address rather
                // than the current page.
                sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(sendIntent, "Share URL"));
            }
        });
        // Loading comes last, so the client, the buttons and their listeners are all in place
        // before any callback can run.
        mWebview.loadUrl(url);
    }

    @Override
    public void onPause() {
        // WebView.pauseTimers pauses JavaScript timers, layout and parsing for every WebView in
        // the process, not just this one. onResume undoes both calls in the reverse order.
        mWebview.onPause();
        mWebview.pauseTimers();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebview.resumeTimers();
        mWebview.onResume();
    }

    /**
     * Clears the activity's reference so system Back no longer steps through a WebView whose view
     * has been destroyed.
     */
    @Override
    public void onDestroyView() {
        ((MainMenuActivity) getActivity()).mWebView = null;
        super.onDestroyView();
    }

    @Override
    protected String getScreenTitle() {
        return pageTitle;
    }
}
