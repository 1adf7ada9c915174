/*
 * Fetches a page with HttpURLConnection, sending the cookies the web view holds for that URL, and
 * reads its "Fusion-Token" response header. The token is stored in GlobalData, and the response
 * body is wrapped in a WebResourceResponse for the web view. For status codes below 400 the token
 * is also passed to mTokenResponseHeadersCallback, so the caller must set that field before
 * calling accessResponseHeaders. When the fetch fails with an IOException, null is returned and
 * the connection is closed.
 */
package com.peldano.fragment.barcode;

import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;

import com.peldano.mutable_shell.GlobalData;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class TokenResponseHeadersToolbox {
    public interface TokenResponseHeadersCallback {
        public void ReceivedTokenSuccess(String token);
    }

    public TokenResponseHeadersCallback mTokenResponseHeadersCallback;

    /**
     * Matching is exact and case-sensitive. When no such header exists the literal "Empty" is
     * returned, and that is what gets stored. The null check is needed because HttpURLConnection
     * lists the status line under a null key.
     */
    private String getToken(Map<String, String> convertedHeaders) {
        for (Map.Entry<String, String> header : convertedHeaders.entrySet()) {

            String headerName = header.getKey();
            if (headerName != null && headerName.equals("Fusion-Token"))
                return header.getValue();
        }
        return "Empty";
    }

    /**
     * Flattens each header to a single value, keeping the last one: a header sent as "a" then "b"
     * maps to "b". The "Sample-Header" entry is added first, so a server header with the same name
     * replaces it.
     */
    private Map<String, String> convertResponseHeaders(Map<String, List<String>> headers) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("Sample-Header", "hello");
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            List<String> values = new ArrayList<String>();
            for(String v : header.getValue()) {
                values.add(v);
                result.put(header.getKey(),v);
            }
        }
        return result;
    }

    WebResourceResponse accessResponseHeaders(final String urlString) {
        WebResourceResponse response = null;

        URL url = null;
        String cookie = null;

        try {
            url = new URL(urlString);
            final CookieManager cookieManager = CookieManager.getInstance();
            // The session cookies gathered by the web view during sign-in are forwarded, so the
            // server sees the same session on this separate connection.
            cookie = cookieManager.getCookie(urlString);
        } catch (MalformedURLException e) {
        }

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("Cookie", cookie);
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            conn.connect() ;
            int responseCode = conn.getResponseCode();

            Map<String, String> convertedHeaders = convertResponseHeaders(conn.getHeaderFields());
            String token = getToken(convertedHeaders);

            // The token is stored before the status code is checked, so it is set for error
            // responses as well.
            GlobalData.setUserFusionToken(token);

            // For codes of 400 and above, getInputStream throws, so the error body is served
            // instead and no success callback is made.
            if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                response = new WebResourceResponse(
                        "text/html", // Mime-type.
                        "utf-8",
                        conn.getErrorStream()); // The input stream.
            } else {
                response = new WebResourceResponse(
                        "text/html", // Mime-type.
                        "utf-8",
                        conn.getInputStream()); // The input stream.

                mTokenResponseHeadersCallback.ReceivedTokenSuccess(token);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // A returned response's stream is read, and closed, by the web view.
            if (conn != null && response == null)
                conn.disconnect();
        }
        return response;
    }

}
