package com.velnovex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.velnovex.example.AdExample;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import adserver.AdServer;

/**
 * The rules the banner rests on: error codes, banner sizes, the teardown of the ad shown, a request
 * after a failed one, and the device hash.
 */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {

    @Test
    public void dispatchErrorMapsServerCodesToErrorTypesAndDropsEmptyMessages() {
        AdExample.BannerActivity listener = new AdExample.BannerActivity();
        HandlerAdListener handler = new HandlerAdListener(new Handler(Looper.getMainLooper()), listener);
        // Codes 100, 120 and 130 map to INTEGRATION. Codes 140, 150 and 204 map to NO_FILL. Codes
        // 0 and 500 map to INTERNAL.
        for (int code : new int[]{100, 120, 130, 140, 150, 204, 0, 500}) {
            handler.dispatchError(code, "code " + code);
        }
        // Eight codes give eight events. This ninth call has an empty message and must add none.
        handler.dispatchError(100, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[error INTEGRATION, error INTEGRATION, error INTEGRATION, error NO_FILL, error NO_FILL,"
                + " error NO_FILL, error INTERNAL, error INTERNAL]", listener.events.toString());
    }

    @Test
    public void resizeBannerKeepsTheMinimumCapsToTheContainerAndFitsTheScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdView ad = new AdView(activity, new AdExample.BannerActivity());
        float density = activity.getResources().getDisplayMetrics().density;
        int screen = activity.getResources().getDisplayMetrics().widthPixels;

        // A request below 320 by 50 is raised to that minimum and scaled by density. At density 2
        // that is 640 by 100 pixels.
        ad.resizeBanner(200, 20);
        assertEquals(Math.round(320 * density), ad.getAdWidth());
        assertEquals(Math.round(50 * density), ad.getAdHeight());

        // A 300 by 250 container caps a 728 by 300 request to its own size.
        ad.cWidth = 300;
        ad.cHeight = 250;
        ad.resizeBanner(728, 300);
        assertEquals(Math.round(300 * density), ad.getAdWidth());
        assertEquals(Math.round(250 * density), ad.getAdHeight());

        // A zero container sets no cap. A width four times the screen is cut to the screen, and
        // the height shrinks by the same factor with truncation: at density 2, 100 gives 50.
        ad.cWidth = 0;
        ad.cHeight = 0;
        ad.resizeBanner(screen * 4, 100);
        assertEquals(screen, ad.getAdWidth());
        assertEquals((int) (100 * density / 4), ad.getAdHeight());
    }

    @Test
    public void theNextInlineAdDestroysTheOldOneAndTakesItsCloseControlAway() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdView ad = new AdView(activity, new AdExample.BannerActivity());
        activity.setContentView(ad);
        ad.parseAd(new JSONObject().put("content", "<p>Fresh flour</p>"), AdViewBase.BANNER_TYPE_RICH_MEDIA);
        AdExample.finishPage(ad);
        // The server's rich-media type is read under hidden names, so the test loads that branch.
        ad.loadRichMediaAd();
        WebView first = AdExample.finishPage(ad);
        View close = ad.findViewById(ad.getCloseButtonId());
        assertTrue(close instanceof ImageView);
        assertSame(ad, close.getParent());

        ad.loadRichMediaAd();
        assertNull(close.getParent());
        assertTrue(shadowOf(first).wasDestroyCalled());
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            assertFalse(log.throwable instanceof ClassCastException);
        }
    }

    @Test
    public void aRequestThatCouldNotBeBuiltLetsTheNextOneGo() throws Exception {
        AdServer server = AdServer.start(new File("stubs/adserver/ads.json"));
        AdConfig.setServerUrl(server.url());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdView ad = new AdView(activity, new AdExample.BannerActivity());
        activity.setContentView(ad);
        // An empty server URL means the request cannot be built. The next request must still go
        // out, and only that one reaches the server.
        AdConfig.setServerUrl("");
        ad.getAd();
        AdConfig.setServerUrl(server.url());
        ad.getAd();
        // Polls for up to five seconds, at 250 tries of 20 ms each.
        for (int i = 0; i < 250 && server.requests().isEmpty(); i++) {
            Thread.sleep(20);
        }
        server.stop();
        assertEquals(1, server.requests().size());
    }

    @Test
    public void theDeviceHashCoversEveryByteOfItsText() {
        // The two texts differ only in their last character, which comes after a non-ASCII one.
        // Their hashes must still differ.
        assertNotEquals(DeviceInfo2.digestToHexFormatted("Zeit \u00e91"), DeviceInfo2.digestToHexFormatted("Zeit \u00e92"));
    }
}
