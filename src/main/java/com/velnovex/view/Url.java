package com.velnovex.view;

import android.content.Context;

/**
 * The addresses the library calls: the ad server (UrlKey.abs) at AdConfig's server URL.
 */
final class Url {

    enum UrlKey {
        abs
    }

    private static Url instance;
    private final String base;

    private Url(String base) {
        this.base = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    /** Fails while the app has set no ad server address. */
    static synchronized Url getInstance(Context context) {
        String server = AdConfig.getServerUrl();
        if (server == null || server.isEmpty()) {
            throw new IllegalStateException("AdConfig.setServerUrl was not called");
        }
        if (instance == null || !instance.base.equals(server)) {
            instance = new Url(server);
        }
        return instance;
    }

    static synchronized String get(UrlKey key, String path) {
        if (instance == null) {
            throw new IllegalStateException("Url.getInstance was not called");
        }
        return instance.base + (path.startsWith("/") ? path : "/" + path);
    }
}
