package com.velnovex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a rich-media ad with the rich-media script before its markup. Once loaded it is ready and
 * tells its handler (message 0) and the listener; taps reach handleClick through MraidView$1.
 * It holds no anonymous classes, so the hand-written MraidView$1 keeps its name.
 */
@SuppressLint("ViewConstructor")
class MraidView extends WebView {

    private final Banner360Parser parser;
    private final Handler handler;
    private final HandlerAdListener listener;
    private boolean ready;

    MraidView(Context context, Banner360Parser parser, Handler handler, HandlerAdListener listener) {
        super(context);
        this.parser = parser;
        this.handler = handler;
        this.listener = listener;
        show();
    }

    MraidView(Context context, AdView adView, Banner360Parser parser, HandlerAdListener listener) {
        super(context);
        this.parser = parser;
        this.handler = adView.handler;
        this.listener = listener;
        show();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void show() {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new ReadyClient());
        setOnClickListener(new MraidView$1(this));
        String script = DeviceInfo2.getUserId() == null ? "" : "<script>" + DeviceInfo2.getUserId() + "</script>";
        if (!parser.getContent().isEmpty()) {
            loadDataWithBaseURL(null, script + parser.getContent(), "text/html", "UTF-8", null);
        } else {
            loadUrl(parser.getContentUrl());
        }
    }

    boolean isReady() {
        return ready;
    }

    void handleClick() {
        listener.onAdClicked();
        if (!parser.getClickUrl().isEmpty()) {
            try {
                IntentLauncher.openInApp(getContext(), parser.getClickUrl());
            } catch (Exception e) {
                Logger.logWarning("Could not open the ad's link", e);
            }
        }
    }

    private final class ReadyClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            if (!ready) {
                ready = true;
                handler.sendEmptyMessage(View.VISIBLE);
                listener.onAdLoaded();
            }
        }
    }
}
