package com.velnovex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.VideoView;

import com.velnovex.example.AdExample;
import com.zallalio.bakedrecipe.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import adserver.AdServer;

/** Video (VAST) ads inline and full screen, overlay ads, AdActivity's permission request, location. */
@RunWith(RobolectricTestRunner.class)
public class AdVideoTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AdServer server;
    private Application app;
    private AdExample.BannerActivity listener;
    /**
     * AdActivities to destroy in tearDown. A test that destroys one itself removes it first.
     */
    private final List<ActivityController<AdActivity>> shown = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granted before every test, so Main and AdView can go to the network.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        listener = new AdExample.BannerActivity();
    }

    @After
    public void tearDown() {
        for (ActivityController<AdActivity> ad : shown) {
            ad.pause().stop().destroy();
        }
        // Stops only the last server started. This is why every test, even one that needs no
        // server, starts one.
        server.stop();
    }

    /** The stand-in ad server with its own ads and media, or with ads.json's inline slot answering the given VAST. */
    private void startServer(String inlineVast) throws Exception {
        File ads = new File("stubs/adserver/ads.json");
        if (inlineVast != null) {
            File dir = folder.newFolder();
            File media = new File(dir, "media");
            media.mkdirs();
            // The media is copied beside the written ads.json, so the VAST's /media/flour.mp4 can
            // still be fetched.
            Files.copy(new File("stubs/adserver/media/flour.mp4").toPath(), new File(media, "flour.mp4").toPath());
            ads = new File(dir, "ads.json");
            // The written file answers only the "inappad" slot, with the given VAST.
            Files.write(ads.toPath(), new JSONObject().put("inappad", new JSONObject().put("vast", inlineVast)).toString().getBytes("UTF-8"));
        }
        server = AdServer.start(ads);
        AdConfig.setServerUrl(server.url());
    }

    private boolean requested(String path) {
        for (JSONObject request : server.requests()) {
            // optString gives "" for a request without a path, so such a request never matches.
            if (request.optString("path").equals(path)) {
                return true;
            }
        }
        return false;
    }

    private static String vast(String body) {
        return "<VAST version=\"3.0\">" + body + "</VAST>";
    }

    /** Shows a cached full-screen ad of the type and starts the AdActivity it opens. */
    private ActivityController<AdActivity> show(Main main, AdConfig.AdType type) throws Exception {
        main.loadAd(type);
        AdExample.waitFor(listener.events, "cached " + type);
        main.showAd(type);
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), shown.getComponent().getClassName());
        ActivityController<AdActivity> ad = Robolectric.buildActivity(AdActivity.class, shown).setup();
        this.shown.add(ad);
        return ad;
    }

    @Test
    public void inlineVastAnswerDownloadsItsMediaForTheBanner() throws Exception {
        String video = new String(Files.readAllBytes(new File("stubs/adserver/ads.json").toPath()), "UTF-8");
        // The video slot's VAST is served as the banner's inline answer.
        startServer(new JSONObject(video).getJSONObject("video").getString("vast"));
        AdView banner = (AdView) Robolectric.buildActivity(AdExample.BannerActivity.class).setup().get().findViewById(R.id.ad_view);
        File videos = new File(app.getFilesDir(), "apinline_video");
        // The directory may not exist yet, and list() is then null. The wait ends once one file is
        // there and the banner can fetch again, after about five seconds at most.
        for (int i = 0; i < 250 && !(videos.list() != null && videos.list().length == 1 && banner.canFetchAd); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(requested("/media/flour.mp4"));
        String firstVideo = videos.list()[0];

        // The next video of the same banner replaces the first one's file.
        banner.stopAd();
        banner.loadAd();
        // Waits for a single file with a new name: the first video's file is replaced, not joined
        // by a second one.
        for (int i = 0; i < 250 && !(videos.list().length == 1 && !videos.list()[0].equals(firstVideo)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, videos.list().length);
        assertNotEquals(firstVideo, videos.list()[0]);
    }

    @Test
    public void inlineVastErrorAndUnreadableDocumentsReachTheListenerAsInternalErrors() throws Exception {
        // A VAST Error element and an unreadable document both reach the listener as INTERNAL.
        startServer(vast("<Error><![CDATA[No ad for this slot]]></Error>"));
        AdExample.BannerActivity page = Robolectric.buildActivity(AdExample.BannerActivity.class).setup().get();
        AdExample.waitFor(page.events, "error INTERNAL");
        // Stopped here because tearDown stops only the server that startServer sets last.
        server.stop();

        startServer(vast("<Unknown/>"));
        page = Robolectric.buildActivity(AdExample.BannerActivity.class).setup().get();
        AdExample.waitFor(page.events, "error INTERNAL");
    }

    @Test
    public void fullScreenVideoPlaysReportsAndClosesWhenItEnds() throws Exception {
        startServer(null);
        Main main = new Main(Robolectric.buildActivity(Activity.class).setup().get(), listener);
        ActivityController<AdActivity> ad = show(main, AdConfig.AdType.video);
        // The VideoView is the first child of the activity's vpaidLayout.
        VideoView video = (VideoView) ((VpaidLayout) ReflectionHelpers.getField(ad.get(), "vpaidLayout")).getChildAt(0);
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/media/flour.mp4"));

        // Robolectric never prepares the video, so preparation and completion are triggered by
        // hand.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        AdExample.waitFor(listener.events, "loaded");
        // isVpaidShowing is static. It is true while the video plays and false once its activity
        // finishes.
        assertTrue(VpaidLayout.isVpaidShowing);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ad.get().isFinishing());
        assertFalse(VpaidLayout.isVpaidShowing);
        shown.remove(ad);
        ad.pause().stop().destroy();
        AdExample.waitFor(listener.events, "closed");
        assertEquals("[cached video, loading, loaded, closed]", listener.events.toString());
        // Tracking requests may arrive after "closed", so this polls for up to two seconds.
        for (int i = 0; i < 100 && !requested("/track/complete"); i++) {
            Thread.sleep(20);
        }
        assertTrue(requested("/track/start") && requested("/track/complete"));
    }

    @Test
    public void overlayShowsOnceItsPageIsReadyAndItsCloseEndsTheActivity() throws Exception {
        startServer(null);
        Main main = new Main(Robolectric.buildActivity(Activity.class).setup().get(), listener);
        ActivityController<AdActivity> ad = show(main, AdConfig.AdType.overlay);
        Dialog overlay = ReflectionHelpers.getField(ad.get(), "overlayDialog");
        // The overlay stays hidden until its page has finished.
        assertFalse(overlay.isShowing());
        AdExample.finishPage(overlay.getWindow().getDecorView());
        AdExample.waitFor(listener.events, "loaded");
        assertTrue(overlay.isShowing());

        // Dismissing the overlay dialog alone must finish the activity.
        overlay.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ad.get().isFinishing());
    }

    @Test
    public void anOverlayLeftBeforeItsPageIsReadyReportsNoTimeoutOnceClosed() throws Exception {
        startServer(null);
        Main main = new Main(Robolectric.buildActivity(Activity.class).setup().get(), listener);
        ActivityController<AdActivity> ad = show(main, AdConfig.AdType.overlay);
        shown.remove(ad);
        ad.pause().stop().destroy();
        AdExample.waitFor(listener.events, "closed");
        // Runs well past the load timeout after the close. The timeout must not report NETWORK
        // once the activity is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(listener.events.toString(), listener.events.contains("error NETWORK"));
    }

    @Test
    public void aRefusedPermissionIsReportedAsPermissionDenied() throws Exception {
        startServer(null);
        Main main = new Main(Robolectric.buildActivity(Activity.class).setup().get(), listener);
        main.requestPermissions();
        // requestPermissions starts an AdActivity, which asks for the permissions with request
        // code 111.
        ActivityController<AdActivity> controller = Robolectric.buildActivity(AdActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        shown.add(controller);
        AdActivity ad = controller.get();
        String[] asked = shadowOf(ad).getLastRequestedPermission().requestedPermissions;
        assertEquals(111, shadowOf(ad).getLastRequestedPermission().requestCode);
        // An all-zero result means every permission was granted, which reports nothing. Only the
        // answer with a denial below reports an error.
        ad.onRequestPermissionsResult(111, asked, new int[asked.length]);
        ad.onRequestPermissionsResult(111, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        AdExample.waitFor(listener.events, "error PERMISSION_DENIED");
        assertEquals(1, listener.events.size());
        assertTrue(ad.isFinishing());
    }

    @Test
    public void theFirstFixFromAnEnabledProviderReachesDeviceInfo() throws Exception {
        startServer(null);
        // Declares both location permissions as granted, so Main may listen for a fix.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.requestedPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        info.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED, PackageInfo.REQUESTED_PERMISSION_GRANTED};
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        DeviceInfo2.setEnabled(false);

        new Main(app, listener);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(25.0330);
        fix.setLongitude(121.5654);
        shadowOf(locations).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // Written back without the trailing zero: 25.0330 becomes "25.033".
        assertEquals("25.033", DeviceInfo2.getLatitude());
        assertEquals("121.5654", DeviceInfo2.getLongitude());
    }

    @Test
    public void xmlParserReadsAStandardInlineAndRefusesOtherDocuments() throws Exception {
        String video = new JSONObject(new String(Files.readAllBytes(new File("stubs/adserver/ads.json").toPath()), "UTF-8"))
                .getJSONObject("video").getString("vast");
        XmlParser parsed = new XmlParser(new StringReader(video));
        XmlParser.Creative creative = (XmlParser.Creative) parsed.getCreatives().values().iterator().next();
        assertNotNull(creative.getTrackingEventMap().get("start"));
        // The parser keeps the {server} placeholder in the media URL as it stands.
        assertTrue(creative.getMediaFiles().toString().contains("{server}/media/flour.mp4"));

        // An ad child no branch reads, and an icon without its width, leave the rest of the ad read.
        String[] unusual = {video.replace("<Creatives>", "<Bakery>Flour Co</Bakery><Creatives>"),
                video.replace("<Linear>", "<Linear><Icons><Icon program=\"AdChoices\" height=\"20\"/></Icons>")};
        for (String document : unusual) {
            creative = (XmlParser.Creative) new XmlParser(new StringReader(document)).getCreatives().values().iterator().next();
            assertTrue(document, creative.getMediaFiles().toString().contains("{server}/media/flour.mp4"));
        }

        // A VAST Error element throws VastException. An empty or unknown VAST throws
        // InvalidVastXML. Non-VAST and cut-off markup fail in the pull parser itself.
        String[] refused = {vast("<Error>No ad</Error>"), vast(""), vast("<Unknown/>"), "<html/>", "<VAST"};
        Class<?>[] errors = {XmlParser.VastException.class, XmlParser.InvalidVastXML.class, XmlParser.InvalidVastXML.class,
                org.xmlpull.v1.XmlPullParserException.class, org.xmlpull.v1.XmlPullParserException.class};
        for (int i = 0; i < refused.length; i++) {
            try {
                new XmlParser(new StringReader(refused[i]));
                throw new AssertionError(refused[i] + " accepted");
            } catch (Exception e) {
                assertEquals(refused[i], errors[i], e.getClass());
            }
        }
        // Started only so that tearDown has a server to stop.
        server = AdServer.start(new File("stubs/adserver/ads.json"));
    }
}
