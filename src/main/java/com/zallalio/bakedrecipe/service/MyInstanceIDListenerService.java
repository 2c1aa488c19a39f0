/*
 * Each start runs one refresh and then stops itself. The refresh reads the current instance token,
 * saves it, and when the saved value is non-empty posts it with the category id from resources on
 * a new thread.
 */
package com.zallalio.bakedrecipe.service;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.zallalio.bakedrecipe.R;
import com.zallalio.bakedrecipe.io.InternetConnection;
import com.zallalio.bakedrecipe.storage.SharedPreferencesStorage;

import org.json.JSONObject;

/**
 * Stores the refreshed FCM token in preferences whenever the instance id service issues a new one,
 * and sends it to the server.
 */
public class MyInstanceIDListenerService extends FirebaseInstanceIdService {
    private static final String TAG = "MyInstanceIDLS";

    private FirebaseInstanceIdService service;

    /** Started by MyFcmListenerService.onNewToken; the token library calls no onTokenRefresh. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public void onTokenRefresh() {

        service = MyInstanceIDListenerService.this;

        // getToken returns null while no token is available yet; storing null removes the
        // FCM_TOKEN entry, which then reads back as the empty string.
        String token = FirebaseInstanceId.getInstance().getToken();

        SharedPreferencesStorage.setStringValue(this, SharedPreferencesStorage.FCM_TOKEN, token);

        sendRegistrationToServer(token);
    }


    private void sendRegistrationToServer(final String token) {

        // Checks the value just saved rather than the argument, so a null or empty token skips the
        // upload.
        if (SharedPreferencesStorage.getStringValue(this, SharedPreferencesStorage.FCM_TOKEN).length() > 0) {
            // The request runs on its own thread because network I/O is not allowed on the main
            // thread, where service callbacks run.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Sent as MainActivity.updateFCMToken sends it; failures are only logged.
                    InternetConnection con = null;
                    try {
                        JSONObject jsObject = new JSONObject();
                        jsObject.put("fcmToken", token);
                        jsObject.put("categoryId", getString(R.string.parent_category_id));

                        con = new InternetConnection("/servlet/AppUpdateFCMServlet", 0);
                        con.sendResponse(getApplicationContext(), jsObject.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (con != null) {
                            con.disconnect();
                        }
                    }
                }
            });

            thread.start();
        }

    }
}
