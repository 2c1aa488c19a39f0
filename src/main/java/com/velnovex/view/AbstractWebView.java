package com.velnovex.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * Shows a banner ad's markup (or its content URL) at the ad's size. Once the page has loaded it
 * tells the banner's handler to show the ad (message 0) and the listener onAdLoaded; a tap reports
 * onAdClicked and opens the ad's click URL through IntentLauncher.
 */
@SuppressLint("ViewConstructor")
class AbstractWebView extends WebView {

    /**
     * Takes message 0 (View.VISIBLE) once the page has loaded and message -4 when the load fails.
     */
    private final Handler handler;
    private final Banner360Parser parser;
    private final AdView adView;
    /**
     * Reset by each page start and set by its first finish, so each page reports its load only
     * once.
     */
    private boolean loaded;

    @SuppressLint("SetJavaScriptEnabled")
    AbstractWebView(Activity activity, int widthDp, int heightDp, Handler handler, Banner360Parser parser, AdView adView) {
        super(activity);
        this.handler = handler;
        this.parser = parser;
        this.adView = adView;
        // The dp size is rounded to pixels: 320 x 50 dp at density 2.625 gives 840.5 -> 840 and
        // 131.75 -> 131 px.
        float density = getResources().getDisplayMetrics().density;
        setLayoutParams(new FrameLayout.LayoutParams((int) (widthDp * density + 0.5f), (int) (heightDp * density + 0.5f)));
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new Client());
        // Markup wins over the URL. Fields missing from the ad's JSON are "", so an empty content
        // means a URL-only ad.
        if (!parser.getContent().isEmpty()) {
            loadDataWithBaseURL(null, parser.getContent(), "text/html", "UTF-8", null);
        } else {
            loadUrl(parser.getContentUrl());
        }
    }

    boolean isLoaded() {
        return loaded;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is consumed, so the page itself never scrolls or follows links. A whole tap
        // counts as one click, on its lift.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        adView.getMessageHandler().onAdClicked();
        if (!parser.getClickUrl().isEmpty()) {
            try {
                IntentLauncher.openInApp(getContext(), parser.getClickUrl());
            } catch (Exception e) {
                Logger.logWarning("Could not open the ad's link", e);
            }
        }
        return true;
    }

    private final class Client extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            loaded = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // onPageFinished can come more than once for one page; only the first reports the ad.
            if (loaded) {
                return;
            }
            loaded = true;
            handler.sendEmptyMessage(View.VISIBLE);
            adView.getMessageHandler().onAdLoaded();
            adView.animationDrawListener.onAnimationDrawn();
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Any load error tells the banner's handler (-4) and the listener, even after the ad
            // has shown.
            handler.sendEmptyMessage(-4);
            adView.getMessageHandler().onError(AdListener.ErrorType.NETWORK, description);
        }

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any navigation the page starts counts as a click and opens outside. Returning true
            // keeps the ad on screen.
            adView.getMessageHandler().onAdClicked();
            try {
                IntentLauncher.openInApp(getContext(), url);
            } catch (Exception e) {
                Logger.logWarning("Could not open the ad's link", e);
            }
            return true;
        }
    }
}
