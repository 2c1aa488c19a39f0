package com.velnovex.view;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts the parameters to the URL as a JSON object, and answers through the callback's onResult
 * only: (false, body) on HTTP 200, else (true, null). Its callers pass no delay (0) and asJson true.
 */
final class HttpPostTask implements Runnable {

    private final Context context;
    /**
     * Never null: run calls it on every path.
     */
    private final LocationCallback<String> callback;
    private final HashMap<String, Object> params;
    private final String url;

    HttpPostTask(Context context, LocationCallback<String> callback, HashMap<String, Object> params, String url,
                 long delayMillis, boolean asJson) {
        this.context = context.getApplicationContext();
        this.callback = callback;
        this.params = params;
        this.url = url;
    }

    @SuppressWarnings("deprecation")
    static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // No connectivity service counts as no network, as does any exception while reading
            // it.
            NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
            return network != null && network.isConnected();
        } catch (Exception e) {
            Logger.logWarning("Network state unavailable", e);
            return false;
        }
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            // The body is encoded before connecting, so a parameter problem fails before anything
            // is sent.
            byte[] body = json().getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            // Only 200 counts; other 2xx codes are errors too.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.logWarning("Ad server answered HTTP " + connection.getResponseCode());
                callback.onResult(true, null);
                return;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads to end of stream in 4 KB chunks; the whole reply is held in memory.
            for (int n; (n = in.read(buffer)) != -1; ) {
                reply.write(buffer, 0, n);
            }
            in.close();
            callback.onResult(false, reply.toString("UTF-8"));
        } catch (Exception e) {
            Logger.logWarning("Ad request failed", e);
            callback.onResult(true, null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private String json() {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            try {
                // A null value is sent as JSON null. JSONObject.put with null would drop the key.
                json.put(param.getKey(), param.getValue() == null ? JSONObject.NULL : param.getValue());
            } catch (Exception e) {
                // A value JSONObject refuses is logged and left out; the request still goes.
                Logger.logWarning("Skipped parameter " + param.getKey(), e);
            }
        }
        return json.toString();
    }
}
