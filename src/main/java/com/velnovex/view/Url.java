package com.velnovex.view;

import android.content.Context;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The addresses the library calls: those of the ad server (UrlKey.abs), on the server that
 * AdConfig.setServerUrl names.
 */
final class Url {

    enum UrlKey {
        abs
    }

    private static Url instance;
    private final String base;

    private Url(String base) {
        // Drops one trailing slash, so "/" + path never gives a double slash.
        this.base = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    /** Fails while the app has set no ad server address. */
    static synchronized Url getInstance(Context context) {
        String server = AdConfig.getServerUrl();
        if (server == null || server.isEmpty()) {
            throw new IllegalStateException("AdConfig.setServerUrl was not called");
        }
        // Rebuilt whenever the app names another server, so get always uses the current one.
        if (instance == null || !instance.base.equals(server)) {
            instance = new Url(server);
        }
        return instance;
    }

    /**
     * The address on the configured server: an absolute address keeps its path and query and
     * moves to the server, a path is appended to it.
     */
    static synchronized String get(UrlKey key, String address) throws MalformedURLException {
        // getInstance must run first; it is where the server address is checked.
        if (instance == null) {
            throw new IllegalStateException("Url.getInstance was not called");
        }
        // An absolute address keeps only its path and query: "/a/b?c=1" goes onto the configured
        // server. A bare "a/b" gets a leading slash, giving base + "/a/b".
        String path = address.contains("://") ? new URL(address).getFile() : address;
        return instance.base + (path.startsWith("/") ? path : "/" + path);
    }
}
