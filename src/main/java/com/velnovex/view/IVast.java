package com.velnovex.view;

/**
 * VAST video events shared between AdActivity and the inline AdViews.
 */
interface IVast {

    /**
     * Hears video events: AdActivity's start and end are forwarded as on-screen and completed
     * events, so an inline view can pause or resume its own video around a full-screen one.
     */
    abstract class VideoAdListener {

        abstract void onVideoOnScreen(int eventType);

        abstract void onVideoCompleted(int eventType);

        void onActivityStarted(int eventType) {
            // AdActivity's start and end reach onVideoOnScreen and onVideoCompleted unless a
            // subclass overrides these.
            onVideoOnScreen(eventType);
        }

        void onActivityDestroyed(int eventType) {
            onVideoCompleted(eventType);
        }
    }
}
