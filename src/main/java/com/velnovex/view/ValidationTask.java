package com.velnovex.view;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

/**
 * Checks what an app must declare for the library to work: the INTERNET and ACCESS_NETWORK_STATE
 * permissions and the AdActivity and BrowserActivity activities. A missing piece is reported as an
 * INTEGRATION error; the callback hears the verdict on the UI thread.
 */
final class ValidationTask extends AsyncTask<Void, Void, Boolean> {

    private final Context context;
    private final LocationCallback<Boolean> callback;
    private final HandlerAdListener listener;

    ValidationTask(Context context, LocationCallback<Boolean> callback, HandlerAdListener listener) {
        // The application context, so the background check does not hold on to an Activity.
        this.context = context.getApplicationContext();
        this.callback = callback;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        String missing = null;
        for (String permission : new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE}) {
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                // Each missing piece overwrites the last, so the message names only the last one
                // found.
                missing = "permission " + permission;
            }
        }
        for (Class<?> activity : new Class<?>[]{AdActivity.class, BrowserActivity.class}) {
            try {
                if (!DeviceInfo2.hasActivity(context, activity)) {
                    missing = "activity " + activity.getName();
                }
            } catch (Exception e) {
                missing = "activity " + activity.getName();
            }
        }
        if (missing != null) {
            listener.onError(AdListener.ErrorType.INTEGRATION, "Declare the " + missing + " in the app's manifest");
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    @Override
    protected void onPostExecute(Boolean valid) {
        // Runs on the UI thread after the check. The listener has already heard any error from the
        // background thread.
        callback.onResult(false, valid);
    }
}
