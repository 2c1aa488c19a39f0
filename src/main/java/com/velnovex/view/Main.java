package com.velnovex.view;

import org.json.JSONObject;

import java.util.EnumMap;

/**
 * The library's entry for full-screen ads: it keeps the ad JSON fetched for each ad type until the
 * ad has been shown.
 */
class Main extends AdCacheBase {

    static Main main;

    private final EnumMap<AdConfig.AdType, JSONObject> ads = new EnumMap<>(AdConfig.AdType.class);
    private boolean smartwallAd;

    boolean isSmartwallAd() {
        return smartwallAd;
    }

    void setSmartWallAd(boolean smartwallAd) {
        this.smartwallAd = smartwallAd;
    }

    void deleteJson(AdConfig.AdType adType) {
        ads.remove(adType);
    }
}
