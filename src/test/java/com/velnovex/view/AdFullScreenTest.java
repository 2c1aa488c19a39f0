package com.velnovex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.velnovex.example.AdExample;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import adserver.AdServer;

/** Full-screen ads through Main, and the in-ad browser. */
@RunWith(RobolectricTestRunner.class)
public class AdFullScreenTest {

    private AdServer server;
    private Application app;
    private AdExample.BannerActivity listener;
    private Main main;
    /**
     * Every AdActivity a test starts. tearDown takes each one through pause, stop and destroy, so
     * a test that destroys one itself removes it from this list first.
     */
    private final List<ActivityController<AdActivity>> shown = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AdServer.start(new File("stubs/adserver/ads.json"));
        // Set before any load, so Main's requests go to the stub server.
        AdConfig.setServerUrl(server.url());
        listener = new AdExample.BannerActivity();
        main = new Main(Robolectric.buildActivity(Activity.class).setup().get(), listener);
    }

    @After
    public void tearDown() {
        for (ActivityController<AdActivity> ad : shown) {
            ad.pause().stop().destroy();
        }
        server.stop();
    }

    /** Asks Main for an interstitial and starts the AdActivity that the library opens for it. */
    private ActivityController<AdActivity> interstitial() throws Exception {
        main.loadAd(AdConfig.AdType.interstitial);
        AdExample.waitFor(listener.events, "cached interstitial");
        main.showAd(AdConfig.AdType.interstitial);
        // Robolectric only records the start, so the test builds AdActivity from that same intent.
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), shown.getComponent().getClassName());
        ActivityController<AdActivity> ad = Robolectric.buildActivity(AdActivity.class, shown).setup();
        this.shown.add(ad);
        return ad;
    }

    @Test
    public void interstitialIsFetchedShownFullScreenAndClosed() throws Exception {
        ActivityController<AdActivity> ad = interstitial();
        // "loaded" arrives only after the ad's page has finished.
        AdExample.finishPage(ad.get().getWindow().getDecorView());
        AdExample.waitFor(listener.events, "loaded");
        assertEquals("[cached interstitial, loading, loaded]", listener.events.toString());

        // A click on the view with this id must finish the activity. "closed" follows only once
        // the activity is destroyed below.
        ad.get().findViewById(439759797).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ad.get().isFinishing());
        // Removed so that tearDown does not destroy it a second time.
        shown.remove(ad);
        ad.pause().stop().destroy();
        AdExample.waitFor(listener.events, "closed");
    }

    @Test
    public void anInterstitialThatNeverLoadsEndsInTheTimeoutError() throws Exception {
        ActivityController<AdActivity> ad = interstitial();
        // The page is never finished and the looper runs 31 seconds ahead, so the load times out.
        // It reports NETWORK and finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        AdExample.waitFor(listener.events, "error NETWORK");
        assertTrue(ad.get().isFinishing());
    }

    @Test
    public void anInterstitialShownAfterASecondLoadBeganKeepsItsOwnListener() throws Exception {
        JSONObject ad = new JSONObject(new String(Files.readAllBytes(new File("stubs/adserver/ads.json").toPath()), "UTF-8"))
                .getJSONObject("interstitial");
        Handler handler = new Handler(Looper.getMainLooper());
        HandlerAdListener first = new HandlerAdListener(handler, listener);
        // The assertions below prove something only if the two request ids differ. The pause
        // creates the listeners at different moments.
        Thread.sleep(5);
        HandlerAdListener second = new HandlerAdListener(handler, listener);
        AdLoader firstLoad = new AdLoader(app, ad, first);
        // The second load starts after the first but is never shown. firstLoad must still carry
        // its own listener's id.
        new AdLoader(app, ad, second);
        // Drops the starts made so far, so the next started activity is the one firstLoad opens.
        shadowOf(app).clearNextStartedActivities();
        // As the first load does once its rich-media script arrives.
        firstLoad.showAd();
        String extras = shadowOf(app).getNextStartedActivity().getExtras().toString();
        assertTrue(extras.contains(first.getRequestId()));
        assertFalse(extras.contains(second.getRequestId()));
    }

    @Test
    public void appWallAnswerReachesHandleResponseWhichFindsNoStatusAndShowsNothing() throws Exception {
        // The appwall answer is cached, but showing it starts no activity and reports no event
        // beyond "cached appwall".
        main.loadAd(AdConfig.AdType.appwall);
        AdExample.waitFor(listener.events, "cached appwall");
        main.showAd(AdConfig.AdType.appwall);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("[cached appwall]", listener.events.toString());
        // The first request to the server names the full-screen type.
        assertEquals("appwall", server.requests().get(0).getJSONObject("params").getString("fullscreen_type"));
    }

    @Test
    public void aClickOpensTheBrowserWhichDownloadsSharesAndOpens() throws Exception {
        ActivityController<AdActivity> ad = interstitial();
        WebView page = AdExample.finishPage(ad.get().getWindow().getDecorView());
        // A click on the page reports "clicked" and starts a view of the ad's link.
        page.performClick();
        AdExample.waitFor(listener.events, "clicked");
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals("https://flour.example/sale", link.getDataString());

        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, link).setup().get();
        WebView web = (WebView) AdExample.webView(browser.getWindow().getDecorView());
        assertEquals("https://flour.example/sale", shadowOf(web).getLastLoadedUrl());

        // A download first asks for confirmation. Only the positive button hands exactly one
        // request to DownloadManager.
        shadowOf(web).getDownloadListener().onDownloadStart("https://flour.example/recipes.pdf", "", "", "application/pdf", 1000);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());

        // The page reaches the browser through the JavaScript interface named "adBrowser".
        BrowserActivity.Bridge bridge = (BrowserActivity.Bridge) shadowOf(web).getJavascriptInterface("adBrowser");
        bridge.share("Flour sale", "20% off");
        Intent shared = shadowOf(browser).getNextStartedActivity();
        assertTrue(shared.getExtras().toString().contains("20% off"));
        // The address has no scheme, so the check looks only at how the data ends.
        bridge.open("flour.example/sale");
        assertTrue(shadowOf(browser).getNextStartedActivity().getDataString().endsWith("flour.example/sale"));
    }

    @Test
    public void calendarDataWithoutDatesOrMalformedStartsNoInsert() throws Exception {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        BrowserActivity.Bridge bridge = browser.new Bridge();
        // Neither an object without dates nor text that is not JSON may start a calendar insert.
        bridge.createCalendarEvent("{}");
        bridge.createCalendarEvent("{not json");
        assertNull(shadowOf(browser).getNextStartedActivityForResult());

        // An empty recurrence yields empty strings, even for a date with no fields given.
        assertEquals("", new CalendarEvent.Recurrence("{}").getRrule());
        assertEquals("", new CalendarEvent.Recurrence("{}").getDate(new short[0]));
        try {
            new CalendarEvent.Recurrence("{not json");
            throw new AssertionError("malformed recurrence accepted");
        } catch (JSONException expected) {
            // the insert then goes ahead without a recurrence
        }
    }
}
