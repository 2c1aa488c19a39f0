package com.velnovex.view;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends tracking requests: a GET to each URL, with the session key as a header when there is one.
 * With a callback, the one URL's answer goes to its onResult: (false, "HTTP code") or (true, null).
 */
final class HttpFetchTask implements Runnable {

    private final String sessionKey;
    private final String[] urls;
    private final LocationCallback<String> callback;

    HttpFetchTask(String sessionKey, String... urls) {
        this.sessionKey = sessionKey;
        this.urls = urls;
        this.callback = null;
    }

    HttpFetchTask(String sessionKey, String url, LocationCallback<String> callback) {
        this.sessionKey = sessionKey;
        this.urls = new String[]{url};
        this.callback = callback;
    }

    @Override
    public void run() {
        // Each URL is sent on its own; one that fails is logged and the rest are still sent.
        for (String url : urls) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                // Each request may wait 10 s to connect and 10 s per read.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                if (sessionKey != null) {
                    connection.setRequestProperty("X-Session-Key", sessionKey);
                }
                int code = connection.getResponseCode();
                if (callback != null) {
                    // A code of 400 or more is an error with no text. Any other code is success
                    // with "HTTP <code>".
                    callback.onResult(code >= 400, code >= 400 ? null : "HTTP " + code);
                }
            } catch (Exception e) {
                Logger.logWarning("Tracking request failed: " + url, e);
                if (callback != null) {
                    // An exception is reported like an HTTP error: (true, null).
                    callback.onResult(true, null);
                }
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }
}
