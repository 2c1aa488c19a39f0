package com.velnovex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * Shows a rich-media ad with the rich-media script before its markup. Once loaded it is ready and
 * tells its handler (message 0), and an inline view's listener; taps reach handleClick through MraidView$1 and
 * open the ad's link in BrowserActivity (web links) or through IntentLauncher (other links). Its
 * close control, given the AdView's close id, sends message -3 to the handler.
 * It holds no anonymous classes, so the hand-written MraidView$1 keeps its name.
 */
@SuppressLint("ViewConstructor")
class MraidView extends WebView {

    private final Banner360Parser parser;
    private final Handler handler;
    private final HandlerAdListener listener;
    /** In AdActivity, message 0 itself reports the load; an inline view reports it here. */
    private final boolean reportsLoaded;
    private boolean ready;

    MraidView(Context context, Banner360Parser parser, Handler handler, HandlerAdListener listener) {
        super(context);
        this.parser = parser;
        this.handler = handler;
        this.listener = listener;
        this.reportsLoaded = false;
        show(439759797);
    }

    MraidView(Context context, AdView adView, Banner360Parser parser, HandlerAdListener listener) {
        super(context);
        this.parser = parser;
        this.handler = adView.handler;
        this.listener = listener;
        this.reportsLoaded = true;
        show(adView.getCloseButtonId());
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void show(int closeId) {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new ReadyClient());
        setOnClickListener(new MraidView$1(this));
        TextView close = new TextView(getContext());
        close.setId(closeId);
        close.setText("\u00d7");
        close.setTextSize(24);
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(Color.argb(160, 0, 0, 0));
        close.setGravity(Gravity.CENTER);
        close.setOnClickListener(new Close());
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        addView(close, new LayoutParams(size, size, 0, 0));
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
        String link = parser.getClickUrl();
        if (link.isEmpty()) {
            return;
        }
        try {
            if (link.startsWith("http://") || link.startsWith("https://")) {
                getContext().startActivity(new Intent(getContext(), BrowserActivity.class)
                        .setData(Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else {
                IntentLauncher.openInApp(getContext(), link);
            }
        } catch (Exception e) {
            Logger.logWarning("Could not open the ad's link", e);
        }
    }

    private final class Close implements OnClickListener {
        @Override
        public void onClick(View v) {
            handler.sendEmptyMessage(-3);
        }
    }

    private final class ReadyClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            if (!ready) {
                ready = true;
                handler.sendEmptyMessage(View.VISIBLE);
                if (reportsLoaded) {
                    listener.onAdLoaded();
                }
            }
        }
    }
}
