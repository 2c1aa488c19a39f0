package com.velnovex.view;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The in-ad browser: shows the ad's link in a WebView.
 */
public class BrowserActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        if (getIntent().getData() != null) {
            webView.loadUrl(getIntent().getDataString());
        }
    }
}
