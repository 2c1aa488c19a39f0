package com.zallalio.bakedrecipe.service;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.zallalio.bakedrecipe.storage.SharedPreferencesStorage;

/**
 * Stores the refreshed FCM token in preferences whenever the instance id service issues a new one.
 */
public class MyInstanceIDListenerService extends FirebaseInstanceIdService {
    private static final String TAG = "MyInstanceIDLS";

    private FirebaseInstanceIdService service;

    @Override
    public void onTokenRefresh() {

        service = MyInstanceIDListenerService.this;

        String token = FirebaseInstanceId.getInstance().getToken();

        // Written before sendRegistrationToServer, which checks this stored value rather than its
        // argument.
        SharedPreferencesStorage.setStringValue(this, SharedPreferencesStorage.FCM_TOKEN, token);

        sendRegistrationToServer(token);
    }


    private void sendRegistrationToServer(String token) {

        // Only true when the token just stored was non-empty; the default for a missing key is "".
        if (SharedPreferencesStorage.getStringValue(this, SharedPreferencesStorage.FCM_TOKEN).length() > 0) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                }
            });

            thread.start();
        }

    }
}
