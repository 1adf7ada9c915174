/*
 * Click handler that opens a class registration page, which needs a CMS token. On click, an empty
 * stored token opens the TokenFragment login dialog. Any other token is checked on an AsyncTask
 * through BarcodeToolbox.checkTokenStatus, and the result calls tokenInterface.pushWebview or
 * opens the same dialog. The static pushRegisterWebview builds a login URL carrying the token and
 * a redirect path, and swaps a WebviewFragment into the fragment container. tokenInterface has to
 * be assigned before a click whose check succeeds, because it is called without a null check.
 */
package com.peldano.fragment.barcode;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.peldano.R;
import com.peldano.fragment.webpage.WebviewFragment;
import com.peldano.model.School;
import com.peldano.mutable_shell.GlobalData;
import com.peldano.util.functional.Result;

public class MyRegisterListener implements View.OnClickListener {
    Context mContext;
    String mFusionServer;
    FragmentManager mFragmentManager;
    Fragment mTargetFragment;

    // Define the callback interface
    public interface checkTokenSucceededInterface {
        void pushWebview();
    }
    // Notified when the stored token is valid.
    public checkTokenSucceededInterface tokenInterface;

    public MyRegisterListener(
            final Context context,
            final String p_fusionServer,
            FragmentManager p_fragmentManager,
            Fragment targetFragment) {
        mContext = context;
        mFusionServer = p_fusionServer;
        mFragmentManager = p_fragmentManager;
        mTargetFragment = targetFragment;
    }

    @Override
    public void onClick(View v) {
        @Nullable String fusionToken = GlobalData.getUserFusionToken();

        // Only a non-null empty token skips the network check; a null token goes to checkToken
        // like any non-empty one.
        if (fusionToken != null && fusionToken.isEmpty()) {
            presentLogin();
        } else {
            checkToken(mContext, mFusionServer, fusionToken);
        }
    }

    /**
     * Uses a background task to check the fusion token, then either
     * pushes the web view or presents the login.
     */
    private void checkToken(final Context currentContext,
                            final String fusionURL,
                            final String fusionToken) {
        // doInBackground runs the network check off the UI thread, and onPostExecute runs on the
        // UI thread, where showing a dialog or pushing a fragment is allowed.
        AsyncTask<Void, Double, Result<String>> checkTokenStatus = new AsyncTask<Void, Double, Result<String>>() {

            @Override
            protected Result<String> doInBackground(Void... dontCare) {

                // Check the token against the CMS server.
                return BarcodeToolbox.checkTokenStatus(
                        currentContext,
                        fusionURL,
                        fusionToken);
            }

            @Override
            protected void onPostExecute(Result<String> p_getBarcodeResult) {
                if (p_getBarcodeResult.isSuccess()) {
                    // push webview
                    tokenInterface.pushWebview();
                }else{
                    presentLogin();
                }


            }
        };
        checkTokenStatus.execute();

    }

    /**
     * Shown both when no token is stored and when the check fails, under the tag "TokenFragment",
     * with mTargetFragment as the target and request code 1.
     */
    private void presentLogin() {
        TokenFragment tokenFragment = new TokenFragment();
        tokenFragment.setTargetFragment(mTargetFragment, 1);
        // SHOW the fragment.
        tokenFragment.show(mFragmentManager, "TokenFragment");
    }

    /**
     * Replaces the main fragment container with a WebviewFragment under the tag "BarcodeFragment".
     * Adding the transaction to the back stack lets Back return to the previous screen. The
     * arguments are attached before commit, so the fragment has them when it is created.
     */
    public static void pushRegisterWebview(FragmentActivity activity, School school, String pageUrl) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        String BARCODE_TAG = "BarcodeFragment";

        Fragment fragment = new WebviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_TITLE", "Register for Classes");
        String registerUrl = getRegisterUrl(school, pageUrl);
        bundle.putString("EXTRA_URL", registerUrl);
        bundle.putString("type", "7");

        // Show the register page in the fragment container.
        fragmentTransaction.replace(R.id.fragment_container, fragment, BARCODE_TAG);

        fragmentTransaction.addToBackStack(null);

        // Pass the title and the register URL.
        fragment.setArguments(bundle);

        // Commit so that the UI shows the register page.
        fragmentTransaction.commit();
    }

    /**
     * The redirect path is the page URL with fusion_url plus "/" removed and a leading slash
     * ensured. A page at fusion_url followed by "/classes/list" gives "/classes/list". A URL from
     * another host keeps its full text and gets a "/" added in front. appendQueryParameter
     * percent-encodes both the redirect and the token.
     */
    private static String getRegisterUrl(School school, String url) {
        String CMSUrl = school.fusion_url;
        String token = GlobalData.getUserFusionToken();
        // String.replace removes every occurrence of the prefix, not only a leading one.
        String redirectURL = url.replace(CMSUrl+"/","");
        if (!redirectURL.startsWith("/")){
            redirectURL = "/" + redirectURL;
        }
        String authority = school.fusion_url;
        authority = authority.replace("https://","");

        return new Uri.Builder().scheme("https")
                .encodedAuthority(authority)
                .appendEncodedPath("Account/FGOLogin")
                .appendQueryParameter("redirectURL", redirectURL)
                .appendQueryParameter("t", token)
                .build().toString();
    }
}
