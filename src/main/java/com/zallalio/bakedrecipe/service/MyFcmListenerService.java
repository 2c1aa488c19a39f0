/*
 * Turns each incoming Firebase data message into a system notification. onMessageReceived prints
 * the payload keys and hands the data map to sendNotification, which branches on push_type. A
 * NEW_APP message is shown at most once per advertised package, tracked as a comma-joined list
 * under RECEIVED_PUSH_APP_DATA, and only while that package is not installed; its notification
 * opens the message's link. Any other type opens MainActivity with the type, title, message and an
 * optional image URL as extras. Both branches post under the same notifyID, so a new notification
 * replaces the one still on screen.
 */
package com.zallalio.bakedrecipe.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zallalio.bakedrecipe.R;
import com.zallalio.bakedrecipe.activity.MainActivity;
import com.zallalio.bakedrecipe.storage.SharedPreferencesStorage;
import com.zallalio.bakedrecipe.util.PhoneManager;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFcmListenerService extends FirebaseMessagingService {

    private static final String TAG = "MyFcmListenerService";
    private static Object blocker = new Object();
    private final String ACTION_NOTIFICATION = "ACTION_NOTIFICATION";
    /**
     * Shared by both branches of sendNotification; NotificationManager.notify with an ID that is
     * already showing replaces that notification instead of adding a second one.
     */
    private int notifyID = 5955;

    public MyFcmListenerService() {
    }

    /** A refreshed token reaches the server through MyInstanceIDListenerService.onTokenRefresh. */
    @Override
    public void onNewToken(String token) {
        startService(new Intent(this, MyInstanceIDListenerService.class));
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {

        String from = message.getFrom();
        Map<String, String> data = message.getData();

        Set<String> keys = data.keySet();

        Iterator<String> iterator = keys.iterator();

        // Only the payload's keys are printed, one line each; their values are not.
        while (iterator.hasNext()) {

            System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~ MyFcmListenerService token=" + iterator.next());
        }

        sendNotification(data);

    }

    private void sendNotification(String message, Bundle bundle) {

    }

    private void sendNotification(Map<String, String> data) {

        // Each lookup returns null when its key is absent, and title and message are passed on to
        // the notification and the extras as they are, null included.
        String pushType = data.get("push_type");
        String title = data.get("title");
        String message = data.get("message");
        String strImage = "";

        // NEW_APP messages open the link in extra_data; every other type, or none, opens
        // MainActivity with the payload as extras.
        if ("NEW_APP".equalsIgnoreCase(pushType)) {
            if (data.containsKey("extra_data")) {
                try {
                    JSONObject extra_data = new JSONObject(data.get("extra_data"));
                    String link = "";
                    if (!extra_data.isNull("link"))
                        link = extra_data.getString("link");
                    String packageName = "";
                    if (!extra_data.isNull("packageName"))
                        packageName = extra_data.getString("packageName");

                    // Reads back as the empty string until something is stored, so the first
                    // recorded package yields a list that starts with a comma.
                    String strNewApps = SharedPreferencesStorage.getStringValue(getApplicationContext(), SharedPreferencesStorage.RECEIVED_PUSH_APP_DATA);

                    // Each advertised package is only announced once
                    if (packageName.length() > 0 && !(strNewApps + ", ").contains(", " + packageName + ", ")) {
                        // Wrapping both sides in ", " matches whole entries only: starting from
                        // "", package a.b stores ", a.b"; a later a.b finds ", a.b, " inside ",
                        // a.b, " and returns, while a.bc does not match it.
                        strNewApps = strNewApps + ", " + packageName;

                        SharedPreferencesStorage.setStringValue(getApplicationContext(), SharedPreferencesStorage.RECEIVED_PUSH_APP_DATA, strNewApps);
                    } else {
                        // Reached for a duplicate and also for an empty packageName, so neither
                        // shows a notification.
                        return;
                    }
                    System.out.println("~~~~~~~~~~~~~~~~~~~~extra_data=~" + extra_data.toString());

                    // The package is recorded as seen even when it is already installed; in that
                    // case nothing goes to NEW_APP_DATA and no notification is posted, and it is
                    // never announced later.
                    if (packageName != null && !PhoneManager.isPackageInstalled(packageName, getApplicationContext())) {
                        // Overwrites any earlier value, so only the JSON of the latest advertised
                        // app that was not installed is kept.
                        SharedPreferencesStorage.setStringValue(getApplicationContext(), SharedPreferencesStorage.NEW_APP_DATA, extra_data.toString());

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));

                        Uri defaultSoundUri = RingtoneManager
                                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        PendingIntent contentIntent = PendingIntent.getActivity(
                                getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                        NotificationCompat.Builder builder = new NotificationCompat.Builder(MyFcmListenerService.this)
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setSound(defaultSoundUri)
                                .setLights(Color.BLUE, 500, 1000)
                                .setAutoCancel(true)
                                .setPriority(Notification.PRIORITY_HIGH)
                                .setContentIntent(contentIntent);

                        builder.setContentTitle(title);

                        builder.setContentText(message);

                        NotificationManager notificationManager =
                                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                        Notification notification = builder.build();

                        notificationManager.notify(notifyID, notification);
                    }

                } catch (Exception e) {
                    // Any failure, a malformed extra_data string included, drops the notification;
                    // a failure after the package list was saved still leaves that package marked
                    // as seen.
                    e.printStackTrace();
                }
            }
        } else {
            if (data.containsKey("extra_data")) {
                try {
                    JSONObject extra_data = new JSONObject(data.get("extra_data"));
                    if (!extra_data.isNull("image"))
                        strImage = extra_data.getString("image");
                } catch (JSONException e) {
                    // A malformed extra_data only loses the image: strImage stays empty and the
                    // notification is still posted.
                    e.printStackTrace();
                }
            }

            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            // CLEAR_TASK together with NEW_TASK starts MainActivity in a fresh task and discards
            // activities already in it; NEW_TASK is required because a service is not an activity
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // PendingIntents with the same request code match when their intents are equal, and
            // the action is part of that comparison; the timestamp makes each action unique, so
            // FLAG_UPDATE_CURRENT does not rewrite the extras held by an earlier notification's
            // intent.
            intent.setAction(ACTION_NOTIFICATION + System.currentTimeMillis());

            intent.putExtra("TYPE", pushType);
            intent.putExtra("TITLE", title);
            intent.putExtra("MESSAGE", message);
            intent.putExtra("IMAGE_URL", strImage);

            Uri defaultSoundUri = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            PendingIntent contentIntent = PendingIntent.getActivity(
                    getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(MyFcmListenerService.this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setSound(defaultSoundUri)
                    .setLights(Color.BLUE, 500, 1000)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContentIntent(contentIntent);

            builder.setContentTitle(title);

            builder.setContentText(message);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            Notification notification = builder.build();

            notificationManager.notify(notifyID, notification);
        }

    }

}
