package com.velnovex.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Plays a VAST ad's media file in the platform's video view. It tells its handler when the video
 * has loaded (message 0; an inline view's listener hears onAdLoaded too), when it failed (-4) and,
 * in AdActivity, when it finished (-3, close). It sends the document's impression, start,
 * complete and error tracking URLs through HttpFetchTask, and isVpaidShowing is true while it
 * plays.
 */
@SuppressLint("ViewConstructor")
class VpaidLayout extends FrameLayout implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /** True while a video ad is on screen; read from the banner's timer thread. */
    static volatile boolean isVpaidShowing;

    private final XmlParser parser;
    private final Handler handler;
    private final Uri media;
    private final AdView adView;
    private final ProgressDialog progressDialog;
    private final HandlerAdListener listener;
    private final VideoView video;
    private boolean finished;

    VpaidLayout(Activity activity, XmlParser parser, Handler handler, Uri media, AdView adView,
                ProgressDialog progressDialog, HandlerAdListener listener) {
        super(activity);
        this.parser = parser;
        this.handler = handler;
        this.media = media;
        this.adView = adView;
        this.progressDialog = progressDialog;
        this.listener = listener;
        video = new VideoView(activity);
        video.setOnPreparedListener(this);
        video.setOnCompletionListener(this);
        video.setOnErrorListener(this);
        addView(video, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /** Full screen, in AdActivity. */
    void load() {
        start();
    }

    /** Inline, in an AdView. */
    void start() {
        isVpaidShowing = true;
        video.setVideoURI(media);
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // VISIBLE is View.VISIBLE, 0: the "loaded" message.
        handler.sendEmptyMessage(VISIBLE);
        // Only an inline view's listener hears onAdLoaded; in AdActivity, adView is null.
        if (adView != null) {
            listener.onAdLoaded();
        }
        // The impression and start URLs go out once the media is ready, before playback begins.
        track(parser.getImpressionUrl());
        track(events("start"));
        video.start();
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        track(events("complete"));
        onVideoFinished();
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        // Clearing the flag lets the banner's timer go on. canFetchAd lets an inline view ask for
        // the next ad.
        isVpaidShowing = false;
        track(parser.getErrorUrl());
        if (adView != null) {
            adView.canFetchAd = true;
            listener.onError(AdListener.ErrorType.INTERNAL, "The video could not be played");
        }
        handler.sendEmptyMessage(-4);
        // Returning true marks the error as handled, so the video view neither shows its own error
        // dialog nor calls onCompletion.
        return true;
    }

    /** Back on screen: the video goes on where it was. */
    void onVideoVisible() {
        // After playback has finished and been stopped, coming back on screen does not start it
        // again.
        if (!finished && !video.isPlaying()) {
            video.start();
        }
    }

    void onVideoFinished() {
        // Runs at most once, whether it is reached from onCompletion or from elsewhere.
        if (finished) {
            return;
        }
        finished = true;
        isVpaidShowing = false;
        video.stopPlayback();
        if (adView != null) {
            adView.canFetchAd = true;
            // GONE is View.GONE, 8. Inline, the view is hidden and the listener hears onAdClosed;
            // in AdActivity, -3 closes the activity.
            handler.sendEmptyMessage(GONE);
            listener.onAdClosed();
        } else {
            handler.sendEmptyMessage(-3);
        }
    }

    boolean isHidden() {
        // Also true when an ancestor is hidden or the view is not attached.
        return getVisibility() != VISIBLE || !isShown();
    }

    /** The tracking URLs of the creative's event, such as "start" or "complete". */
    private String[] events(String event) {
        List<String> urls = new ArrayList<>();
        // Merges the event's URLs from every creative. Entries that are not creatives, or have no
        // tracking map, are skipped; with no match the array is empty.
        for (Object creative : parser.getCreatives().values()) {
            if (creative instanceof XmlParser.Creative && ((XmlParser.Creative) creative).getTrackingEventMap() != null) {
                Set<String> tracked = ((XmlParser.Creative) creative).getTrackingEventMap().get(event);
                if (tracked != null) {
                    urls.addAll(tracked);
                }
            }
        }
        return urls.toArray(new String[0]);
    }

    private void track(String... urls) {
        List<String> sent = new ArrayList<>();
        for (String url : urls) {
            // Null and empty URLs are dropped; when none is left, no thread is started.
            if (url != null && !url.isEmpty()) {
                sent.add(url);
            }
        }
        if (!sent.isEmpty()) {
            new Thread(new HttpFetchTask(DeviceInfo2.getSessionKey(), sent.toArray(new String[0])), "vast_tracking").start();
        }
    }
}
