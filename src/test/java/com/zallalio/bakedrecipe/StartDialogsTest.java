package com.zallalio.bakedrecipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.appupdater.AppUpdaterUtils;
import com.sun.net.httpserver.HttpServer;
import com.zallalio.bakedrecipe.activity.MainActivity;
import com.zallalio.bakedrecipe.storage.SharedPreferencesStorage;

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
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import recipeserver.AppServer;

/** The dialogs and tab that MainActivity opens on start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartDialogsTest.StorePageAddress.class, instrumentedPackages = "com.github.javiersantos.appupdater")
public class StartDialogsTest {

    /**
     * The update check reads the store's page at a fixed address; this points that address at the
     * test's own store page, so the real check runs against it.
     */
    @Implements(AppUpdaterUtils.class)
    public static class StorePageAddress {
        /**
         * Set in setUp before any launch. The update check then reads the test's store page
         * instead of the address it passes in.
         */
        static String page;
        @RealObject
        private AppUpdaterUtils real;

        /**
         * This shadow only takes effect because the Config lists the appupdater package under
         * instrumentedPackages. Robolectric applies shadows only to classes it instruments.
         */
        @Implementation
        protected AppUpdaterUtils setUpdateXML(String updateXML) {
            // The argument is ignored. This sets the library's private field by name, so renaming
            // that field in the library breaks this line at run time.
            ReflectionHelpers.setField(real, "updateXML", page);
            return real;
        }
    }

    private AppServer server;
    private HttpServer store;
    /**
     * Written on the store's server thread and read on the test thread, hence atomic.
     */
    private final AtomicInteger storeVisits = new AtomicInteger();
    /**
     * Volatile so that a version changed by the test is seen by the store's server thread on the
     * next visit.
     */
    private volatile String storeVersion = "1.0";
    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.startProviders();
        server = Host.startServer();
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, so runs don't clash over a fixed one.
        store = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        store.createContext("/store", exchange -> {
            byte[] page = ("<div>Current Version</div><span><div><span>" + storeVersion + "</span></div></span>").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
            // Counted only after the body is written and closed, so a visit count of 1 means the
            // whole page was sent.
            storeVisits.incrementAndGet();
        });
        store.start();
        // Built after start(), because only then is the chosen port known.
        StorePageAddress.page = "http://" + store.getAddress().getAddress().getHostAddress() + ":" + store.getAddress().getPort() + "/store";
    }

    @After
    public void tearDown() {
        server.stop();
        store.stop(0);
    }

    private MainActivity launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private MainActivity launch() {
        return launch(new Intent(app, MainActivity.class));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The title of a styled dialog (header, title, description). */
    private static String title(MaterialDialog dialog) {
        // Child 1 is the title only while the custom view keeps the order header, title,
        // description.
        return ((TextView) ((ViewGroup) dialog.getCustomView()).getChildAt(1)).getText().toString();
    }

    @Test
    public void notificationLaunchShowsItsTitleMessageAndOk() {
        launch(new Intent(app, MainActivity.class).putExtra("TYPE", "NOTIFICATION")
                .putExtra("TITLE", "Fresh bakes").putExtra("MESSAGE", "New recipes this week").putExtra("IMAGE_URL", ""));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Fresh bakes", text(dialog, R.id.notification_title));
        assertEquals("New recipes this week", text(dialog, R.id.notification_message));
        assertEquals("OK", text(dialog, R.id.positive_txt));
        // A notification dialog offers only one button.
        assertEquals(View.GONE, dialog.findViewById(R.id.cancel_btn).getVisibility());
        dialog.findViewById(R.id.notification_btn).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sharingLaunchOpensTheSharingZoneTab() {
        MainActivity main = launch(new Intent(app, MainActivity.class).putExtra("TYPE", "SHARING"));
        assertEquals(3, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void storedNewAppIsAnnouncedUntilEitherButtonClearsIt() {
        String newApp = "{\"title\":\"Bread Timer\",\"message\":\"Never overbake again\",\"link\":\"market://details?id=com.example.breadtimer\"}";
        SharedPreferencesStorage.setStringValue(app, "NEW_APP_DATA", newApp);
        MainActivity main = launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Bread Timer", text(dialog, R.id.notification_title));
        dialog.findViewById(R.id.notification_btn).performClick();
        assertEquals("market://details?id=com.example.breadtimer", shadowOf(main).getNextStartedActivity().getDataString());
        // OK clears the stored announcement as well as opening its link.
        assertEquals("", SharedPreferencesStorage.getStringValue(app, "NEW_APP_DATA"));

        // Stored again because the first click cleared it.
        SharedPreferencesStorage.setStringValue(app, "NEW_APP_DATA", newApp);
        main = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
        // Cancel opens nothing but still clears the announcement.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("", SharedPreferencesStorage.getStringValue(app, "NEW_APP_DATA"));
    }

    @Test
    public void ratingPromptComesOnTheThirdLaunchAndItsButtonsDoWhatTheySay() {
        launch();
        launch();
        // This also passes when no dialog was shown at all, since null is no MaterialDialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        launch();
        MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        prompt.getActionButton(DialogAction.NEGATIVE).performClick();
        // Declining resets the launch count, so the prompt comes back three launches later.
        assertEquals(0, SharedPreferencesStorage.getIntValue(app, "RATE_COUNT"));

        launch();
        launch();
        MainActivity main = launch();
        prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Baked Recipe", title(prompt));
        prompt.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(SharedPreferencesStorage.getBooleanValue(app, "IS_RATE"));
        assertEquals("market://details?id=com.zallalio.bakedrecipe", shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(prompt.isShowing());
    }

    @Test
    public void serverNamingAnotherPackageShowsTheDownloadDialog() throws Exception {
        server.state().getJSONArray("packages").getJSONObject(0)
                .put("actualPackageId", "com.zallalio.bakedrecipe2").put("url", "https://example.com/bakedrecipe.apk");
        MainActivity main = launch();
        // The download dialog follows the package check's reply from the server, so it is awaited
        // rather than checked at once.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Download", title(dialog));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("https://example.com/bakedrecipe.apk", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void aNewerVersionInTheStoreShowsTheUpdateDialogAndTheSameVersionDoesNot() throws Exception {
        launch();
        // Waiting for the visit alone is not enough. The sleep gives the check time to act on the
        // page before the test asserts that no dialog came.
        Host.waitFor(() -> storeVisits.get() == 1);
        Thread.sleep(300);
        Host.waitFor(() -> true);
        // The store's 1.0 is the same version, so no update is offered.
        assertNull(ShadowDialog.getLatestDialog());

        // Read by the store handler on the next launch's visit.
        storeVersion = "1.2";
        launch();
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertEquals("Update available", title((MaterialDialog) ShadowDialog.getLatestDialog()));
    }
}
