package com.velnovex.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The dialog of an overlay ad (the ad Main hands it): its page, with a close control. When the
 * page has loaded it sends message 5777 to AdActivity's handler, which shows the dialog; closing
 * it ends the activity. getDisplayMode is 1 for an ad that asks to be full screen.
 */
class OverlayDialog extends Dialog implements DialogInterface.OnDismissListener {

    /**
     * One overlay at a time, shared by every dialog instance; set through setAd before the dialog
     * is built, because the constructor reads it.
     */
    private static Banner360Parser ad;

    private final Handler handler;
    private final HandlerAdListener listener;

    @SuppressLint("SetJavaScriptEnabled")
    OverlayDialog(Context context, int themeResId, HandlerAdListener listener, Handler handler) {
        super(context, themeResId);
        this.handler = handler;
        this.listener = listener;
        // Without an owning Activity, onDismiss has nothing to finish and closing leaves the
        // screen open.
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
        // Every way of closing ends up in onDismiss: the close control and the back key both
        // finish the activity.
        setOnDismissListener(this);
        FrameLayout root = new FrameLayout(context);
        WebView page = new WebView(context);
        page.getSettings().setJavaScriptEnabled(true);
        page.setWebViewClient(new ReadyClient());
        root.addView(page, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        TextView close = new TextView(context);
        close.setText("\u00d7");
        close.setTextSize(24);
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(Color.argb(160, 0, 0, 0));
        close.setGravity(Gravity.CENTER);
        close.setOnClickListener(new Close());
        // 36 dp in pixels: at density 2.0 the control is 72 px square.
        int size = (int) (36 * context.getResources().getDisplayMetrics().density);
        // Added after the page, so it draws on top of it, in the top right corner.
        root.addView(close, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
        setContentView(root);
        // No ad: the handler hears -4 and nothing is loaded, so 5777 never comes.
        if (ad == null) {
            handler.sendEmptyMessage(-4);
        } else if (!ad.getContent().isEmpty()) {
            page.loadDataWithBaseURL(null, ad.getContent(), "text/html", "UTF-8", null);
        } else {
            page.loadUrl(ad.getContentUrl());
        }
    }

    /**
     * Synchronized with getDisplayMode, so a reader on another thread sees the latest ad.
     */
    static synchronized void setAd(Banner360Parser overlay) {
        ad = overlay;
    }

    static synchronized int getDisplayMode() {
        // 0 while no ad is set.
        return ad == null ? 0 : ad.getFullscreenMode();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Activity owner = getOwnerActivity();
        if (owner != null) {
            owner.finish();
        }
    }

    private final class Close implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    }

    private final class ReadyClient extends WebViewClient {
        private boolean ready;

        @Override
        public void onPageFinished(WebView view, String url) {
            // onPageFinished can fire more than once for one page, for example after redirects;
            // the handler and the listener hear about the load only once.
            if (!ready) {
                ready = true;
                handler.sendEmptyMessage(5777);
                listener.onAdLoaded();
            }
        }
    }
}
