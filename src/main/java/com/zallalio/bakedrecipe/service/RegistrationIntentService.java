/*
 * Obtains a push token from Instance ID for the project id in resources, saves it under FCM_TOKEN
 * and reports it to the server as a JSON body with a single token field. IntentService runs
 * onHandleIntent on a worker thread, so the blocking token fetch and the network exchange happen
 * inline.
 */
package com.zallalio.bakedrecipe.service;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;
import com.zallalio.bakedrecipe.R;
import com.zallalio.bakedrecipe.io.InternetConnection;
import com.zallalio.bakedrecipe.storage.SharedPreferencesStorage;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        InstanceID instanceID = InstanceID.getInstance(this);
        String token = null;
        try {
            // Blocks until a token is issued and may throw IOException, which the outer catch
            // logs; nothing is then saved or sent.
            token = instanceID.getToken(getString(R.string.GCM_PROJECT_ID),
                    "GCM", null);

            SharedPreferencesStorage.setStringValue(this, SharedPreferencesStorage.FCM_TOKEN, token);
            System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~RegistrationIntentService token = " + token);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", token);
            InternetConnection connection = new InternetConnection("/servlet/AppUpdateTokenServlet", 0);
            // Any failure in the server exchange is only logged; the token has already been saved
            // above.
            try {
                connection.connect();
                byte[] response = connection.sendResponse(getApplicationContext(), jsonObject.toString());
                // The reply is decoded as UTF-8 and must parse as a JSON object, otherwise the
                // inner catch logs the error.
                String strResponse = new String(response, "UTF-8");
                JSONObject json = new JSONObject(strResponse);

                if (!json.isNull("isSuccess"))
                    json.getBoolean("isSuccess");

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // Runs after a failed exchange too, with its own catch so a failure while
                    // disconnecting is only logged as well.
                    connection.disconnect();
                } catch (Exception t) {
                    t.printStackTrace();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
