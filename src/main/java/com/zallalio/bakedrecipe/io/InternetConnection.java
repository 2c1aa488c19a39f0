package com.zallalio.bakedrecipe.io;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.zallalio.bakedrecipe.R;
import com.zallalio.bakedrecipe.storage.SharedPreferencesStorage;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One POST to a servlet of the app's server. The server's address is the URL preference, or the
 * server_url resource while that is empty. A signed-in user's SESSION goes along as a cookie. The
 * timeout is in milliseconds; 0 waits without limit.
 */
public class InternetConnection {

    /**
     * Static: every post rewrites it, and connect() on any instance uses the last value; null
     * until the first post.
     */
    private static String serverUrl;

    private final String servletPath;
    private final int timeout;
    private HttpURLConnection connection;

    public InternetConnection(String servletPath, int timeout) {
        this.servletPath = servletPath;
        this.timeout = timeout;
    }

    /**
     * Opens the connection to the last server address in use; sendResponse opens it if this has
     * not, so calling it first is optional.
     */
    public void connect() throws IOException {
        // Does nothing before any post has set serverUrl in this process.
        if (connection == null && serverUrl != null) {
            open();
        }
    }

    /** Posts a JSON body and returns the reply's bytes. */
    public byte[] sendResponse(Context context, String body) throws IOException {
        return post(context, body, "application/json; charset=UTF-8");
    }

    /** Posts a form body (name=value pairs joined by &amp;) and returns the reply's bytes. */
    public byte[] basicSendResponse(Context context, String body) throws IOException {
        return post(context, body, "application/x-www-form-urlencoded; charset=UTF-8");
    }

    /** A post that runs on its own thread: its body, and what a successful answer does there. */
    public interface Request {
        JSONObject body() throws Exception;

        void onSuccess(JSONObject result) throws Exception;
    }

    /**
     * Posts the request's body to the servlet on a new thread and hands a successful answer to
     * onSuccess; otherwise the activity toasts the server's message, or server_unreachable when
     * the body, the post or the answer fails.
     */
    public static void post(final Activity activity, final String servletPath, final Request request) {
        new Thread(new Runnable() {
            public void run() {
                InternetConnection con = new InternetConnection(servletPath, 0);
                String message;
                try {
                    JSONObject result = new JSONObject(new String(con.sendResponse(activity, request.body().toString()), "UTF-8"));
                    if (result.optBoolean("isSuccess")) {
                        // onSuccess runs on the worker thread, so UI work there must go through
                        // runOnUiThread; an exception it throws toasts server_unreachable.
                        request.onSuccess(result);
                        return;
                    }
                    message = result.optString("message");
                } catch (Exception e) {
                    e.printStackTrace();
                    message = activity.getString(R.string.server_unreachable);
                } finally {
                    // Runs after the success return as well, so the connection is always closed.
                    con.disconnect();
                }
                final String error = message;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    public void disconnect() {
        if (connection != null) {
            connection.disconnect();
        }
    }

    private void open() throws IOException {
        connection = (HttpURLConnection) new URL(serverUrl + servletPath).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
    }

    private byte[] post(Context context, String body, String contentType) throws IOException {
        String url = SharedPreferencesStorage.getStringValue(context, SharedPreferencesStorage.URL);
        serverUrl = url.length() > 0 ? url : context.getString(R.string.server_url);
        // Reopens when the address or servlet differs from this instance's last connection, for
        // example after the URL preference was edited.
        if (connection == null || !connection.getURL().toString().equals(serverUrl + servletPath)) {
            open();
        }
        connection.setRequestProperty("Content-Type", contentType);
        String session = SharedPreferencesStorage.getStringValue(context, SharedPreferencesStorage.SESSION);
        // An empty SESSION sends no cookie, so the request goes out signed out.
        if (session.length() > 0) {
            connection.setRequestProperty("Cookie", "SESSION=" + session);
        }

        OutputStream out = connection.getOutputStream();
        // The body is always UTF-8, matching the charset in the Content-Type.
        out.write(body.getBytes("UTF-8"));
        out.close();

        int status = connection.getResponseCode();
        // Any status but 200 becomes an IOException, which the shown callers report as
        // server_unreachable.
        if (status != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + status + " from " + servletPath);
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads to end of stream in 4 KB chunks; the whole reply is held in memory.
        for (int n; (n = in.read(buffer)) != -1; ) {
            reply.write(buffer, 0, n);
        }
        in.close();
        return reply.toByteArray();
    }
}
