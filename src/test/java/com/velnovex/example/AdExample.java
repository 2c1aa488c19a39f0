package com.velnovex.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.velnovex.view.AdConfig;
import com.velnovex.view.AdListener;
import com.velnovex.view.AdView;
import com.zallalio.bakedrecipe.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import adserver.AdServer;

/**
 * The ad library's example (README command): an app page hosting an inline banner with a
 * listener, run against the stand-in ad server; it leaves a PNG of the page in target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdExample {

    /** The page: the listener is set before the layout inflates the AdView, then loadAd starts it. */
    public static class BannerActivity extends Activity implements AdListener {
        /**
         * Copy-on-write so the test thread can read the list while listener callbacks add to it.
         */
        public final List<String> events = new CopyOnWriteArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            AdView.setAdListener(this);
            setContentView(R.layout.ad_example);
            ((AdView) findViewById(R.id.ad_view)).loadAd();
        }

        @Override
        public void onAdCached(AdConfig.AdType adType) {
            events.add("cached " + adType);
        }

        @Override
        public void onError(ErrorType type, String message) {
            events.add("error " + type);
        }

        @Override
        public void onAdClosed() {
            events.add("closed");
        }

        @Override
        public void onAdLoading() {
            events.add("loading");
        }

        @Override
        public void onAdLoaded() {
            events.add("loaded");
        }

        @Override
        public void onAdExpanded() {
            events.add("expanded");
        }

        @Override
        public void onAdClicked() {
            events.add("clicked");
        }
    }

    /** Runs the main looper until the listener has heard the event, for up to 5 s. */
    public static void waitFor(List<String> events, String event) throws InterruptedException {
        // 250 rounds of 20 ms sleep make the 5 s limit; each round first runs pending main-thread
        // work.
        for (int i = 0; i < 250 && !events.contains(event); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (!events.contains(event)) {
            throw new AssertionError(event + " not in " + events);
        }
    }

    /** The first WebView under the view, or null. */
    public static WebView webView(View view) {
        // Depth-first, so the first WebView in child order wins.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Robolectric renders no web pages, so once the ad's page is given to its WebView this tells
     * the page's client that it finished loading, as the renderer would.
     */
    public static WebView finishPage(View adView) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Looked up each round because the WebView may appear only after pending main-thread
            // work runs.
            WebView page = webView(adView);
            if (page != null) {
                shadowOf(page).getWebViewClient().onPageFinished(page, null);
                // Idled again so callbacks triggered by onPageFinished run before returning.
                shadowOf(Looper.getMainLooper()).idle();
                return page;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no ad page within 5 s");
    }

    @Test
    public void run() throws Exception {
        AdServer server = AdServer.start(new File("stubs/adserver/ads.json"));
        System.out.println("Stand-in ad server: " + server.url());
        AdConfig.setServerUrl(server.url());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);

        // setup() runs onCreate, which inflates the banner and calls loadAd.
        BannerActivity activity = Robolectric.buildActivity(BannerActivity.class).setup().get();
        finishPage(activity.findViewById(R.id.ad_view));
        System.out.println("Ad listener heard: " + activity.events);

        View root = activity.getWindow().getDecorView();
        // Sized from the decor view, which the 360×640 dp xhdpi qualifiers make about 720×1280 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode is what makes this draw real pixels rather than an empty bitmap.
        root.draw(new Canvas(bitmap));
        File png = new File("target/screens/AdExample.png");
        // Creates target/screens if missing; the PNG is overwritten each run.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of the ad example: " + png.getAbsolutePath());
        server.stop();
    }
}
