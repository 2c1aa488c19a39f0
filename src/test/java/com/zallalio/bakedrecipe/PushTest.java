package com.zallalio.bakedrecipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.zallalio.bakedrecipe.activity.MainActivity;
import com.zallalio.bakedrecipe.activity.SplashActivity;
import com.zallalio.bakedrecipe.service.MyFcmListenerService;
import com.zallalio.bakedrecipe.service.MyInstanceIDListenerService;
import com.zallalio.bakedrecipe.service.RegistrationIntentService;
import com.zallalio.bakedrecipe.storage.SharedPreferencesStorage;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import recipeserver.AppServer;

/**
 * The firebase iid package is instrumented so Robolectric can apply this shadow to a library
 * class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushTest.PushServiceToken.class, instrumentedPackages = "com.google.firebase.iid")
public class PushTest {

    /** Stands in for the push service: under Robolectric it has no Google Play services to ask. */
    @Implements(FirebaseInstanceId.class)
    public static class PushServiceToken {
        /**
         * Static, so it outlives a test; null means no token is available.
         */
        static String token;

        @Implementation
        protected String getToken() {
            return token;
        }
    }

    private AppServer server;
    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        Host.startProviders();
        server = Host.startServer();
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Reset because the static token would otherwise carry over from an earlier test.
        PushServiceToken.token = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException on the
     * last key.
     */
    private static void receive(String... keysAndValues) {
        Bundle data = new Bundle();
        // Every message built here carries the same "from" field.
        data.putString("from", "1234567890");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        // A fresh service per message; onMessageReceived runs directly on the test thread, so the
        // notification is posted when this returns.
        Robolectric.setupService(MyFcmListenerService.class).onMessageReceived(new RemoteMessage(data));
    }

    private JSONArray received(String table) {
        // Null when the server holds no such table yet.
        return server.state().optJSONArray(table);
    }

    @Test
    public void aMessagePostsANotificationThatOpensMainActivityWithItsText() {
        receive("push_type", "NOTIFICATION", "title", "Fresh bakes", "message", "New recipes", "extra_data", "{\"image\":\"/img/1.jpg\"}");
        // Every push type posts under id 5955, so a later message replaces an earlier one; tests
        // call cancelAll between messages to be sure they read the new one.
        Notification posted = notifications.getNotification(5955);
        assertEquals("Fresh bakes", posted.extras.getString(Notification.EXTRA_TITLE));
        // The intent the PendingIntent wraps, that is, what a tap on the notification starts.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("NOTIFICATION", tap.getStringExtra("TYPE"));
        assertEquals("New recipes", tap.getStringExtra("MESSAGE"));
        assertEquals("/img/1.jpg", tap.getStringExtra("IMAGE_URL"));

        // Opening MainActivity from the tap intent shows the message in a dialog.
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        assertEquals("Fresh bakes", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.notification_title)).getText().toString());
    }

    @Test
    public void aMessageWithoutExtraDataWithBrokenExtraDataOrWithoutATypeStillNotifies() {
        receive("push_type", "SHARING", "title", "Shared", "message", "A new recipe");
        // With no extra_data, IMAGE_URL is an empty string, not null.
        assertEquals("", shadowOf(notifications.getNotification(5955).contentIntent).getSavedIntent().getStringExtra("IMAGE_URL"));
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Unparsable extra_data still notifies and also gives an empty IMAGE_URL.
        receive("push_type", "SHARING", "title", "Shared", "message", "Another", "extra_data", "{not json");
        Intent tap = shadowOf(notifications.getNotification(5955).contentIntent).getSavedIntent();
        assertEquals("SHARING", tap.getStringExtra("TYPE"));
        assertEquals("", tap.getStringExtra("IMAGE_URL"));
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // A message without push_type still notifies and keeps its text.
        receive("title", "Untyped", "message", "No push type");
        assertEquals("No push type", shadowOf(notifications.getNotification(5955).contentIntent).getSavedIntent().getStringExtra("MESSAGE"));
    }

    @Test
    public void aNewAppIsStoredForTheNextStartAndAnnouncedOnce() {
        String extra = "{\"packageName\":\"com.example.breadtimer\",\"link\":\"market://details?id=com.example.breadtimer\","
                + "\"title\":\"Bread Timer\",\"message\":\"Never overbake again\"}";
        receive("push_type", "NEW_APP", "title", "Bread Timer", "message", "Never overbake again", "extra_data", extra);
        // For NEW_APP the tap intent carries the link from extra_data as its data.
        assertEquals("market://details?id=com.example.breadtimer",
                shadowOf(notifications.getNotification(5955).contentIntent).getSavedIntent().getDataString());
        // The announced app is kept under NEW_APP_DATA for the next start.
        assertTrue(SharedPreferencesStorage.getStringValue(app, "NEW_APP_DATA").contains("Bread Timer"));

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        receive("push_type", "NEW_APP", "title", "Bread Timer", "message", "Again", "extra_data", extra);
        // With the same app already stored, a repeated message posts nothing.
        assertNull(notifications.getNotification(5955));
    }

    @Test
    public void aBrokenNewAppMessagePostsNothing() {
        receive("push_type", "NEW_APP", "title", "T", "message", "M", "extra_data", "{not json");
        assertNull(notifications.getNotification(5955));
        // A broken NEW_APP message stores nothing; an unset key reads back as "".
        assertEquals("", SharedPreferencesStorage.getStringValue(app, "NEW_APP_DATA"));
    }

    @Test
    public void aTokenTheLibraryDeliversIsStoredAndSentToTheServer() throws Exception {
        PushServiceToken.token = "fcm-token-2"; // the instance id store holds the token it delivers
        // The intent is delivered the way the library would deliver it; the listener answers by
        // starting MyInstanceIDListenerService.
        Robolectric.setupService(MyFcmListenerService.class)
                .handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-token-2"));
        Intent refresh = shadowOf(app).getNextStartedService();
        assertEquals(MyInstanceIDListenerService.class.getName(), refresh.getComponent().getClassName());
        // Robolectric only records started services, so the command is run by hand.
        Robolectric.buildService(MyInstanceIDListenerService.class, refresh).create().startCommand(0, 1);
        assertEquals("fcm-token-2", SharedPreferencesStorage.getStringValue(app, "FCM_TOKEN"));
        // The token is sent from a worker thread, so the test waits until the server has recorded
        // it.
        Host.waitFor(() -> received("fcmTokens").length() == 1);
        assertEquals("fcm-token-2", received("fcmTokens").getJSONObject(0).getString("fcmToken"));
        assertEquals("0", received("fcmTokens").getJSONObject(0).getString("categoryId"));
    }

    @Test
    public void theLauncherStartsRegistrationWhichStoresAndSendsItsToken() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        // onHandleIntent runs directly on the test thread, so the token is stored and sent before
        // it returns and no wait is needed.
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().get().onHandleIntent(registration);
        String token = SharedPreferencesStorage.getStringValue(app, "FCM_TOKEN");
        // The test needs only a non-empty token that matches what the server received.
        assertTrue(token.length() > 0);
        assertEquals(token, received("tokens").getJSONObject(0).getString("token"));
    }

    @Test
    public void mainActivitySendsAnAvailableTokenOnStart() throws Exception {
        // The first start, while no token is available, must send nothing, so exactly one row
        // appears after the second start.
        Robolectric.buildActivity(MainActivity.class).setup();
        PushServiceToken.token = "fcm-token-1";
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.waitFor(() -> received("fcmTokens").length() == 1);
        assertEquals("fcm-token-1", received("fcmTokens").getJSONObject(0).getString("fcmToken"));
    }
}
