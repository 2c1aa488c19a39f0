package com.velnovex.view;

/**
 * What an app hears about its ads. HandlerAdListener delivers each event on the ad view's handler
 * thread.
 */
public interface AdListener {

    enum ErrorType {
        INTERNAL, NETWORK, INTEGRATION, NO_FILL, PERMISSION_DENIED
    }

    /**
     * Comes after the ad of this type has been fetched and kept; showAd can then show it.
     */
    void onAdCached(AdConfig.AdType adType);

    void onError(ErrorType type, String message);

    void onAdClosed();

    void onAdLoading();

    void onAdLoaded();

    void onAdExpanded();

    void onAdClicked();
}
