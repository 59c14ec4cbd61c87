/*
 * Fetches one JSON object over HTTP: getJSONFromUrl opens the connection, writes any parameters as
 * a form-encoded body, reads the whole response into memory and parses it with org.json. Each
 * failure, from a bad URL to a timeout or an answer that is not a JSON object, is logged and
 * turned into a null result, so callers need only a null check.
 */
package com.obmetix.haruki03.connector;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Holds no state besides the log tag, so one instance can serve many calls.
 */
public class JsonParser {
    private static final String TAG = JsonParser.class.getSimpleName();

    /**
     * Posts the params form-encoded (a plain GET when there are none) and returns the JSON
     * object that the URL answers, or null when it can't be reached or answers no JSON.
     */
    public JSONObject getJSONFromUrl(String url, List<NameValuePair> params) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Ten seconds for connecting and ten for each read, so a dead host ends in an
            // exception, and thus null, instead of blocking the caller.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // A null list throws here and also ends in the catch with null; an empty list sends no
            // body and leaves the request a GET.
            if (!params.isEmpty()) {
                StringBuilder body = new StringBuilder();
                for (NameValuePair pair : params) {
                    // The ampersand goes only between pairs; for example (q, "a b") and (n, "1")
                    // become q=a+b&n=1, since URLEncoder turns a space into a plus.
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
                }
                // setDoOutput must come before getOutputStream, and writing the body turns the
                // request into a POST.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }
            // For an HTTP error status getInputStream throws, so such answers yield null as well.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                text.write(buffer, 0, n);
            }
            in.close();
            // Parsed as a single JSON object; an array or an empty body throws JSONException and
            // ends in the catch.
            return new JSONObject(text.toString("UTF-8"));
        } catch (Exception e) {
            Log.e(TAG, "getJSONFromUrl " + url, e);
            return null;
        } finally {
            // Runs after the return value is built, on success and on failure alike.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
