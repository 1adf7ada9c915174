/*
 * Fetches a URL's body as UTF-8 text and can parse it as JSON: readJsonFromUrl calls
 * readStringFromUrl, which opens the stream and passes a buffered reader to readAll.
 */
package com.peldano.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class RestToolbox {

    private static String readAll(Reader reader) throws IOException {
        StringBuilder sb = new StringBuilder();
        int cp;
        // read() returns one UTF-16 unit or -1 at end of stream, so a surrogate pair is appended
        // in two steps and still rebuilds correctly.
        while ((cp = reader.read()) != -1) {
            sb.append((char) cp);
        }
        return sb.toString();
    }

    public static String readStringFromUrl(String url) throws IOException {
        InputStream is = new URL(url).openStream();
        try {
            BufferedReader rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
            return readAll(rd);
        } finally {
            is.close();
        }
    }

    public static JSONObject readJsonFromUrl(String url) throws IOException {
        String json = readStringFromUrl(url);
        try {
            return new JSONObject(json);
        }
        catch (JSONException ex) {
            throw new RuntimeException("Invalid JSON string: [" + json + "]", ex);
        }
    }
}
