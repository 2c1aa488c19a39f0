/*
 * Stand-in for Google's GCM instance-id registration (play-services-iid, not served by any
 * registry; a push service is not rebuilt here). getToken registers the app once per sender and
 * scope: it makes a random token, keeps it in this app's own preferences and hands back the same
 * token until the app's data is cleared.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private final SharedPreferences store;

    private InstanceID(Context context) {
        store = context.getApplicationContext().getSharedPreferences("gms_instance_id", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String authorizedEntity, String scope, Bundle options) throws IOException {
        if (authorizedEntity == null || authorizedEntity.length() == 0) {
            throw new IOException("INVALID_SENDER");
        }
        String key = authorizedEntity + "|" + scope;
        String token = store.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "") + ":" + authorizedEntity;
            store.edit().putString(key, token).commit();
        }
        return token;
    }
}
