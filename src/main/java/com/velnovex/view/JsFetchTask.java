package com.velnovex.view;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the rich-media script from the ad server, keeps it (DeviceInfo2.setMraidJs) and then has
 * the AdView load its rich-media ad on the UI thread; a failed fetch is an INTERNAL error.
 */
final class JsFetchTask implements Runnable {

    private final AdView adView;

    JsFetchTask(AdView adView) {
        this.adView = adView;
    }

    void fetch() {
        new Thread(this, "js_fetch").start();
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            // Url.getInstance runs before Url.get, the same order Main keeps.
            Url.getInstance(adView.getContext());
            connection = (HttpURLConnection) new URL(Url.get(Url.UrlKey.abs, "/mraid.js")).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Caches are off, so each fetch gets the server's current script.
            connection.setUseCaches(false);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream script = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                script.write(buffer, 0, n);
            }
            in.close();
            // The script is kept before the load is posted, so the ad's load can read it with
            // getMraidJs.
            DeviceInfo2.setMraidJs(script.toString("UTF-8"));
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    adView.loadRichMediaAd();
                }
            });
        } catch (Exception e) {
            Logger.logWarning("Rich media script fetch failed", e);
            // Reported from the fetch thread. HandlerAdListener moves it to the handler's thread.
            adView.getMessageHandler().onError(AdListener.ErrorType.INTERNAL, "Rich media script unavailable");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
