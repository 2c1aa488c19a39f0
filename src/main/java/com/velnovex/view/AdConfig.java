package com.velnovex.view;

/**
 * The app's settings for the ad library: the ad server's address, the placement its requests name
 * and whether they are test requests. Set them before the first ad view is created.
 */
public final class AdConfig {

    /**
     * Main sends the constant's name as fullscreen_type, so renaming one changes what the server
     * receives.
     */
    public enum AdType {
        interstitial, appwall, video, overlay, smartwall
    }

    /**
     * volatile, so values set on the app's thread are seen by the threads that send ad requests.
     */
    private static volatile String serverUrl;
    private static volatile String placementId;
    private static volatile boolean testMode;

    private AdConfig() {
    }

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    static String getServerUrl() {
        return serverUrl;
    }

    public static void setPlacementId(String id) {
        placementId = id;
    }

    static String getPlacementId() {
        return placementId;
    }

    public static void setTestMode(boolean enabled) {
        testMode = enabled;
    }

    static boolean isTestMode() {
        return testMode;
    }
}
