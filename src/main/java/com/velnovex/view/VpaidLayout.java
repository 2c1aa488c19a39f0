package com.velnovex.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Handler;
import android.widget.FrameLayout;

/**
 * Plays a VAST ad's media file.
 */
@SuppressLint("ViewConstructor")
class VpaidLayout extends FrameLayout {

    /** True while a video ad is on screen; read from the banner's timer thread. */
    static volatile boolean isVpaidShowing;

    VpaidLayout(Activity activity, XmlParser parser, Handler handler, Uri media, AdView adView,
                ProgressDialog progressDialog, HandlerAdListener listener) {
        super(activity);
    }

    void load() {
    }

    void start() {
    }

    void onVideoVisible() {
    }

    void onVideoFinished() {
    }

    boolean isHidden() {
        return getVisibility() != VISIBLE;
    }
}
