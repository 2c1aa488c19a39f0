package com.velnovex.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.velnovex.view.AdConfig;
import com.velnovex.view.AdView;
import com.zallalio.bakedrecipe.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import adserver.AdServer;

/** The inline banner, from a layout and from code, against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {

    private AdServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test starts its own server from the file, so its request count starts at 0.
        server = AdServer.start(new File("stubs/adserver/ads.json"));
        AdConfig.setServerUrl(server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The two permissions the library needs; the last test leaves them out to get an INTEGRATION
     * error.
     */
    private void grantDeclaredPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    @Test
    public void bannerFromALayoutLoadsShowsReportsAClickAndCloses() throws Exception {
        grantDeclaredPermissions();
        AdExample.BannerActivity activity = Robolectric.buildActivity(AdExample.BannerActivity.class).setup().get();
        AdView ad = (AdView) activity.findViewById(R.id.ad_view);
        WebView page = AdExample.finishPage(ad);
        AdExample.waitFor(activity.events, "loaded");
        assertEquals("[loading, loaded]", activity.events.toString());
        assertEquals(View.VISIBLE, ad.getVisibility());
        // Exactly one ad request for one banner load.
        assertEquals(1, server.requests().size());

        page.performClick();
        AdExample.waitFor(activity.events, "clicked");
        assertEquals("https://flour.example/offer", shadowOf(app).getNextStartedActivity().getDataString());

        ad.stopAd();
        AdExample.waitFor(activity.events, "closed");
        // Stopping removes the WebView and hides the banner.
        assertNull(AdExample.webView(ad));
        assertEquals(View.GONE, ad.getVisibility());
    }

    @Test
    public void bannerFromCodeLoadsTheSameWay() throws Exception {
        grantDeclaredPermissions();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdExample.BannerActivity listener = new AdExample.BannerActivity();
        AdView ad = new AdView(activity, listener);
        FrameLayout page = new FrameLayout(activity);
        page.addView(ad);
        activity.setContentView(page);
        // Unlike the layout case, loadAd is called here by the test.
        ad.loadAd();
        AdExample.finishPage(ad);
        AdExample.waitFor(listener.events, "loaded");
        assertEquals("[loading, loaded]", listener.events.toString());
    }

    @Test
    public void aBannerTakenOffTheScreenAndPutBackFetchesAgain() throws Exception {
        grantDeclaredPermissions();
        // Restarted on a copy of the answers whose inappad refresh is 1.
        server.stop();
        File ads = File.createTempFile("ads", ".json");
        JSONObject answers = new JSONObject(new String(Files.readAllBytes(new File("stubs/adserver/ads.json").toPath()), "UTF-8"));
        answers.getJSONObject("inappad").put("refresh", 1);
        Files.write(ads.toPath(), answers.toString().getBytes("UTF-8"));
        server = AdServer.start(ads);
        AdConfig.setServerUrl(server.url());
        AdExample.BannerActivity activity = Robolectric.buildActivity(AdExample.BannerActivity.class).setup().get();
        AdView ad = (AdView) activity.findViewById(R.id.ad_view);
        AdExample.finishPage(ad);
        AdExample.waitFor(activity.events, "loaded");

        // Taking the banner off the window and putting it back must cause another request.
        ViewGroup page = (ViewGroup) ad.getParent();
        page.removeView(ad);
        page.addView(ad);
        int before = server.requests().size();
        // Polls up to 250 × 20 ms = 5 s for a request beyond the earlier count.
        for (int i = 0; i < 250 && server.requests().size() == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(server.requests().size() > before);
        ad.stopAd();
    }

    @Test
    public void withoutANetworkTheListenerHearsANetworkError() throws Exception {
        grantDeclaredPermissions();
        // No active network: the error comes before any request reaches the server.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AdExample.BannerActivity activity = Robolectric.buildActivity(AdExample.BannerActivity.class).setup().get();
        AdExample.waitFor(activity.events, "error NETWORK");
        assertEquals(0, server.requests().size());
    }

    @Test
    public void anAppMissingADeclarationHearsAnIntegrationErrorAndSendsNoRequest() throws Exception {
        // No permissions are granted here, unlike the other tests.
        AdExample.BannerActivity activity = Robolectric.buildActivity(AdExample.BannerActivity.class).setup().get();
        AdExample.waitFor(activity.events, "error INTEGRATION");
        // Gives a late request or event 1.5 s to show up before asserting none came.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, server.requests().size());
        assertEquals("[error INTEGRATION]", activity.events.toString());
    }
}
