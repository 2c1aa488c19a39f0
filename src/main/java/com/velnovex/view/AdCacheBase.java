package com.velnovex.view;

import android.content.Context;

/**
 * Library-wide state: whether the SDK is on, and when the next full-screen ad may be requested.
 */
abstract class AdCacheBase {

    /** Seconds between two full-screen ad calls. */
    static final int AD_CALL_INTERVAL = 30;
    private static final String PREFS = "velnovex_ads";
    private static final String NEXT_AD_CALL = "next_ad_call";

    /** Turns the SDK on and, the first time, starts looking for the device's location. */
    static void enableSDK(Context context) {
        // The application context is kept, so no activity is held by library-wide state.
        DeviceInfo2.setAppContext(context.getApplicationContext());
        // Checked before setEnabled(true), so the location search starts only on the first call.
        if (!DeviceInfo2.isEnabled()) {
            new LocationFinder(context.getApplicationContext(), null);
        }
        DeviceInfo2.setEnabled(true);
    }

    static boolean isSDKEnabled(Context context) {
        return DeviceInfo2.isEnabled();
    }

    static void setNextAdCallTime(Context context) {
        // The gap is AD_CALL_INTERVAL * 1000L = 30000 ms after now. The long factor keeps the
        // product from overflowing int. commit writes before returning.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putLong(NEXT_AD_CALL, System.currentTimeMillis() + AD_CALL_INTERVAL * 1000L).commit();
    }

    static long getNextAdCallTime(Context context) {
        // 0 when never set, so the first request is never held back.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(NEXT_AD_CALL, 0);
    }
}
