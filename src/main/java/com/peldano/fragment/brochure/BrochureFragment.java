/*
 * Shows a brochure in a web view, with the toolbar title taken from the EXTRA_TITLE argument.
 * Without an EXTRA_URL argument, it loads a download link built from the selected school and the
 * app's version. The first navigation that page starts is cancelled and reopened through the
 * Google Docs viewer. With EXTRA_URL, that URL is opened through the viewer straight away. Each
 * setWebViewClient call replaces the previous client, and the last one installed hides the
 * progress bar when a page finishes.
 */
package com.peldano.fragment.brochure;

import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.base.BaseFragment;

public class BrochureFragment extends BaseFragment {
    public static final String TAG = "BrochureFragment";
    private static final String FEATURE_TAG = "Brochure";
    private WebView webview;
    /**
     * The Google Docs viewer in embedded mode takes the document address as the value of its url
     * parameter.
     */
    private static String pdfLoader = "https://docs.google.com/gview?embedded=true&url=";
    private String pageTitle;
    /**
     * Counts redirects through the viewer. Only a navigation seen while it is still 0 is
     * redirected.
     */
    public int counter = 0;
    private String url;
    /**
     * Becomes true only when EXTRA_URL is given, and chooses between the two loading branches
     * below.
     */
    private boolean pdfLink = false;
    private String brochureLink;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_frag_brochure, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("EXTRA_TITLE")) {
            pageTitle = bundle.getString("EXTRA_TITLE");
        }

        initToolBar(view);
        // The default link is always built, even when EXTRA_URL then overrides it.
        url = getBrochureLink();

        if (bundle != null && bundle.containsKey("EXTRA_URL"))
        {
            url = bundle.getString("EXTRA_URL");
            pdfLink = true;
        }
        webview = view.findViewById(R.id.brochure);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // This client's error toast applies only until one of the branches below installs its own
        // client.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(getActivity(), description, Toast.LENGTH_SHORT).show();
            }
        });

        if (!pdfLink) {
            webview.loadUrl(url);
            webview.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    hideProgressBar();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true cancels the page's own navigation, and the same URL is loaded
                    // through the viewer instead. Later navigations return false, so the web view
                    // loads them normally.
                    if (counter == 0 ) {
                        counter++;
                        // Uri.encode keeps the document URL as one query value: an "&" inside it
                        // becomes "%26" instead of splitting the viewer's parameters.
                        webview.loadUrl(pdfLoader + Uri.encode(url));
                        // The replacement client keeps only the progress-bar handling, so later
                        // navigations use the web view's default behaviour.
                        webview.setWebViewClient(new WebViewClient() {
                            @Override

                            public void onPageFinished(WebView view, String url) {
                                hideProgressBar();

                            }
                        });
                        return true;
                    }
                    return false;
                }

            });
        }
        else {
            webview.loadUrl(pdfLoader + Uri.encode(url));
            webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideProgressBar();
            }
            });
        }
    }





    @Override
    protected String getScreenTitle() {
        return pageTitle;
    }
    public String getBrochureLink() {
        // If the package lookup throws, the exception is only printed and packageInfo stays null
        // when its versionName is read below.
        PackageInfo packageInfo = null;
        try {
            packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (Exception e) {
                e.printStackTrace();
            }

        StringBuilder link = new StringBuilder();
        // For school id 7 and version 2.1 this yields
        // "<cms_url>/schools/download.php?schoolid=7&version=2.1&device=Android&file=Brochure".
        // The values are appended without encoding.
        link.append(RecdApplication.getConfiguration().getSelectedSchool().cms_url +"/schools/download.php?schoolid=" + RecdApplication.getConfiguration().getSelectedSchool().school_id);
        link.append("&version=" + packageInfo.versionName);
        link.append("&device=Android");
        link.append("&file=" + FEATURE_TAG);
        Log.d(TAG, "link ::" + link.toString());
        return link.toString();
    }
}
