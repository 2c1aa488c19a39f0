package com.velnovex.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The in-ad browser: shows an ad's link in a WebView. Downloads go through DownloadHandler; the
 * page's script may add a calendar event (CalendarEvent), share a text or open a link through the
 * "adBrowser" bridge; a link that is not a web page opens through IntentLauncher.
 */
public class BrowserActivity extends Activity {

    /**
     * onActivityResult only logs results that carry this request code.
     */
    static final int CALENDAR_REQUEST = 7;

    private WebView webView;

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setDownloadListener(new DownloadHandler(this));
        // Below API 17 a page's script could reach any method of the bridge by reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(new Bridge(), "adBrowser");
        }
        webView.setWebViewClient(new LinkClient());
        setContentView(webView);
        // Without a data URI the browser stays blank.
        if (getIntent().getData() != null) {
            webView.loadUrl(getIntent().getDataString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CALENDAR_REQUEST) {
            Logger.logInfo("Calendar event " + (resultCode == RESULT_OK ? "added" : "not added"));
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page's history first and closes the browser only at its start.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /** What the shown page's script may ask of the browser. */
    final class Bridge {
        /**
         * The page calls these on a WebView background thread. Each one catches its own exceptions
         * so a bad call from the page only logs.
         */
        @JavascriptInterface
        public void createCalendarEvent(String json) {
            try {
                CalendarEvent.startCalendarInsert(BrowserActivity.this, json);
            } catch (Exception e) {
                Logger.logWarning("Calendar event not started", e);
            }
        }

        @JavascriptInterface
        public void share(String subject, String text) {
            try {
                IntentLauncher.shareText(BrowserActivity.this, subject, text);
            } catch (Exception e) {
                Logger.logWarning("Share failed", e);
            }
        }

        @JavascriptInterface
        public void open(String uri) {
            try {
                IntentLauncher.openUri(BrowserActivity.this, uri);
            } catch (Exception e) {
                Logger.logWarning("Open failed", e);
            }
        }
    }

    private final class LinkClient extends WebViewClient {
        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Web pages stay in this WebView (false). Other schemes leave it through an intent,
            // and true keeps the current page.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                return false;
            }
            try {
                IntentLauncher.openInApp(BrowserActivity.this, url);
            } catch (Exception e) {
                Logger.logWarning("Could not open " + url, e);
            }
            return true;
        }
    }
}
