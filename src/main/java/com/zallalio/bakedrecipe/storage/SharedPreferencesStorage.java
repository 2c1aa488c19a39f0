/*
 * Reads and writes single values in the app's default SharedPreferences, with the key names used
 * across the app kept as constants. Getters fall back to defaults when a key is missing: the empty
 * string for strings, except "zh" for LANGUAGE, false for booleans and 0 for ints. Setters each
 * open an editor for one key and commit it synchronously, so the value is on disk when the call
 * returns.
 */
package com.zallalio.bakedrecipe.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreferencesStorage {

    public static final String SESSION = "SESSION";
    public static final String USER_TYPE = "USER_TYPE";
    public static final String USERNAME = "USERNAME";
    public static final String PASSWORD = "PASSWORD";
    public static final String NAME = "NAME";
    public static final String GENDER = "GENDER";
    public static final String AVATAR = "AVATAR";
    public static final String IS_RATE = "IS_RATE";
    public static final String RATE_COUNT = "RATE_COUNT";
    public static final String LANGUAGE = "LANGUAGE";
    public static final String USER_LAST_MODIFIED = "USER_LAST_MODIFIED";

    public static final String URL = "URL";

    /**
     * Written by both token services and read back by MyInstanceIDListenerService before it
     * uploads the token.
     */
    public static final String FCM_TOKEN = "FCM_TOKEN";
    /**
     * Holds the extra_data JSON text of the latest advertised app that was not installed.
     */
    public static final String NEW_APP_DATA = "NEW_APP_DATA";
    /**
     * Holds the NEW_APP packages already announced, each preceded by ", ", for example ", a.b,
     * c.d".
     */
    public static final String RECEIVED_PUSH_APP_DATA = "RECEIVED_PUSH_APP_DATA";

    public static String getStringValue(Context context, String strKey) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The key comparison ignores case, so "language" also defaults to "zh"; a value that has
        // been stored is returned unchanged.
        if (strKey.equalsIgnoreCase(LANGUAGE)) {
            return prefs.getString(strKey, "zh");
        } else {
            return prefs.getString(strKey, "");
        }
    }

    public static boolean getBooleanValue(Context context, String strKey) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(strKey, false);
    }

    public static int getIntValue(Context context, String strKey) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(strKey, 0);
    }

    public static void setStringValue(Context context, String strKey, String strVal) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(strKey, strVal);
        // commit blocks until the write finishes; its boolean result is not passed back to
        // callers.
        editor.commit();
    }

    public static void setBooleanValue(Context context, String strKey, boolean isVal) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(strKey, isVal);
        editor.commit();
    }

    public static void setIntValue(Context context, String strKey, int nVal) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(strKey, nVal);
        editor.commit();
    }

}
