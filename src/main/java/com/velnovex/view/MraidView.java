package com.velnovex.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Shows a rich-media ad with the rich-media script before its markup. Once loaded it is ready and
 * tells its handler (message 0), and an inline view's listener; taps reach handleClick through
 * ClickListener and open the ad's link in BrowserActivity (web links) or through IntentLauncher
 * (other links). Its close control, given the AdView's close id, sends message -3 to the handler;
 * it is added beside the ad once the ad is ready: on the AdView inline, on the activity's content
 * view full screen.
 */
@SuppressLint("ViewConstructor")
class MraidView extends WebView {

    private final Banner360Parser parser;
    private final Handler handler;
    private final HandlerAdListener listener;
    /** In AdActivity, message 0 itself reports the load; an inline view (true) reports it here. */
    private final boolean reportsLoaded;
    private boolean ready;
    /** Added once the ad is ready, where AdView.removeClose looks for it. */
    private ImageView close;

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
        setOnClickListener(new ClickListener(this));
        close = new ImageView(getContext());
        close.setId(closeId);
        close.setImageResource(R.drawable.ad_close);
        close.setOnClickListener(new Close());
        // The script is put before the markup so it is defined before the ad's own script runs. A
        // URL-only ad gets no script.
        String script = DeviceInfo2.getMraidJs() == null ? "" : "<script>" + DeviceInfo2.getMraidJs() + "</script>";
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
                // NEW_TASK lets this start from a context that is not an activity.
                getContext().startActivity(new Intent(getContext(), BrowserActivity.class)
                        .setData(Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else {
                IntentLauncher.openInApp(getContext(), link);
            }
        } catch (Exception e) {
            Logger.logWarning("Could not open the ad's link", e);
        }
    }

    /**
     * Sends every tap on the attached view to the owning MraidView's handleClick.
     */
    static final class ClickListener implements OnClickListener {
        final MraidView mraidView;

        ClickListener(MraidView mraidView) {
            this.mraidView = mraidView;
        }

        @Override
        public final void onClick(View view) {
            mraidView.handleClick();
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
                // ready makes this run once, so the close control is added only once.
                ready = true;
                // Inline, on the AdView; full screen, on the activity's content view.
                ViewGroup parent = reportsLoaded ? (ViewGroup) getParent()
                        : (ViewGroup) ((Activity) getContext()).findViewById(android.R.id.content);
                // 36 dp in pixels, truncated: density 3 gives 108 px.
                int size = (int) (36 * getResources().getDisplayMetrics().density);
                // Without a parent the ad still reports ready, but no close control is shown.
                if (parent != null) {
                    parent.addView(close, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
                }
                handler.sendEmptyMessage(View.VISIBLE);
                if (reportsLoaded) {
                    listener.onAdLoaded();
                }
            }
        }
    }
}
