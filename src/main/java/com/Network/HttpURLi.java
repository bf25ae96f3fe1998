/*
 * Performs one blocking GET with 15-second connect and read timeouts and returns the whole body as
 * UTF-8 text. A failure gives the same empty string as a non-200 answer, so callers cannot tell an
 * error from an empty body.
 */
package com.Network;

import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain HTTP GET. Must run off the main thread.
 */
public class HttpURLi {

    private static final String TAG = "HttpURLi";

    /**
     * Returns the response body, or "" when the request fails or the server does not answer 200.
     */
    public String performGetCall(String url) {
        StringBuilder body = new StringBuilder();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Only 200 counts. Any other code, such as 204 or 404, leaves the body empty.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStreamReader reader = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8);
                char[] buffer = new char[4096];
                int n;
                // Reads in 4096-char chunks until the end of the stream.
                while ((n = reader.read(buffer)) != -1) {
                    body.append(buffer, 0, n);
                }
                reader.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "performGetCall: " + url + ": " + e);
        } finally {
            // Runs after success and failure alike and releases the connection.
            if (conn != null)
                conn.disconnect();
        }
        return body.toString();
    }
}
