/*
 * Shows server-chosen ads inside a FrameLayout. A Timer calls getAd, which posts a request on a
 * background thread and passes the reply to parseVastAd for VAST XML or to parseAd for JSON. Those
 * resize the view and, through the main-thread Handler, call loadBannerAd, loadRichMediaAd or
 * loadVastAd. Each of these tears down the previous child, fades the new one in and queues removal
 * of the old children. The flags canFetchAd, isAdRequestInProgress, isWindowDetached and
 * isAnyIssue, together with lastAdFetchedTime, decide when fetching may start, and window attach,
 * detach and focus start or stop the timer through actionOnViewChanges. Log and error texts come
 * from decodeString over STRING_DATA.
 */
package com.velnovex.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs in one of two modes fixed at construction: the public constructors make an inline view
 * (isInlineAd true) that waits for validation, and the package constructor makes a non-inline view
 * that skips validation. Touch filtering, measuring, close-button lookup, video directories and
 * video-completion handling all branch on this mode.
 */
public final class AdView extends AdViewBase {
    // Encoded string table read by decodeString
    private static final byte[] STRING_DATA = {20, 80, -56, 126, -45, 0, 3, -3, 82, -79, 12, 0, -18, 3, 0, 13, 1, 68, -87, 15, -1,
            -3, 7, 69, -76, -3, 14, -3, -5, -5, 7, 71, -65, -3, 56, 12, -67, -5, 3, 2, -8, 75, -84, 12, 3, 69, -76, -3,
            8, 71, -70, -9, -3, 82, -77, -2, -3, 13, 69, -68, -1, -15, 19, -8, -3, -7, 69, -37, -8, 21, -11, 3, 5, 68,
            -65, -3, 42, 26, -45, 0, 3, -3, 82, -79, 12, 0, -18, 3, 0, 13, 1, 68, -87, 15, -1, -3, 7, 69, -65, -3, 0,
            -5, -5, 7, 71, -73, -5, 8, -9, 79, -73, 6, -12, 1, 64, 15, -17, -1, 14, 15, -11, -18, -1, 51, -35, -3, 14,
            -3, 14, -11, -18, -1, 51, -35, 68, -69, -13, 0, 3, -3, -29, -10, -1, 15, -9, 9, -13, 82, -65, -3, 0, -1, 1,
            42, 26, -29, 8, 68, -82, 9, 6, -5, 72, -77, 8, 1, -5, 8, 65, -68, -1, -14, -1, 2, 3, -10, 20, 1, -13, -6,
            71, -68, 3, -19, 19, 65, -73, -10, 83, -78, -7, 9, 0, -37, 17, -8, 5, 68, -54, -19, 4, -18, 87, 0, -65, -3,
            68, -76, -3, 14, -3, -5, -5, 7, 71, -73, -5, 5, -11, 11, 8, -19, 15, 1, -35, 14, -19, 4, -18, 87, -79, 1,
            42, -33, -15, 19, -2, -5, 3, 1, 30, -44, 3, 2, 22, -18, -5, 10, -11, -8, -5, -10, 3, 4, 11, -24, 89, -72, 3,
            -4, 2, -1, -12, 58, 26, -1, 5, -1, 47, -35, -37, -6, 15, -13, 4, 9, -15, 84, -67, -12, 1, 0, 9, 2, -17, 11,
            -6, 1, 78, -78, -1, -5, 84, -70, -9, -6, 7, 10, 54, -33, 5, -1, 0, 7, -5, 7, 71, -33, -35, 42, 26, 12, -67,
            -9, 64, 12, -35, 68, -85, 3, 6, 76, -73, -10, 83, -73, -5, -8, 21, -11, 3, 5, 42, 26, -33, -7, 3, -13, 17,
            -13, -7, 89, -84, -5, 9, 11, 69, -83, -1, 2, 13, 4, -12, 4, -5, 7, 71, -19, -1, -12, 13, -14, 11, 72, -84,
            11, -4, 8, 69, -67, -5, 7, -13, 7, 2, 1, 54, -16, 30, 15, -17, -1, 14, 15, -11, -18, -1, 51, -35, 16, -20,
            -10, 3, -8, 22, -1, -10, 7, -19, -8, -2, -7, 17, 69, -67, -9, -3, -4, 14, 69, -69, -19, 21, -2, -11, -4, 11,
            -6, 1, -7, -7, 14, 43, 26, -50, 2, -1, 5, 2, 77, -87, 14, 5, -16, 12, 72, -65, -13, 10, 68, -72, 3, -4, 2,
            -1, -12, 84, -65, -17, 13, 69, -83, 14, -15, 70, -16, -15, 13, 0, -9, 78, -40, -29, -4, 2, -1, -12, 58, 26,
            -51, 21, -2, -11, -4, 11, -6, 1, 78, -73, -5, 78, -68, -1, -7, 7, -15, 15, 15, -19, 5, -1, -10, 35, -29,
            -10, -1, 15, -9, 9, -13, 56, 26, -3, 6, 16, -34, -31, -13, 0, 9, -13, 82, -65, -3, 68, -76, -3, 14, -3, -5,
            -5, 7, 71, -73, -5, 5, -11, 11, 8, -19, 15, 1, -26, 15, -8, 5, 68, -35, -47, 13, 4, -19, 11, -13, 17, 55, 1,
            42, -33, -15, 19, -2, -5, 3, 1, 30, -44, 3, 2, 22, -18, -5, 10, -11, -8, 61, 26, -73, -5, 2, 3, -5, 9, 69,
            -65, -3, 68, -35, 68, -78, -1, -5, 84, -76, -3, 14, -3, -1, 1, 54, 14, -54, 21, -18, -1, 52, -68, 3, -19,
            19, 65, -73, -10, 83, -78, -7, 9, 0, 62, -41, 3, 6, -8, 6, 1, 68, -65, -17, 13, 4, 39, 26, -45, 0, 3, -3,
            82, -73, -5, 78, -83, -1, 5, -1, 0, 7, -5, 7, 71, -33, -33, -17, -1, 2, 17, -2, -17, 84, -33, -35, -45, 0,
            3, -3, 82, -73, -5, 78, -79, 1, 43, -44, 1, 8, -3, 2, -14, 3, 17, -19, 11, -6, 1, 43, -37, 7, -13, 7, 2, 1,
            1, 23, -18, -5, 10, -11, -8, 49, -41, 12, -18, 2, 48, -37, 7, -13, 7, 2, 1, 42, 12, -73, -5, 2, 3, -5, 9,
            69, -65, -3, 68, -11, -8, 9, 2, -3, 14, -3, 14, -19, 5, -1, -10, 15, -7, 43, -73, -10, 83, -68, -5, -10, 18,
            -1, -10, 7, 1, 56, 12, -80, 4, 7, 4, -18, 14, 69, -69, -9, 13, -1, -10, 7, 69, -84, 5, 79, -82, 13, 2, -2,
            -4, -13, 17, 69, -65, -3, -15, 69, 3, 44, 26, -36, 12, -6, 2, 15, -19, 4, -18, 87, -73, -10, 83, -78, -7, 9,
            0, -33, -17, -1, 2, 17, -2, -17, 84, -76, -3, -4, -1, 84, -70, -9, -6, 18, -18, 2, 69, 14, -50, -19, -8, -2,
            -7, 13, -5, 7, 71, -84, 12, -10, 13, 4, -3, 38, 0, 0, 12, -80, 1, 6, -5, -6, 84, -72, 3, -4, 2, -1, -12, 58,
            26, -3, 14, -3, 35, -35, -45, 0, 3, -3, 82, -79, 12, 0, -18, 3, 0, 13, 1, 68, -87, 15, -1, -3, 7, 69, -82,
            13, -8, -2, -7, 13, -5, 7, 71, -33, -35, 14, -19, 4, -18, 75, 12, -67, -5, 3, 2, -8, 75, -84, 12, 3, 69,
            -76, -3, 8, 71, -70, -9, -3, 82, -77, -2, -3, 13, 69, -68, -1, -15, 19, -8, -3, -7, 13, 5, -1, -10, 64, -62,
            -3, 60, -35, 68, -82, 13, -12, -4, 16, -14, -1, 84, -73, -10, 83, -68, -5, -10, 18, -1, -10, 7, 1, 54, -35,
            68, -78, -1, -5, 84, -76, -3, 14, -3, -1, 1, 54, 14, -34, -31, -13, 0, 9, -13, 82, -68, 3, -19, 19, 65, -73,
            -10, 83, -78, -7, 9, 0, 62, -29, 8, 68, -54, -19, 5, -1, -10, 79, -33, -35, 68, -68, -1, -14, -1, 2, 3, -10,
            20, 1, -29, 8, 68, -33, -1, -17, 51, -68, -1, -14, -1, 2, 3, -10, 20, 1, 13, 5, -1, -10, -1, -10, -19, 5,
            -1, -10, 79, -73, -10, 83, -79, 1, 78, -83, 16, -15, 13, 0, -9, 66, 12, -80, 4, 11, -24, 16, -5, 7, 71, -68,
            -1, -7, 11, -24, 20, 1, 41, -5, 13, -15, 0, 15, -3, -37, -8, 21, -11, 3, 5, 68, -65, -3, 68, -82, 13, 2, -2,
            -4, -13, 17, 1, 54, -5, -10, 3, 15, -19, 17, -5, 20, -27, -6, 18, -5, 35, -49, 17, -9, -6, -1, -17, 5, -3,
            -1, 1, 45, -51, 0, 19, -2, -5, 3, 1, 16, -27, 24, -18, -5, 10, -11, -8, 61, 26, -73, -5, 2, 3, -5, 9, 69,
            -65, -3, 68, -35, 14, -19, 4, -18, 87, -69, -13, 0, 3, -3, 56, 26, -35, 14, -3, -5, -5, 7, 71, -40, 4, 23,
            -41, -19, 5, -1, -10, -15, 0, 4, 3, 6, 2, -19, 11, -6, 1, 63, -59, 9, -21, 21, -18, 16, -15, 9, -7, -4, -45,
            -1, -5, 12, 3, -13, 82, -65, -3, 68, -82, 13, -12, -4, 16, -14, -1, 84, -73, -10, 83, -65, -11, -6, 13, 4,
            -3, -21, 89, -73, -5, 78, -80, -2, 3, 8, -11, 13, -14, 0, 69, 14, -48, -28, 7, 4, -18, 14, 69, -87, 22, -8,
            -11, 70, 0, 0, -35, 68, -82, 13, -12, -4, 16, -14, -1, 84, -68, -5, -10, 18, -1, -10, 7, 1, 56, 12, -86, 13,
            4, -18, 87, -68, -1, -15, 19, -2, -5, 3, 1, 41, -37, 8, -9, 79, -73, 6, -12, 1, 78, -65, -3, 0, -1, 1, 12,
            -80, 1, 6, -5, -6, 84, -87, 14, 5, -16, 12, 46, 26, -35, 14, -19, 4, -18, 87, -68, -1, -15, 19, -2, -5, 3,
            1, 68, -70, -12, 3, 2, 77, -87, 14, -5, 10, -11, -8, 75, 12, -65, -1, -13, -3, -2, 11, -5, 7, 71, -82, 13,
            -12, -4, 16, -14, -1, 70, -24, 1, -5, 8, 27, -35, -3, 7, -1, -7, 3, -13, 17, -13, -7, -35, 68, -67, -5, -7,
            6, 6, -2, 69, -68, -1, -14, -1, 2, 3, -10, 20, 1, -35, 68, -82, 13, -12, -4, 16, -14, -1, 15, 1, 68, -66,
            -3, -1, -9, -3, 13, 69, -82, 13, -1, -12, 13, -14, 11, 72, -84, 11, -4, 8, 55, 14, -33, -33, -13, -3, -2,
            11, -5, 7, 71, -82, 13, -12, -4, 16, -14, -1, 70, 0, 0, 14, -35, 14, -3, -5, -5, 7, 71, -65, -3, 68, -67, 2,
            -13, 11, -2, -7, 0, 7, 1, 56, 12, -86, 13, 4, -18, 87, -72, 7, -18, 83, -66, -3, 0, -9, 78, -68, -5, -10,
            16, 2, -17, 14, -1, 1, 54, -41, 3, 6, -8, 6, 1, 68, -89, 63, 26, -1, -17, 51, -33, -35, 68, -68, -1, -14,
            -1, 2, 3, -10, 20, 1, 12, -67, -9, 3, 6, -8, 10, -1, -10, 7, 69, -72, 3, -4, 2, -1, -12, 58, 26, -37, 5,
            -11, 11, 8, -11, 3, -10, 10, -5, 7, 71, -33, -35, 14, -19, 4, -18, 87, -70, -12, 3, 2, 77, -56, 11, -31, 50,
            26, -45, 0, 3, -3, 82, -79, 12, 0, -18, 3, 0, 13, 1, 68, -87, 15, -1, -3, 7, 69, -76, -3, 14, -3, -5, -5, 7,
            71, -66, 1, -13, 0, 9, -13, 82, -65, -3, -19, 5, -1, -10, 79, -33, -35, 68, -68, -1, -14, -1, 2, 3, -10, 20,
            1, 17, -22, 87, -86, 13, 5, -1, -10, 79, -72, 3, -4, 2, -1, -12, 58, 26, -45, -1, -5, 12, 3, -13, 82, -65,
            -3, 68, -73, -10, 83, -79, 1, 78, -83, 16, -15, 13, 0, -9, 66, 12, -65, -3, 68, -82, 13, -12, -4, 16, -14,
            -1, 84, -73, -10, 83, -68, -5, -10, 18, -1, -10, 7, 1, 54, 4, 23, -41, -19, 5, -1, -10, 79, -65, -3, 68,
            -76, -3, 14, -3, -5, -5, 7, 71, -73, -5, 5, -11, 11, 8, -19, 15, 1, -35, -41, 3, 6, -8, 6, 1, 68, -89, 63,
            26, -37, 17, -8, 5, 68, -33, -35, 68, -68, -1, -14, -1, 2, 3, -10, 20, 1, -37, 5, -11, 11, 8, -11, 3, -10,
            10, -5, 7, 71, -33, -35, 14, -19, 4, -18, 61, 26, -45, 0, 3, -3, 82, -79, 12, 0, -18, 3, 0, 13, 1, 68, -87,
            15, -1, -3, 7, 69, -73, -5, 5, -11, 11, 8, -11, 3, -17, 17, -5, 7, 71, -65, -3, 56, 12, -80, 4, 7, 4, -18,
            14, 69, -67, -5, 3, 2, -8, 75, -84, 12, 3, 69, -76, -3, 8, 71, -70, -9, -3, 82, -68, -1, -15, 19, -8, -3,
            -7, 69, -45, 0, 3, -3, 82, -79, 12, 0, -18, 3, 0, 13, 1, 68, -87, 15, -1, -3, 7, 69, -68, -1, -14, -1, 2, 3,
            -10, 16, -5, 7, 71, -79, 3, 8, 68, -65, -3, -15, -5, -10, 3, 4, 11, -24, 89, -87, 14, 5, -16, 12, 46, 26,
            -18, -5, 10, -11, -8, 87, -68, -1, -15, 19, -2, -5, 3, 1, 54, 14, -33, -33, -13, -3, -2, 11, -5, 7, 71, -84,
            11, -4, 8, -13, 82, -85, 5, 12, 3, -19, 15, -2, 3, 8, -11, 13, -14, 0, 10, -13, 17, -44, 17, -12, 8, 25,
            -21, -24, 10, -6, 1, 84, -73, -10, 83, -78, -7, 9, 0, -29, -10, -1, 15, -9, 9, -13, 82, -82, 13, -8, -2, -7,
            17, 1, 42, 26, -35, 14, -19, 4, -18, 87, -68, -1, -14, -1, 2, 3, -10, 20, 1, -9, 4, 1, 9, -51, 21, -2, -11,
            -4, 11, -6, 1, 78, -79, 12, 0, -18, 3, 0, 13, 1, 68, -87, 15, -1, -3, 7, 69, -80, 15, -17, -1, 10, -5, 7,
            71, -34, -31, -13, 0, 9, -13, 82, -65, -3, 68, -74, -9, 4, 1, 52, 26, -45, 0, 3, -3, 82, -73, -5, 78, -82,
            13, -1, -12, 13, -14, 11, 72, -84, 11, -4, 8, -13};
    /**
     * Read only in removeAd's error log, where it is OR-ed into the offset passed to decodeString.
     */
    private static int decodeSeed = 90;
    /**
     * Sent as the first request parameter in getAd. Comparing it with one decoded constant decides
     * whether the request carries sub_type and container size or placement_id instead.
     */
    private final String banner_type;
    /**
     * Default refresh interval in seconds. Scheduling multiplies it by 1000L, so 45 becomes a
     * 45000 ms timer period; stopAbstractAd falls back to it when given a non-positive time.
     */
    static final int REFRESH_AD = 45;
    /**
     * When true, getAd returns at its first check, so no request is ever sent.
     */
    boolean debug = false;
    /**
     * Starts equal to the constant createAnimation compares against. decodeString returns the same
     * interned text for the same arguments, so fades are on until this field is given another
     * value.
     */
    protected String bannerAnimation = decodeString(-STRING_DATA[36], 1094, STRING_DATA[454]);
    private AdChoiceIcon adChoicesHelper;
    /**
     * True between the start of ValidationTask and its onResult; loadAd does not start the timer
     * while it is set.
     */
    private boolean isValidationInProgress = false;
    private Drawable bannerBgDrawable;
    /**
     * Receives every success and error callback of this view; it wraps the listener chosen when
     * the view was constructed.
     */
    private final HandlerAdListener messageHandler;
    private final Activity activity;
    /**
     * Static and shared by every AdView. Constructors copy it into their HandlerAdListener, so a
     * later setAdListener call does not reach views that already exist.
     */
    private static AdListener adListener;
    /**
     * Static flag read through isAdShowing. Non-inline views set it on construction and on attach
     * and clear it on detach; inline views never change it.
     */
    private static boolean adShowing;
    /**
     * At most one live Timer. loadAd and actionOnViewChanges create one only when this is null,
     * updateTimer cancels and replaces it, and actionOnViewChanges(false) cancels and nulls it.
     */
    private Timer timer;
    /**
     * Starts true so an inline view stays blocked until validation succeeds. The non-inline
     * constructor clears it at once; when true, loadAd and actionOnViewChanges do nothing.
     */
    private boolean isAnyIssue = true;
    private MraidView mraidView;
    private String placementType;
    private Url url;
    private Banner360Parser banner360Parser;
    private XmlParser xmlParser;
    private VpaidLayout vpaidLayout;
    /**
     * Ad size in pixels after resizeBanner has run. Until then it holds the mobile defaults, the
     * same values used for the dp fields below.
     */
    private int height = BANNER_HEIGHT_MOBILE;
    private int width = BANNER_WIDTH_MOBILE;
    /**
     * Ad size in dp as resizeBanner last computed it; AbstractWebView is built from these two
     * values.
     */
    private int widthDp = BANNER_WIDTH_MOBILE;
    private int heightDp = BANNER_HEIGHT_MOBILE;
    /**
     * Set by parseVastAd and cleared by parseAd or a failed loadVastAd. It switches measuring,
     * touch filtering, info-icon creation and video-completion handling to the video path.
     */
    private boolean isVastAd;
    /**
     * Current refresh interval in seconds, used both as the timer period and as the minimum gap
     * getAd keeps between responses.
     */
    private int adRefreshTime = REFRESH_AD;
    /**
     * Guards against overlapping requests. getAd's request callback sets it before starting the
     * request thread and clears it in onResult's finally block.
     */
    private boolean isAdRequestInProgress = false;
    /**
     * Records that the app asked for ads. It is set even when loadAd cannot start yet, so
     * validation can call loadAd later, and inline views use it to decide whether attach and focus
     * changes restart the timer.
     */
    private boolean isStartAdCalled = false;
    /**
     * Epoch milliseconds of the last server response, or 0. Zero makes getAd's elapsed-time check
     * pass at once, because the difference is the whole current time in seconds.
     */
    long lastAdFetchedTime = 0;
    /**
     * Cleared while a video ad is being prepared or shown and when the view is removed. Setting it
     * back to true lets timer ticks reach the request code again.
     */
    boolean canFetchAd = true;
    /**
     * Media location saved by loadVastAd when another video is on screen; videoAdListener loads it
     * when that video completes and then nulls it.
     */
    private String videoUrl;
    private final boolean isInlineAd;
    /**
     * Children captured by animateOldViews just before a new ad is added. They stay until the
     * Handler receives message 2 and removeOldViews drops them.
     */
    private List<View> oldViews = new ArrayList<>();
    /**
     * Set first thing in onDetachedFromWindow and cleared on attach. Every load and fetch path
     * checks it so that work arriving from the timer or a download thread stops on a detached
     * view.
     */
    private boolean isWindowDetached = false;
    /** The inline video this view downloaded last; the next download deletes it. */
    private File inlineVideo;
    private AbstractWebView abstractWebView;
    /**
     * Keeps the Handler's VISIBLE case from adding the info icon twice; destroyOldAd, removeAd and
     * stopAbstractAd reset it so the next ad gets its own icon.
     */
    private boolean wasAdInfoAdded = false;
    /**
     * Set by adChoiceListener; the Handler adds the info icon only once this is true.
     */
    private boolean isIconReady = false;
    private AdChoice adChoice;
    /**
     * The thread running the latest HttpPostTask; actionOnViewChanges(false) interrupts it if it
     * is still alive when the timer stops.
     */
    private Thread adThread;

    /**
     * Non-inline constructor. It marks isAnyIssue false straight away, so loadAd can start the
     * timer without validation, and keeps the view GONE until the Handler receives a VISIBLE
     * message.
     */
    AdView(Activity currentContext, String banner_type, HandlerAdListener handlerAdListener) {
        super(currentContext);

        this.activity = currentContext;
        this.isTestMode = AdConfig.isTestMode();
        this.banner_type = banner_type;
        this.isInlineAd = false;
        this.isAnyIssue = false;
        this.messageHandler = handlerAdListener;
        this.adRefreshTime = REFRESH_AD;

        adShowing = true;
        this.setVisibility(GONE);
        // Captures the current background so setBackGround can put it back before each new ad.
        this.bannerBgDrawable = this.getBackground();
        this.setClickable(true);
        this.setFocusable(true);
        this.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        // adChoiceListener is a field initializer, and those run before any constructor body, so
        // the listener already exists here.
        adChoicesHelper = AdChoiceIcon.getInstance(currentContext, adChoiceListener);
        isIconReady = adChoicesHelper.isLoaded();
    }

    /**
     * Inline constructor for code. A null listener falls back to the static adListener as it is at
     * this moment. When init throws, an INTEGRATION error is reported and isAnyIssue stays true,
     * so loadAd never starts.
     */
    public AdView(Activity currentContext, AdListener adListener) {
        super(currentContext);
        Logger.logInfo(decodeString(STRING_DATA[1545], 1716, STRING_DATA[1054]) + DeviceInfo2.getPlatform());
        this.activity = currentContext;
        this.isInlineAd = true;
        this.banner_type = decodeString(STRING_DATA[114], 1050, -STRING_DATA[105]);
        AdCacheBase.enableSDK(getContext());
        if (adListener != null)
            this.messageHandler = new HandlerAdListener(handler, adListener);
        else
            this.messageHandler = new HandlerAdListener(handler, AdView.adListener);
        try {
            url = Url.getInstance(this.getContext());
            this.init();
        } catch (Exception e) {
            isAnyIssue = true;
            messageHandler.onError(AdListener.ErrorType.INTEGRATION,
                    decodeString(STRING_DATA[5], STRING_DATA[5] | 0x6c8, -STRING_DATA[67]));
            Logger.logWarning(decodeString(STRING_DATA[263] - 1, 1126, -STRING_DATA[233]), e);
        }
    }

    /**
     * Constructor used by layout inflation. The context must be an Activity, since the cast throws
     * otherwise. It always takes the static adListener, so setAdListener has to be called before
     * the layout is inflated.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Logger.logInfo(decodeString(STRING_DATA[1054], STRING_DATA[1054] | 0x5c0, STRING_DATA[1054]) + DeviceInfo2.getPlatform());
        this.activity = (Activity) context;
        AdCacheBase.enableSDK(this.getContext());
        this.messageHandler = new HandlerAdListener(handler, AdView.adListener);
        this.isInlineAd = true;
        this.banner_type = decodeString(STRING_DATA[114], 1050, -STRING_DATA[105]);
        try {
            url = Url.getInstance(this.getContext());
            this.init();
        } catch (Exception e) {
            isAnyIssue = true;
            messageHandler.onError(AdListener.ErrorType.INTEGRATION,
                    decodeString(STRING_DATA[5], STRING_DATA[5] | 0x6c8, -STRING_DATA[67]));
            Logger.logWarning(decodeString(STRING_DATA[263] - 1, 1126, -STRING_DATA[233]), e);
        }
    }

    /**
     * Affects only views constructed afterwards, because each constructor copies this value once.
     */
    public static void setAdListener(AdListener adListener) {
        AdView.adListener = adListener;
    }

    /**
     * Runs validation through a callback whose onFinish starts ValidationTask and whose onResult
     * receives the verdict. On success it clears isAnyIssue, refreshes the AdChoice helper and
     * view state, and calls loadAd if the app asked for ads while validation was running. On
     * failure isAnyIssue stays true and the view never fetches.
     */
    @Override
    protected final synchronized void init() throws Exception {
        new LocationCallback<Boolean>() {
            @Override
            public void onFinish() {
                isValidationInProgress = true;
                new ValidationTask(getContext(), this, messageHandler).execute();
            }

            @Override
            public void onResult(boolean isCancelled, Boolean isValid) {
                isValidationInProgress = false;
                if (isValid) {
                    isAnyIssue = false;

                    adChoicesHelper = AdChoiceIcon.getInstance(getContext(), adChoiceListener);

                    setVisibility(GONE);
                    bannerBgDrawable = getBackground();
                    setClickable(true);
                    setFocusable(true);
                    DeviceInfo2.updateTimeHash();
                    setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                    // loadAd returned early because isValidationInProgress was true, so the
                    // earlier request is honoured here.
                    if (isStartAdCalled) {
                        loadAd();
                    }
                } else {
                    isAnyIssue = true;
                }
            }
        }.onFinish();
    }

    /**
     * Starts periodic fetching. A detached view reports an INTEGRATION error; a view still in
     * validation or with isAnyIssue set only records isStartAdCalled. Otherwise canFetchAd is set
     * and a timer is created, unless one exists, so repeated calls never stack timers.
     */
    @Override
    public final void loadAd() {

        try {
            this.isStartAdCalled = true;
            if (isWindowDetached)
                messageHandler.onError(AdListener.ErrorType.INTEGRATION,
                        decodeString(STRING_DATA[1914], 1293, -STRING_DATA[233]));
            else if (!isAnyIssue && !isValidationInProgress) {
                canFetchAd = true;
                if (timer == null) {
                    timer = new Timer();
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            Logger.noOp();
                            getAd();
                        }
                    };
                    // The first tick comes after 1000 ms, then one every adRefreshTime seconds;
                    // with the default of 45 the period is 45000 ms. Each tick still passes
                    // through getAd's own checks.
                    timer.scheduleAtFixedRate(timerTask, 1000, adRefreshTime * 1000L);
                }
            }
        } catch (Exception e) {
            Logger.logWarning(decodeString(STRING_DATA[168], 836, STRING_DATA[321]), e);
            messageHandler.onError(AdListener.ErrorType.INTEGRATION,
                    decodeString(STRING_DATA[22], STRING_DATA[20], -STRING_DATA[67]));
        }
    }

    /**
     * Stops ads on request: removeAd cancels the timer and removes every ad child, the listener
     * gets onAdClosed, and lastAdFetchedTime goes to 0 so a later loadAd can fetch on its first
     * tick.
     */
    @Override
    public final void stopAd() {

        try {
            this.isStartAdCalled = false;
            removeAd();
            // The message code is View.GONE, which the Handler turns into setVisibility(GONE) on
            // its thread.
            handler.sendEmptyMessage(View.GONE);
            messageHandler.onAdClosed();
            this.lastAdFetchedTime = 0;
            canFetchAd = false;
        } catch (Exception e) {
            Logger.logWarning(decodeString(STRING_DATA[168], STRING_DATA[168] << 2, STRING_DATA[188]), e);
            messageHandler.onError(AdListener.ErrorType.INTERNAL, decodeString(STRING_DATA[6], 841, -STRING_DATA[67]));
        }
    }

    /**
     * Called on the Handler thread from parseAd's posted Runnable, after resizeBanner has set
     * widthDp and heightDp. With no parser it clears and hides the view; with neither content nor
     * a content URL it reports an INTERNAL error and leaves the current ad in place.
     */
    @Override
    protected final void loadBannerAd() {

        try {
            if (this.isWindowDetached) {
                Logger.logWarning(decodeString(STRING_DATA[1914], 1424, STRING_DATA[769]));
                return;
            }

            setBackGround();

            if (this.banner360Parser == null) {
                this.removeAllViews();
                Logger.logInfo(decodeString(-STRING_DATA[771], 938, -STRING_DATA[233]));
                this.setVisibility(View.GONE);
                return;
            } else if (this.banner360Parser.getContent().isEmpty() && this.banner360Parser.getContentUrl().isEmpty()) {
                Logger.logWarning(decodeString(STRING_DATA[545], 173, STRING_DATA[595]));
                this.messageHandler.onError(AdListener.ErrorType.INTERNAL,
                        decodeString(STRING_DATA[123], 1056, STRING_DATA[1054]));
                return;
            }
            // Must run before animateOldViews. Children that destroyOldAd detaches are gone, and
            // the rest, such as a web view that never finished loading, are collected for fade-out
            // removal.
            destroyOldAd();
            this.abstractWebView = new AbstractWebView((Activity) this.getContext(), this.widthDp, this.heightDp, handler, this.banner360Parser, this);
            // Collects the current children before the new view is added, so only older views are
            // queued for removal by message 2.
            animateOldViews();
            Animation animation = this.createAnimation(false);
            if (animation != null)
                this.abstractWebView.startAnimation(animation);
            Logger.logInfo(decodeString(-STRING_DATA[461], 497, STRING_DATA[62]));
            this.messageHandler.onAdLoading();
            this.addView(this.abstractWebView);
        } catch (Exception e) {
            Logger.logInfo(decodeString(-STRING_DATA[233], 1542, -STRING_DATA[67]), e);
        }
    }

    /**
     * Like loadBannerAd, but builds an MraidView. Its constructor also receives messageHandler,
     * and onAdLoading is sent before the view is created.
     */
    @Override
    protected final void loadRichMediaAd() {

        try {
            if (this.isWindowDetached) {
                Logger.logWarning(decodeString(STRING_DATA[1914], 1424, STRING_DATA[769]));
                return;
            }
            setBackGround();
            if (this.banner360Parser == null) {
                this.removeAllViews();
                Logger.logInfo(decodeString(-STRING_DATA[771], 938, -STRING_DATA[233]));
                this.setVisibility(View.GONE);
                return;
            } else if (this.banner360Parser.getContent().isEmpty() && this.banner360Parser.getContentUrl().isEmpty()) {
                Logger.logWarning(decodeString(STRING_DATA[545], 173, STRING_DATA[595]));
                this.messageHandler.onError(AdListener.ErrorType.INTERNAL,
                        decodeString(STRING_DATA[123], 1056, STRING_DATA[1054]));
                return;
            }
            destroyOldAd();
            Logger.logInfo(decodeString(STRING_DATA[620], 188, STRING_DATA[1103]));
            this.messageHandler.onAdLoading();
            this.mraidView = new MraidView(this.getContext(), this, this.banner360Parser, this.messageHandler);
            animateOldViews();
            Animation animation = this.createAnimation(false);
            if (animation != null)
                this.mraidView.startAnimation(animation);
            this.addView(this.mraidView);
        } catch (Exception e) {
            Logger.logInfo(decodeString(-STRING_DATA[233], 1542, -STRING_DATA[67]), e);
        }
    }

    /**
     * Tears down the previous ad before a new one is added: it removes the close button, resets
     * wasAdInfoAdded, and detaches each ad view that is still a child. detachViewFromParent plus
     * removeDetachedView with animate false removes a child without any removal animation. The web
     * and MRAID views are destroyed only when loaded or ready, so others stay attached and are
     * left for animateOldViews; the VPAID layout is detached but not destroyed.
     */
    private void destroyOldAd() {

        try {
            removeClose();
            this.wasAdInfoAdded = false;
            // A view already torn down by an earlier ad is no longer a child, and detaching it
            // again would throw.
            if (this.vpaidLayout != null && this.vpaidLayout.getParent() == this) {
                this.detachViewFromParent(this.vpaidLayout);
                this.removeDetachedView(this.vpaidLayout, false);
                decodeString(STRING_DATA[687], 972, STRING_DATA[268]);
                Logger.noOp();
            }
            if (this.abstractWebView != null && this.abstractWebView.isLoaded() && this.abstractWebView.getParent() == this) {
                this.detachViewFromParent(this.abstractWebView);
                this.removeDetachedView(this.abstractWebView, false);
                this.abstractWebView.destroy();
                decodeString(STRING_DATA[298], 993, STRING_DATA[268]);
                Logger.noOp();
            }
            if (this.mraidView != null && this.mraidView.isReady() && this.mraidView.getParent() == this) {
                this.detachViewFromParent(this.mraidView);
                this.removeDetachedView(this.mraidView, false);
                this.mraidView.destroy();
                decodeString(STRING_DATA[268], 150, STRING_DATA[268]);
                Logger.noOp();
            }
            if (adChoice != null && adChoice.getParent() == this) {
                this.detachViewFromParent(adChoice);
                this.removeDetachedView(adChoice, false);
            }
        } catch (Exception e) {
            Logger.logError(decodeString(32, 1806, -STRING_DATA[67]), e);
        }
    }

    /**
     * Shows a VAST video from a local file path or a media URL. If another video is on screen the
     * location is saved in videoUrl for videoAdListener. With a parser it sizes the view to the
     * player, adds a bottom-centred VpaidLayout and starts it. Without a parser, or after an
     * exception, it re-enables fetching and falls through to getAd.
     */
    private void loadVastAd(String url) {

        try {
            if (isWindowDetached) {
                Logger.logWarning(decodeString(STRING_DATA[1914], 1424, STRING_DATA[769]));
                return;
            }
            // Both checks are global: a VPAID video on screen or an active AdActivity, from any
            // view, defers this video.
            if (VpaidLayout.isVpaidShowing || AdActivity.isActive()) {
                videoUrl = url;
                decodeString(STRING_DATA[492], STRING_DATA[492] | 0x3d4, STRING_DATA[298]);
                Logger.noOp();
                return;
            }
            setBackGround();

            if (this.xmlParser != null) {
                // Fetching stays off while the video is set up and shown, so timer ticks return at
                // getAd's first check.
                this.canFetchAd = false;
                // The screen width is passed to resizeBanner, which treats its arguments as dp.
                // The height is the player height plus the content-bar height when a content bar
                // is present.
                int width = Banner360Parser.getScreenWidth(this.getContext());
                XmlParser.AdParamsParser adParamsParser = ((XmlParser.Creative) this.xmlParser.getCreatives()
                        .get(decodeString(STRING_DATA[1037], 1009, -STRING_DATA[1256]))).getAdParams();
                int height = adParamsParser.getPlayerHeight();
                if (adParamsParser.getContentBar() > 0)
                    height += adParamsParser.getContentBarHeight();
                new StringBuilder().append(decodeString(STRING_DATA[298] - 1, 1596, STRING_DATA[8])).append(height);
                Logger.noOp();
                this.resizeBanner(width, height);

                this.destroyOldAd();
                Logger.logInfo(decodeString(STRING_DATA[545], 1139, STRING_DATA[769]));
                this.vpaidLayout = new VpaidLayout((Activity) getContext(), this.xmlParser, handler, Uri.parse(url), this, null, this.messageHandler);
                // Both messages are queued, so they run after this method returns. By then
                // animateOldViews below has filled oldViews, and message 2 removes those children
                // after the view becomes visible.
                handler.sendEmptyMessage(View.VISIBLE);
                handler.sendEmptyMessage(2);

                // Fills the width and uses the pixel height resizeBanner just stored, pinned to
                // the bottom centre.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        this.height);
                layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
                layoutParams.setMargins(0, 0, 0, 0);
                this.vpaidLayout.setPadding(0, 0, 0, 0);
                this.vpaidLayout.setLayoutParams(layoutParams);
                this.animateOldViews();
                this.addView(this.vpaidLayout);

                Logger.logInfo(decodeString(STRING_DATA[76], 1660, -STRING_DATA[461]));

                this.messageHandler.onAdLoading();
                this.vpaidLayout.start();
                return;
            }
            this.removeAllViews();
            Logger.logInfo(decodeString(STRING_DATA[823], 572, -STRING_DATA[233]));
            this.setVisibility(View.GONE);
            this.canFetchAd = true;
        } catch (Exception e) {
            isVastAd = false;
            Logger.logError(decodeString(STRING_DATA[545], 120, STRING_DATA[321]), e);
            this.canFetchAd = true;
        }
        // Reached only when no VPAID layout was started. canFetchAd has just been set true, so a
        // new ad is requested at once, subject to getAd's remaining checks.
        getAd();
    }

    /**
     * Entry point of each timer tick, so it runs on the Timer thread. Checks run in order:
     * fetching disabled or debug, another video on screen, SDK disabled (reported as an
     * INTEGRATION error), request in flight, detached view, and too little time since the last
     * response. Only after all of them pass is a request built and started.
     */
    @Override
    protected final void getAd() {

        synchronized (this) {
            if (!this.canFetchAd || debug) {
                decodeString(STRING_DATA[692], 916, -STRING_DATA[233]);
                Logger.noOp();
                return;
            }
            if (VpaidLayout.isVpaidShowing || AdActivity.isActive()) {
                decodeString(STRING_DATA[681], 1613, -STRING_DATA[233]);
                Logger.noOp();
                return;
            }
            if (AdCacheBase.isSDKEnabled(this.getContext())) {
                if (isAdRequestInProgress) {
                    decodeString(STRING_DATA[26], 1175, -STRING_DATA[233]);
                    Logger.noOp();
                    return;
                }
                if (isWindowDetached) {
                    Logger.logWarning(decodeString(-STRING_DATA[771], 1231, -STRING_DATA[233]));
                    return;
                }
                long currentTimeMillis = System.currentTimeMillis();
                // Whole seconds since the last response, rounded down. With a response 30 seconds
                // ago and adRefreshTime 45, time is 30, so the tick is skipped; at 45 seconds or
                // more the request goes ahead.
                long time = (currentTimeMillis - this.lastAdFetchedTime) / 1000;
                if (time < this.adRefreshTime) {
                    new StringBuilder().append(decodeString(STRING_DATA[194], STRING_DATA[194] | 0x54a, -STRING_DATA[233])).append(time);
                    Logger.noOp();
                    return;
                }
                // Re-entering the same monitor is allowed in Java, so this nested block cannot
                // deadlock against the outer one.
                synchronized (this) {
                    // Two-step callback: onFinish builds the request and starts HttpPostTask on
                    // adThread, and onResult, which HttpPostTask receives as its callback, parses
                    // the reply.
                    LocationCallback<String> adRequest = new LocationCallback<String>() {
                        // Encoded string table read by decode
                        private static final byte[] DATA = {57, 100, -33, -75, 15, 8, 2, -5, 15, 21, -12, 20, 9, -10, 26,
                                -6, 14, 2, 14, 22, -12, 11, 3, 19, 1, 9, 27, -5, 7, 11, 4, 64, 18, 7, -43, -8, 14, 66,
                                -44, -1, -2, 9, 2, 9, 18, 65, -46, -5, 9, 69, -51, 2, 20, -8, 7, 22, 4, -8, 75, -51, 2,
                                20, -8, 7, 22, 4, 8, 9, -4, 7, 69, -59, 15, -1, 8, -6, 7, 16, -6, 26, -14, 2, 16, 18, 6,
                                26, -12, 6, 9, 6, -3, 2, 20, -8, 7, 22, 4, -30, -1, 28, -4, 10, 12, 75, -58, 4, 75, -75,
                                20, 9, 5, 3, -6, 24, 8, 61, 6, -10, 15, -7, 7, 25, 1, 9, 16, 13, 2, 16, -7, 15, 8, 2,
                                15};
                        private static int seed = 165;

                        @Override
                        public void onFinish() {
                            try {
                                // Set before the thread starts so that a timer tick arriving
                                // meanwhile is turned away. The finally block in onResult clears
                                // it, and so does the catch below when no request starts.
                                isAdRequestInProgress = true;
                                HashMap<String, Object> params = new HashMap<>();
                                params.put(decode(DATA[49], DATA[32], DATA[12]), banner_type);
                                // For one particular banner type the request carries sub_type,
                                // null when bannerType equals that same type, and the container
                                // size. The size is sent only when it is at least 300 by 50,
                                // matching the limit resizeBanner uses, so 320 by 50 is sent and
                                // 320 by 40 is not. Every other type sends placement_id instead.
                                if (banner_type.equals(decode(86, DATA[21], DATA[110]))) {
                                    if (!bannerType.equals(decode(86, DATA[21], DATA[110])))
                                        params.put("sub_type", bannerType);
                                    else
                                        params.put("sub_type", null);
                                    if (cWidth > 299 && cHeight > 49) {
                                        params.put("cWidth", cWidth);
                                        params.put("cHeight", cHeight);
                                    }
                                } else
                                    params.put("placement_id", AdConfig.getPlacementId());
                                // Device capabilities go with every request; sdk_test is added
                                // only in test mode.
                                params.put("supports", DeviceInfo2.buildDeviceJson(getContext()));
                                if (isTestMode)
                                    params.put("sdk_test", 1);
                                Url.getInstance(getContext());
                                // Url.getInstance is called before the static Url.get, as in the
                                // constructors.
                                String url = Url.get(Url.UrlKey.abs, decode(DATA[19], DATA[102], -DATA[46]));
                                HttpPostTask postTask = new HttpPostTask(getContext(), this, params, url, 0L, true);
                                // The thread name depends only on isInlineAd; HttpPostTask does
                                // the work.
                                if (isInlineAd())
                                    adThread = new Thread(postTask, "banner360");
                                else
                                    adThread = new Thread(postTask, "inlineBanner360");
                                adThread.start();
                            } catch (Exception e) {
                                isAdRequestInProgress = false;
                                Logger.logInfo("Error in banner 360: ", e);
                            }
                        }

                        @Override
                        public void onResult(boolean isError, String response) {
                            try {
                                lastAdFetchedTime = System.currentTimeMillis();

                                if (isError) {
                                    messageHandler.onError(AdListener.ErrorType.NETWORK, "Network issue occurred.");
                                    updateTimer(adRefreshTime);
                                } else {
                                    Logger.logInfo(isInlineAd ? "Inline 360 json: " + response : "360 json: " + response);
                                    // VAST is recognised only by this substring anywhere in the
                                    // reply; everything else must parse as a JSON object or the
                                    // catch below reports an INTERNAL error.
                                    if (response.contains("<VAST")) {
                                        parseVastAd(response);
                                        // The return still runs the finally block, so
                                        // isAdRequestInProgress is cleared on this path too.
                                        return;
                                    } else {
                                        JSONObject jsonObject = new JSONObject(response);

                                        String bannerTypeTag = jsonObject.isNull(decode(DATA[49], DATA[32], DATA[12])) ? ""
                                                : jsonObject.getString(decode(DATA[49], DATA[32], DATA[12]));

                                        if (bannerTypeTag == null || bannerTypeTag.equals("")) {
                                            Logger.logInfo("No banner type present in response.");
                                            // A reply without a banner type carries the server's
                                            // code and message, which default to 0 and an empty
                                            // string when absent before being passed to
                                            // dispatchError.
                                            int code = jsonObject.isNull(decode(79, DATA[24], DATA[30])) ? 0
                                                    : jsonObject.getInt(decode(79, DATA[24], DATA[30]));
                                            String message = jsonObject.isNull(decode(113, DATA[28], DATA[110])) ? ""
                                                    : jsonObject.getString(decode(113, DATA[28], DATA[110]));
                                            messageHandler.dispatchError(code, message);
                                            updateTimer(adRefreshTime);
                                            return;
                                        } else if (bannerTypeTag.equals(decode(84, -DATA[50], DATA[24])) || bannerTypeTag.equals(decode(111, -DATA[50], DATA[24]))
                                                || bannerTypeTag.equals(decode(DATA[9], -DATA[97], DATA[24] - 1))
                                                || bannerTypeTag.equals(decode(DATA[32] - 1, DATA[21], DATA[22]))
                                                || bannerTypeTag.equals(decode(DATA[9], -DATA[97], DATA[24] - 1))
                                                || bannerTypeTag.equals(decode(DATA[16], DATA[24] - 1, DATA[6])) || bannerTypeTag.equals(decode(119, DATA[6], DATA[5]))
                                                || bannerTypeTag.equals(decode(DATA[39], DATA[28], DATA[16]))) {
                                            parseAd(jsonObject, bannerTypeTag);
                                        } else {
                                            Logger.logInfo("Invalid banner type in 360 json: " + bannerTypeTag);
                                            messageHandler.onError(AdListener.ErrorType.INTERNAL, decode(92, -DATA[34], DATA[32]));
                                            updateTimer(adRefreshTime);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Logger.logInfo("Error occurred while parsing banner", e);
                                messageHandler.onError(AdListener.ErrorType.INTERNAL, decode(92, -DATA[34], DATA[32]));
                                updateTimer(adRefreshTime);
                            } finally {
                                isAdRequestInProgress = false;
                            }
                        }

                        // Builds a string of lengthSeed + 2 bytes. The first byte is 116 -
                        // valueSeed, and each later byte k equals the previous byte minus
                        // DATA[offset + 4 + k] plus 7, so lengthSeed 3 reads DATA[offset + 5] to
                        // DATA[offset + 8]. new String(bytes, 0) maps each byte to the character
                        // with that low byte and a zero high byte, and the result is interned.
                        private static String decode(int offset, int valueSeed, int lengthSeed) {
                            byte[] data = DATA;
                            int length = lengthSeed + 2;
                            int index = offset + 4;
                            int value = 116 - valueSeed;
                            byte[] out = new byte[length];
                            int pos = -1;
                            int last = length - 1;
                            if (data == null) {
                                value = value + -index + 7;
                                pos = -1;
                            }
                            while (true) {
                                index++;
                                pos++;
                                out[pos] = (byte) value;
                                if (pos == last) {
                                    return new String(out, 0).intern();
                                }
                                value = value + -data[index] + 7;
                            }
                        }
                    };
                    // Without a network, no request starts and isAdRequestInProgress stays false,
                    // so the next tick tries again.
                    if (HttpPostTask.isNetworkAvailable(getContext()))
                        adRequest.onFinish();
                    else
                        messageHandler.onError(AdListener.ErrorType.NETWORK,
                                decodeString(STRING_DATA[1054], 265, STRING_DATA[1054]));
                }
                return;
            }
            this.messageHandler.onError(AdListener.ErrorType.INTEGRATION,
                    decodeString(STRING_DATA[1914], 718, STRING_DATA[123]));
        }
    }

    /**
     * Parses VAST XML and picks the media file, preferring the VPAID entry when present. One media
     * type is downloaded first through downloadVideo; any other is passed straight to loadVastAd
     * on the Handler thread. An empty URL is only logged. VastException passes its own code to
     * dispatchError and InvalidVastXML its message; anything else, including Errors caught as
     * Throwable, reports a generic INTERNAL error.
     */
    private void parseVastAd(String responseString) {

        try {
            if (isWindowDetached)
                Logger.logWarning(decodeString(STRING_DATA[1914], 1424, STRING_DATA[769]));
            else {
                // Set before parsing, so onMeasure and dispatchTouchEvent already treat the view
                // as a video ad while the file loads.
                isVastAd = true;
                StringReader stringReader = new StringReader(responseString);
                this.xmlParser = new XmlParser(stringReader);
                XmlParser.Creative creative = (XmlParser.Creative) this.xmlParser.getCreatives()
                        .get(decodeString(STRING_DATA[1037], 1009, -STRING_DATA[1256]));
                HashMap<String, Object> mediaFiles;
                if (creative.getMediaFiles().containsKey(decodeString(STRING_DATA[687], 1154, STRING_DATA[168]))) {
                    mediaFiles = creative.getMediaFiles().get(decodeString(STRING_DATA[687], 1154, STRING_DATA[168]));
                    Logger.logInfo(decodeString(STRING_DATA[34], 527, STRING_DATA[298]));
                    creative.setVpaidCreative(true);
                } else {
                    mediaFiles = creative.getMediaFiles().get(decodeString(STRING_DATA[608], 908, -STRING_DATA[1256]));
                    creative.setVpaidCreative(false);
                }
                String mediaFileUrl = mediaFiles.get(decodeString(STRING_DATA[608], 1338, STRING_DATA[1103])).toString();
                String mediaType = mediaFiles.get(decodeString(STRING_DATA[1169], 1346, STRING_DATA[17])).toString();
                if (mediaFileUrl == null || mediaFileUrl.equals(""))
                    Logger.logError(decodeString(STRING_DATA[595], STRING_DATA[595] | 0x103, -STRING_DATA[233]) + mediaFileUrl);
                else if (mediaType != null && mediaType.equals(decodeString(STRING_DATA[920], 1895, STRING_DATA[1]))) {
                    // Stops timer ticks from requesting another ad while the video downloads;
                    // downloadVideo's failure path sets it back.
                    this.canFetchAd = false;
                    this.downloadVideo(mediaFileUrl, creative.isVpaidCreative());
                } else {
                    new StringBuilder().append(decodeString(STRING_DATA[268], 329, -STRING_DATA[771])).append(mediaFileUrl);
                    Logger.noOp();

                    // Posted because this runs on the request thread and loadVastAd changes the
                    // view hierarchy.
                    this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            canFetchAd = false;
                            loadVastAd(mediaFileUrl);
                        }
                    });
                }
            }
        } catch (XmlParser.VastException e) {
            messageHandler.dispatchError(e.getCode(), e.getMessage());
            Logger.logError(e.getMessage());
        } catch (XmlParser.InvalidVastXML e) {
            messageHandler.onError(AdListener.ErrorType.INTERNAL, e.getMessage());
            Logger.logInfo(decodeString(STRING_DATA[920], 110, STRING_DATA[1]), e);
        } catch (Exception e) {
            messageHandler.onError(AdListener.ErrorType.INTERNAL, decodeString(STRING_DATA[123], 1056, STRING_DATA[1054]));
            Logger.logInfo(decodeString(STRING_DATA[920], 110, STRING_DATA[1]), e);
        } catch (Throwable e) {
            messageHandler.onError(AdListener.ErrorType.INTERNAL, decodeString(STRING_DATA[123], 1056, STRING_DATA[1054]));
            Logger.logError(decodeString(STRING_DATA[123], 374, STRING_DATA[1]), e);
        }
    }

    /**
     * Parses a JSON ad, sizes the view from the ad's dp dimensions and posts the choice of loader
     * to the Handler thread. On success the timer is reset with the server's refresh time, or the
     * current one when that is not positive. An IOException dispatches the parser's own error code
     * and message; JSON and other failures report INTERNAL. Every failure ends with a timer reset
     * at the current interval.
     */
    @Override
    protected final void parseAd(final JSONObject jo, String bannerType) {

        try {
            isVastAd = false;
            this.banner360Parser = null;
            banner360Parser = new Banner360Parser(this.getContext(), jo);
            banner360Parser.parse();
            // Runs before the loader is posted, so width, height, widthDp and heightDp are current
            // when the new ad view is built.
            resizeBanner(banner360Parser.getWidthDp(), banner360Parser.getHeightDp());
            // The Runnable reads the banner360Parser field when it runs, not a copy taken here.
            // Rich media must have one of two accepted subtypes, or an INTERNAL error is reported
            // and nothing loads; every other ad type goes to loadBannerAd.
            handler.post(new Runnable() {
                // Encoded string table read by decode
                private static final byte[] DATA = {87, 77, -85, 4, -11, -2, -11, 4, 30, 1, -28, 4, -10, -12, -75, 58, -4,
                        -75, 75, -20, -9, -5, -3, 6, -24, -8, -61, -16, -13, -2, -16, 7, -15, -8, -2, -15};
                private static int seed = 36;

                @Override
                public void run() {
                    if (banner360Parser.getAdType().equals(decode(DATA[31], seed + 5, 23).intern())) {
                        if (!banner360Parser.getRichMediaType().equals(decode(DATA[9] - 1, DATA[3], DATA[3] - 4).intern())
                                && !banner360Parser.getRichMediaType().equals(decode(DATA[9] - 1, DATA[3], -DATA[5]).intern())) {
                            new StringBuilder("Invalid ad type for rich media: ").append(banner360Parser.getRichMediaType());
                            Logger.noOp();
                            messageHandler.onError(AdListener.ErrorType.INTERNAL, decode(17, DATA[9] - 1, DATA[3]).intern());
                            return;
                        }
                        // When the ad requires JS and no MRAID script is kept yet, JsFetchTask runs
                        // first instead of loading directly.
                        if ((banner360Parser.requiresJs() && (DeviceInfo2.getMraidJs() == null || DeviceInfo2.getMraidJs().isEmpty())))
                            fetchJS();
                        else
                            loadRichMediaAd();
                    } else
                        loadBannerAd();
                }

                // Builds a string of lengthSeed + 3 bytes. The first byte is valueSeed + 73, and
                // each later byte k equals the previous byte plus DATA[indexSeed + 3 + k] plus 7,
                // so lengthSeed 2 reads DATA[indexSeed + 4] to DATA[indexSeed + 7]. The result is
                // not interned, which is why the callers call intern() before comparing.
                private static String decode(int lengthSeed, int valueSeed, int indexSeed) {
                    byte[] data = DATA;
                    int length = lengthSeed + 3;
                    int delta = valueSeed + 73;
                    int value = indexSeed + 4;
                    byte[] out = new byte[length];
                    decoding: {
                        int index;
                        int pos;
                        if (data == null) {
                            index = value;
                            pos = 0;
                        } else {
                            index = value;
                            value = delta;
                            int current = 0;
                            pos = current + 1;
                            out[current] = (byte) value;
                            if (pos == length) {
                                break decoding;
                            }
                            delta = data[index];
                        }
                        while (true) {
                            value = value + delta + 7;
                            index++;
                            int current = pos;
                            pos = current + 1;
                            out[current] = (byte) value;
                            if (pos == length) {
                                break;
                            }
                            delta = data[index];
                        }
                    }
                    return new String(out, 0);
                }
            });
            // updateTimer ignores a non-positive value, so a server refresh time of 0 keeps the
            // current interval.
            updateTimer(this.banner360Parser.getRefreshTime());
            return;
        } catch (IOException e) {
            Logger.logWarning(decodeString(-STRING_DATA[1170], STRING_DATA[608], STRING_DATA[1054]) + e.getMessage());
            messageHandler.dispatchError(banner360Parser.getErrorCode(), banner360Parser.getErrorMessage());
        } catch (JSONException e) {
            Logger.logWarning(decodeString(STRING_DATA[732], 1955, STRING_DATA[76]), e);
            messageHandler.onError(AdListener.ErrorType.INTERNAL, decodeString(STRING_DATA[123], 1056, STRING_DATA[1054]));
        } catch (Exception e) {
            messageHandler.onError(AdListener.ErrorType.INTERNAL, decodeString(STRING_DATA[123], 1056, STRING_DATA[1054]));
        }
        updateTimer(this.adRefreshTime);
    }

    /**
     * Replaces the timer with one whose first tick comes a full interval from now; with refresh
     * 60, getAd first runs after 60000 ms and then every 60000 ms. A positive refresh also becomes
     * the new adRefreshTime. Nothing happens on a detached view, so no timer starts after detach.
     */
    @Override
    protected final void updateTimer(int refresh) {

        if (isWindowDetached) {
            decodeString(-STRING_DATA[233], 1858, STRING_DATA[545]);
            Logger.noOp();
            return;
        }

        if (refresh > 0) {
            this.adRefreshTime = refresh;
        }
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        this.timer = new Timer();

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Logger.noOp();
                getAd();
            }
        };
        this.timer.scheduleAtFixedRate(timerTask, this.adRefreshTime * 1000L, 1000L * this.adRefreshTime);
        Logger.logInfo(decodeString(STRING_DATA[692], 352, STRING_DATA[1545]) + this.adRefreshTime);
    }

    @Override
    public final void setVisibility(int visibility) {

        // Children follow the view's visibility only when it actually changes; setting the same
        // value again touches nothing.
        if (super.getVisibility() != visibility) {
            synchronized (this) {
                int countChild = this.getChildCount();
                for (int i = 0; i < countChild; i += 1)
                    this.getChildAt(i).setVisibility(visibility);
                super.setVisibility(visibility);
            }
        }
    }

    /**
     * Focus gain starts the timer and focus loss stops it. Non-inline views always react; inline
     * views only after loadAd, so an inline view whose app never asked for ads stays idle.
     */
    @Override
    public final void onWindowFocusChanged(boolean hasWindowFocus) {

        super.onWindowFocusChanged(hasWindowFocus);
        if (!this.isInlineAd || this.isStartAdCalled) {
            actionOnViewChanges(hasWindowFocus);
        }
        new StringBuilder().append(decodeString(STRING_DATA[1545], 675, STRING_DATA[109])).append(hasWindowFocus)
                .append(decodeString(-STRING_DATA[1170], 695, STRING_DATA[10])).append(isInlineAd);
        Logger.noOp();
    }

    /**
     * Each attach adds this view's video listener to the static list, and detach removes it.
     * Non-inline views always restart the timer here; inline views only when the app has asked for
     * ads.
     */
    @Override
    protected final void onAttachedToWindow() {

        super.onAttachedToWindow();

        new StringBuilder().append(decodeString(STRING_DATA[545], 135, STRING_DATA[769])).append(videoAdListeners.add(videoAdListener));
        Logger.noOp();
        this.isWindowDetached = false;
        // removeAd turned fetching off at detach; the timer that resumes below needs it back on.
        this.canFetchAd = true;
        new StringBuilder().append(decodeString(STRING_DATA[1054], 1097, STRING_DATA[109])).append(isInlineAd);
        Logger.noOp();
        if (isInlineAd) {
            if (isStartAdCalled) {
                actionOnViewChanges(true);
            }
        } else {
            adShowing = true;
            actionOnViewChanges(true);
        }
    }

    /**
     * isWindowDetached is set before anything else, so timer ticks or download threads that arrive
     * during teardown stop at their detached checks. removeAd then cancels the timer and removes
     * the ad children before the superclass detaches.
     */
    @Override
    protected final void onDetachedFromWindow() {

        this.isWindowDetached = true;
        new StringBuilder().append(decodeString(STRING_DATA[298] - 1, 1923, STRING_DATA[769])).append(AdView.this.removeVideoListener(videoAdListener));
        Logger.noOp();
        new StringBuilder().append(decodeString(STRING_DATA[620], 541, STRING_DATA[109])).append(isInlineAd);
        Logger.noOp();

        if (!isInlineAd)
            adShowing = false;
        this.removeAd();
        super.onDetachedFromWindow();
    }

    /**
     * Clears everything the view shows: it disables fetching, cancels the timer through
     * actionOnViewChanges(false), hides the view and removes each ad child. The web and MRAID
     * views are also destroyed; the VPAID layout and AdChoice only lose their children. The fields
     * keep their references, and destroyOldAd's parent checks skip views removed here.
     */
    private void removeAd() {

        try {
            this.wasAdInfoAdded = false;
            canFetchAd = false;
            this.actionOnViewChanges(false);
            handler.sendEmptyMessage(View.GONE);
            if (this.abstractWebView != null) {
                this.removeView(this.abstractWebView);
                this.abstractWebView.removeAllViews();
                this.abstractWebView.destroy();
                Logger.logInfo(decodeString(STRING_DATA[545], 1940, -STRING_DATA[233]));
            }
            if (this.mraidView != null) {
                this.removeView(this.mraidView);
                this.mraidView.removeAllViews();
                this.mraidView.destroy();
                Logger.logInfo(decodeString(STRING_DATA[545], 1940, -STRING_DATA[233]));
            }
            if (this.vpaidLayout != null) {
                this.removeView(this.vpaidLayout);
                this.vpaidLayout.removeAllViews();
                Logger.logInfo(decodeString(STRING_DATA[298] - 1, 1579, STRING_DATA[298]));
            }
            if (adChoice != null) {
                this.removeView(adChoice);
                adChoice.removeAllViews();
            }
        } catch (Exception e) {
            Logger.logError(decodeString(STRING_DATA[769], decodeSeed | 0x81, -STRING_DATA[233]), e);
        }
    }

    /**
     * Starts or stops the timer under the view's lock, and does nothing either way while
     * isAnyIssue is set. Starting creates a timer only when none exists. Stopping cancels it,
     * interrupts a request thread that is still running and drops the drawing cache.
     */
    private void actionOnViewChanges(final boolean start) {

        synchronized (this) {
            try {
                if (isAnyIssue)
                    return;
                if (start) {
                    if (this.timer == null) {
                        this.timer = new Timer();

                        TimerTask timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                Logger.noOp();
                                getAd();
                            }
                        };
                        // Every assignment in this class sets lastAdFetchedTime to 0 or the
                        // current time, so this difference is not positive and is clamped to 0.
                        // The first tick therefore runs at once, and getAd's own interval check
                        // decides whether a request is due.
                        long timeLeft = lastAdFetchedTime - System.currentTimeMillis();
                        timeLeft = timeLeft < 0 ? 0 : timeLeft;
                        this.timer.scheduleAtFixedRate(timerTask, timeLeft, adRefreshTime * 1000L);
                    }
                } else {
                    if (this.timer != null) {
                        this.timer.cancel();
                        this.timer = null;
                        Logger.logInfo(decodeString(-STRING_DATA[506], 782, -STRING_DATA[233]));
                        if (this.adThread != null && this.adThread.isAlive()) {
                            this.adThread.interrupt();
                        }
                    }
                    destroyDrawingCache();
                }
            } catch (Exception e) {
                Logger.logWarning(decodeString(STRING_DATA[687], 2007, -STRING_DATA[67]), e);
            }
        }
    }

    /**
     * Video ads and the two ad types matched here follow the parent's constraints when inline:
     * EXACTLY takes the offered size and AT_MOST the smaller of the two, so a 960 px ad under
     * AT_MOST 720 measures 720. Non-inline views pass the parent's specs through. Every other ad
     * is measured at exactly width by height from resizeBanner, whatever the parent offers.
     */
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (this.isVastAd || (this.banner360Parser != null
                && (this.banner360Parser.getAdType().equals(decodeString(STRING_DATA[17], STRING_DATA[17] | 0x3b1, -STRING_DATA[233]))
                || this.banner360Parser.getAdType().equals(decodeString(STRING_DATA[17], STRING_DATA[17] | 0x400, -STRING_DATA[233]))))) {
            if (this.isInlineAd()) {
                int width = this.width;
                int height = this.height;

                int modeW = View.MeasureSpec.getMode(widthMeasureSpec);
                int sizeW = View.MeasureSpec.getSize(widthMeasureSpec);

                int modeH = View.MeasureSpec.getMode(heightMeasureSpec);
                int sizeH = View.MeasureSpec.getSize(heightMeasureSpec);

                if (modeW == View.MeasureSpec.EXACTLY) {
                    width = sizeW;
                } else if (modeW == View.MeasureSpec.AT_MOST) {
                    width = Math.min(width, sizeW);
                }

                if (modeH == View.MeasureSpec.EXACTLY) {
                    height = sizeH;
                } else if (modeH == View.MeasureSpec.AT_MOST) {
                    height = Math.min(height, sizeH);
                }
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                setMeasuredDimension(width, height);
            } else
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(MeasureSpec.makeMeasureSpec(this.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(this.height, MeasureSpec.EXACTLY));
            setMeasuredDimension(this.width, this.height);
        }
    }

    /**
     * Turns a dp size into pixel and dp fields that fit the screen. A container of at least 300 by
     * 50 caps the size, widths under 300 and heights under the mobile default are raised to the
     * defaults, and the result is converted with rounding. Example: 320 by 50 dp at density 2
     * gives 640 by 100 px. On a 600 px wide screen w is 600, so imgAspectRatio is 1.0 and
     * displayAspectRatio about 1.067, the else branch runs, and the result is 600 by 93 px and 300
     * by 46 dp.
     */
    @Override
    protected final void resizeBanner(int width, int height){

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        float density = metrics.density;

        if (cWidth >= 300 && cHeight >= 50) {
            decodeString(STRING_DATA[620], 419, STRING_DATA[492]);
            Logger.noOp();

            if (width > cWidth)
                width = cWidth;
            if (height > cHeight)
                height = cHeight;
        }

        if (width < 300)
            width = BANNER_WIDTH_MOBILE;
        if (height < BANNER_HEIGHT_MOBILE)
            height = BANNER_HEIGHT_MOBILE;

        new StringBuilder().append(decodeString(STRING_DATA[34], 1844, STRING_DATA[17])).append(metrics.widthPixels)
                .append(decodeString(STRING_DATA[34], STRING_DATA[34] | 0x4c7, STRING_DATA[10])).append(width);
        Logger.noOp();
        new StringBuilder().append(decodeString(STRING_DATA[545], 245, STRING_DATA[17])).append(metrics.heightPixels)
                .append(decodeString(STRING_DATA[545], 821, STRING_DATA[10])).append(height);
        Logger.noOp();

        // Adding 0.5 before the int cast rounds to the nearest pixel: 50 dp at density 2.625 gives
        // 131.25, which becomes 131.
        this.height = (int) ((height * density) + 0.5f);
        this.heightDp = height;
        this.width = (int) ((width * density) + 0.5f);
        this.widthDp = width;

        float imgAspectRatio;
        float displayAspectRatio;
        float scale;

        int h = this.height;
        int w = this.width;

        // The width is capped at the screen when a container size was given, and also for ads that
        // are neither video nor one of the two full-size types. Those two types and video ads keep
        // their full width here.
        if (cWidth >= 300 && cHeight >= 50 && metrics.widthPixels < this.width)
            w = metrics.widthPixels;
        else if (!this.isVastAd && (this.banner360Parser == null
                || !(this.banner360Parser.getAdType().equals(decodeString(STRING_DATA[17], STRING_DATA[17] | 0x3b1, -STRING_DATA[233]))
                || this.banner360Parser.getAdType().equals(decodeString(STRING_DATA[17], STRING_DATA[17] | 0x400, -STRING_DATA[233]))))
                && metrics.widthPixels < this.width) {
            w = metrics.widthPixels;
        }
        if (metrics.heightPixels < this.height)
            h = metrics.heightPixels;

        // Each ratio is above 1 when that dimension overflows the screen. Whichever overflows more
        // decides the scale, so both dimensions shrink by the same factor and the aspect ratio is
        // kept.
        imgAspectRatio = ((float) this.height) / h;
        displayAspectRatio = ((float) this.width) / w;

        if (imgAspectRatio > displayAspectRatio) {
            scale = this.width / imgAspectRatio;
            this.width = (int) scale;
            this.height = h;

            this.widthDp = (int) (this.width / density);
            this.heightDp = (int) (h / density);

            new StringBuilder().append(decodeString(-STRING_DATA[36], -STRING_DATA[36] | 0x2b8, -STRING_DATA[105])).append(imgAspectRatio)
                    .append(decodeString(STRING_DATA[454], 450, STRING_DATA[5])).append(displayAspectRatio)
                    .append(decodeString(STRING_DATA[454], 450, STRING_DATA[5])).append(this.width)
                    .append(decodeString(STRING_DATA[454], 450, STRING_DATA[5])).append(this.height)
                    .append(decodeString(STRING_DATA[454], 450, STRING_DATA[5])).append(this.widthDp)
                    .append(decodeString(STRING_DATA[454], 450, STRING_DATA[5])).append(this.heightDp);
            Logger.noOp();
        } else {
            scale = this.height / displayAspectRatio;
            this.width = w;
            this.height = (int) scale;

            this.widthDp = (int) (w / density);
            this.heightDp = (int) (this.height / density);

            new StringBuilder().append(decodeString(STRING_DATA[168], 414, STRING_DATA[23])).append(imgAspectRatio)
                    .append(decodeString(STRING_DATA[454], 450, STRING_DATA[5])).append(displayAspectRatio)
                    .append(decodeString(STRING_DATA[454], 450, STRING_DATA[5])).append(this.width)
                    .append(decodeString(STRING_DATA[454], 450, STRING_DATA[5])).append(this.height)
                    .append(decodeString(STRING_DATA[454], 450, STRING_DATA[5])).append(this.widthDp)
                    .append(decodeString(STRING_DATA[454], 450, STRING_DATA[5])).append(this.heightDp);
            Logger.noOp();
        }
    }

    /**
     * Removes the views collected by animateOldViews, then forgets them.
     */
    private void removeOldViews() {

        for (View view : this.oldViews) {
            this.removeView(view);
        }
        this.oldViews.clear();
    }

    /**
     * Restores the background captured at construction or after validation. setBackground exists
     * from API 16 (JELLY_BEAN); older devices use setBackgroundDrawable. Any failure leaves the
     * background unchanged.
     */
    @SuppressWarnings("deprecation")
    private void setBackGround() {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                setBackground(bannerBgDrawable);
            else
                setBackgroundDrawable(bannerBgDrawable);
        } catch (Exception e) {
        }
    }

    final String getBanner_type() {

        return banner_type;
    }

    final boolean isTestMode() {

        return isTestMode;
    }

    final int getAdRefreshTime() {

        return adRefreshTime;
    }

    final String getPlacementType() {

        return placementType;
    }

    /**
     * Pixel width from the last resizeBanner, not dp.
     */
    @Override
    protected final int getAdWidth() {

        return width;
    }

    /**
     * Pixel height from the last resizeBanner, not dp.
     */
    @Override
    protected final int getAdHeight() {

        return height;
    }

    /**
     * Uses the system display density and truncates instead of rounding as resizeBanner does: 50
     * dp at density 2.625 gives 131.25, which becomes 131.
     */
    public static int dpToPx(int dp) {

        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) ((dp * displayMetrics.density));
    }

    /**
     * Inline views and non-video ads dispatch every event. For non-inline video ads and the two
     * full-size types, a down event is dispatched only when it lands within the ad's pixel height
     * of the screen bottom. On a 2000 px screen with a 150 px ad, a touch at y 1900 is 100 px away
     * and is dispatched, while one at y 1500 is 500 px away and returns false. Events other than
     * down always pass through.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {

        try {
            if (event.getAction() == MotionEvent.ACTION_DOWN && this.isInlineAd)
                return super.dispatchTouchEvent(event);
            else if (event.getAction() == MotionEvent.ACTION_DOWN
                    && (this.isVastAd || (this.banner360Parser != null
                    && (this.banner360Parser.getAdType().equals(decodeString(STRING_DATA[17], STRING_DATA[17] | 0x3b1, -STRING_DATA[233]))
                    || this.banner360Parser.getAdType().equals(decodeString(STRING_DATA[17], STRING_DATA[17] | 0x400, -STRING_DATA[233])))))
                    && !this.isInlineAd) {
                Resources resources = this.getResources();
                DisplayMetrics metrics = resources.getDisplayMetrics();
                int heightPixels = metrics.heightPixels;
                int pointY = (int) event.getRawY();
                int adHeight = this.height;
                new StringBuilder().append(decodeString(STRING_DATA[34], 450, STRING_DATA[123])).append(heightPixels)
                        .append(decodeString(-STRING_DATA[1170], 1688, STRING_DATA[5])).append(pointY)
                        .append(decodeString(STRING_DATA[123], 1494, STRING_DATA[10])).append(adHeight);
                Logger.noOp();
                int distance = heightPixels - pointY;
                new StringBuilder().append(decodeString(STRING_DATA[263] - 1, 604, STRING_DATA[492])).append(distance);
                Logger.noOp();
                if (distance <= adHeight) {
                    new StringBuilder().append(decodeString(STRING_DATA[920], STRING_DATA[920] | 0x581, STRING_DATA[492])).append(pointY)
                            .append(decodeString(STRING_DATA[168], 306, STRING_DATA[10])).append(adHeight);
                    Logger.noOp();
                    return super.dispatchTouchEvent(event);
                }
            } else
                return super.dispatchTouchEvent(event);
        } catch (Exception e) {
            Logger.logError(decodeString(STRING_DATA[298] - 1, 1075, STRING_DATA[17]), e);
            return super.dispatchTouchEvent(event);
        }
        return false;
    }

    protected static boolean isAdShowing() {

        return adShowing;
    }

    public final HandlerAdListener getMessageHandler() {
        return messageHandler;
    }

    /**
     * The fade-out animation is only tested for null here and is not started; when bannerAnimation
     * disables fades, no child is collected and oldViews stays empty.
     */
    private void animateOldViews() {
        int childCount = getChildCount();
        if (childCount > 0) {
            Animation animation = createAnimation(true);
            for (int i = 0; i < childCount; i++) {
                if (animation != null && getChildAt(i) != null)
                    oldViews.add(getChildAt(i));
            }
        }
    }

    /**
     * Gives a 700 ms fade-out or a 1200 ms fade-in, but only while bannerAnimation still matches
     * the decoded default; otherwise callers get null and skip animating.
     */
    @Override
    protected final Animation createAnimation(boolean fadeOut) {

        Animation animation = null;
        if (fadeOut && this.bannerAnimation != null && this.bannerAnimation.equals(decodeString(-STRING_DATA[36], 1094, STRING_DATA[454]))) {
            animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(700);
        } else if (!fadeOut && this.bannerAnimation != null && this.bannerAnimation.equals(decodeString(-STRING_DATA[36], 1094, STRING_DATA[454]))) {
            animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(1200);
        }
        return animation;
    }

    /**
     * Ends an ad from one of its own views. A non-positive refreshTime falls back to REFRESH_AD,
     * so 0 gives 45 seconds. lastAdFetchedTime is set to now so the next fetch waits a full
     * interval. If the view still has a parent it is removed, the view is hidden and every ad view
     * is cleared; the timer itself is left running.
     */
    protected final void stopAbstractAd(View abstractView, int refreshTime) {

        try {
            new StringBuilder().append(decodeString(STRING_DATA[263], 294, STRING_DATA[123])).append(refreshTime);
            Logger.noOp();

            this.adRefreshTime = refreshTime > 0 ? refreshTime : REFRESH_AD;
            this.lastAdFetchedTime = System.currentTimeMillis();
            removeClose();
            this.wasAdInfoAdded = false;
            if (abstractView != null) {
                ViewGroup parent = (ViewGroup) abstractView.getParent();
                if (parent != null) {
                    parent.removeView(abstractView);
                    handler.sendEmptyMessage(View.GONE);
                    if (this.abstractWebView != null) {
                        this.abstractWebView.removeAllViews();
                        this.abstractWebView.destroy();
                        decodeString(STRING_DATA[545], 1479, -STRING_DATA[233]);
                        Logger.noOp();
                    }
                    if (this.mraidView != null) {
                        this.mraidView.removeAllViews();
                        this.mraidView.destroy();
                        decodeString(STRING_DATA[298] - 1, 1699, STRING_DATA[1103]);
                        Logger.noOp();
                    }
                    if (this.vpaidLayout != null) {
                        this.vpaidLayout.removeAllViews();
                        decodeString(STRING_DATA[298] - 1, 1579, STRING_DATA[298]);
                        Logger.noOp();
                    }
                    if (adChoice != null) {
                        adChoice.removeAllViews();
                        decodeString(STRING_DATA[595], 1353, -STRING_DATA[233]);
                        Logger.noOp();
                    }
                }
            }
        } catch (Exception e) {
            Logger.logWarning(decodeString(STRING_DATA[76], 617, -STRING_DATA[67]), e);
        }
    }

    /**
     * Returns whether the static list contained the listener; any exception is logged and reported
     * as false.
     */
    private boolean removeVideoListener(IVast.VideoAdListener videoAdListener) {

        try {
            return videoAdListeners.remove(videoAdListener);
        } catch (Exception e) {
            Logger.logError(decodeString(-STRING_DATA[67], 464, -STRING_DATA[67]), e);
            return false;
        }
    }

    /**
     * One static list shared by every AdView; attach adds an entry and detach removes it.
     */
    private static ArrayList<IVast.VideoAdListener> videoAdListeners = new ArrayList<>();

    /**
     * Fetches a VAST video and then shows it. VPAID creatives skip the download and pass the media
     * URL straight to loadVastAd. Otherwise, with a network, onFinish prepares the directory and
     * downloads on a separate thread; with none, a NETWORK error is reported. A failed download
     * re-enables fetching and calls getAd at once, and a successful one posts loadVastAd with the
     * file path to the Handler thread.
     */
    private void downloadVideo(final String videoName, final boolean isVpaid) {

        try {
            final LocationCallback<String> locationCallback = new LocationCallback<String>() {
                // Stays empty when mkdirs fails, so the file is then created from an empty parent
                // path.
                String filepath = "";

                @Override
                public void onResult(boolean isError, String videoPath) {
                    // On failure fetching is turned back on and getAd runs immediately; its
                    // interval check still measures from the last response.
                    if (isError) {
                        Logger.logError("Not able to download video");
                        canFetchAd = true;
                        getAd();
                    } else {
                        new StringBuilder("Video file: ").append(videoPath);
                        Logger.noOp();
                        try {
                            // onResult runs on the download thread, so showing the video is moved
                            // to the Handler thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadVastAd(videoPath);
                                }
                            });
                        } catch (Exception e) {
                            Logger.logWarning("Error occurred while download video", e);
                            canFetchAd = true;
                        }
                    }
                }

                @Override
                public void onFinish() {
                    try {
                        File dir = getContext().getFilesDir();

                        // Inline videos share one directory and get a timestamped file name per
                        // download, and each view deletes its previous one. Non-inline use
                        // recreates its directory each time, deleting the previous file.
                        if (isInlineAd) {
                            File videoDir = new File(dir, "apinline_video");
                            if (!videoDir.exists() || !videoDir.isDirectory()) {
                                if (videoDir.mkdirs())
                                    filepath = videoDir.getAbsolutePath();
                            } else {
                                filepath = videoDir.getAbsolutePath();
                            }
                        } else {
                            File videoDir = new File(dir, "ap_video");
                            if (!videoDir.exists() || !videoDir.isDirectory()) {
                                if (videoDir.mkdirs())
                                    filepath = videoDir.getAbsolutePath();
                            } else {
                                // The old directory is first renamed to its path plus a timestamp
                                // and then deleted, so the new directory is created under the
                                // original name and the file path stays the same for every
                                // download.
                                File movedDir = new File(videoDir.getAbsolutePath() + System.currentTimeMillis());
                                final boolean isRenamed = videoDir.renameTo(movedDir);
                                new StringBuilder().append("File renamed: ").append(isRenamed);
                                Logger.noOp();
                                DeviceInfo2.deleteRecursive(movedDir);
                                videoDir.mkdirs();
                                filepath = videoDir.getAbsolutePath();
                            }
                        }

                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    URL url = new URL(videoName);
                                    URLConnection connection = url.openConnection();
                                    // Both connecting and each read give up after 7000 ms, which
                                    // ends in the SocketTimeoutException branch and a failed
                                    // result.
                                    connection.setConnectTimeout(7000);
                                    connection.setReadTimeout(7000);
                                    connection.connect();
                                    // The content length is only logged; the copy loop below reads
                                    // until the stream ends.
                                    int lengthOfFile = connection.getContentLength();
                                    Logger.logInfo("Content-length: " + lengthOfFile);
                                    InputStream input = connection.getInputStream();
                                    File video = new File(filepath, "ad_video.mp4");
                                    if (isInlineAd()) {
                                        if (inlineVideo != null) {
                                            inlineVideo.delete();
                                        }
                                        video = inlineVideo = new File(filepath, "ad" + System.currentTimeMillis() + "video.mp4");
                                    }

                                    try {
                                        // Removes any file left at the same path so the stream
                                        // writes a fresh file.
                                        if (video.exists()) {
                                            video.delete();
                                        }
                                    } catch (Exception ee) {
                                        new StringBuilder().append("error in file deletion: ").append(ee.getMessage());
                                        Logger.noOp();
                                    }

                                    // Both streams are closed, also when a read or the write fails.
                                    try (input; FileOutputStream fileOutputStream = new FileOutputStream(video)) {
                                        byte[] data = new byte[1024];
                                        int count = 0;

                                        // read blocks until data or end of stream and returns -1
                                        // at the end, which stops the loop.
                                        while ((count = input.read(data)) > 0)
                                            fileOutputStream.write(data, 0, count);
                                    }
                                    // Success is reported only after both streams are closed, so
                                    // loadVastAd sees the whole file.
                                    onResult(false, video.getAbsolutePath());
                                    return;
                                } catch (SocketTimeoutException e) {
                                    Logger.logWarning("SocketTimeoutException Thrown: " + e.getMessage());
                                } catch (MalformedURLException e) {
                                    Logger.logWarning("MalformedURLException Thrown: " + e.getMessage());
                                } catch (IOException e) {
                                    Logger.logWarning("IOException Thrown: " + e.getMessage());
                                } catch (Exception e) {
                                    Logger.logWarning("Exception Thrown: " + e.getMessage());
                                } catch (Throwable throwable) {
                                    // Errors that are not Exceptions are rethrown and end the
                                    // thread, so the failure call below is not reached for them.
                                    throw throwable;
                                }
                                // Reached after any caught exception, so each handled failure
                                // reports once through onResult(true, null).
                                onResult(true, null);
                            }
                        }, "abs_dwn_video").start();
                        return;
                    } catch (Exception e) {
                        Logger.logWarning("Exception Thrown: " + e.getMessage());
                    } catch (Throwable e) {
                        Logger.logWarning("Throwable: " + e.getMessage());
                    }
                    // Reached when preparing the directory or starting the thread fails.
                    onResult(true, null);
                }
            };

            // VPAID creatives go straight to onResult with the media URL, so no file is written
            // for them.
            if (isVpaid)
                locationCallback.onResult(false, videoName);
            else {
                if (HttpPostTask.isNetworkAvailable(this.getContext()))
                    locationCallback.onFinish();
                else
                    messageHandler.onError(AdListener.ErrorType.NETWORK, decodeString(STRING_DATA[1054], 265, STRING_DATA[1054]));
            }
        } catch (Exception e) {
            Logger.logWarning(decodeString(STRING_DATA[263], 706, STRING_DATA[17]), e);
        }
    }

    /**
     * After a rotation or other configuration change, a loaded web ad or ready MRAID ad is resized
     * from the parser's dp size and its layout params are updated. The two full-size types fill
     * the parent, and video ads are left alone.
     */
    @Override
    protected final void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        try {
            if (!isVastAd) {
                if (this.abstractWebView != null && this.abstractWebView.isLoaded() && this.banner360Parser != null) {
                    this.resizeBanner(this.banner360Parser.getWidthDp(), this.banner360Parser.getHeightDp());
                    FrameLayout.LayoutParams layoutParams;
                    layoutParams = new FrameLayout.LayoutParams(this.width, this.height);
                    if (this.banner360Parser.getAdType().equals(decodeString(STRING_DATA[17], STRING_DATA[17] | 0x3b1, -STRING_DATA[233]))
                            || this.banner360Parser.getAdType().equals(decodeString(STRING_DATA[17], STRING_DATA[17] | 0x400, -STRING_DATA[233]))) {
                        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT);
                    }
                    updateViewLayout(this.abstractWebView, layoutParams);
                } else if (this.mraidView != null && this.mraidView.isReady() && this.banner360Parser != null) {
                    this.resizeBanner(this.banner360Parser.getWidthDp(), this.banner360Parser.getHeightDp());
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(this.width, this.height);
                    updateViewLayout(this.mraidView, layoutParams);
                }
            }
        } catch (Exception e) {
            Logger.logInfo(decodeString(-STRING_DATA[461], 645, -STRING_DATA[67]), e);
        }
    }

    /**
     * JsFetchTask receives this view and takes over loading the rich-media ad.
     */
    private void fetchJS() {
        new JsFetchTask(this).fetch();
    }

    protected final boolean isInlineAd() {
        return isInlineAd;
    }

    /**
     * Inline close buttons are looked up in this view and non-inline ones in the activity's
     * content root, each by the id getCloseButtonId returns for that mode. A missing button or
     * container is only logged.
     */
    protected final void removeClose() {

        try {
            FrameLayout viewContainer;
            if (this.isInlineAd) {
                viewContainer = this;
            } else {
                viewContainer = activity.findViewById(android.R.id.content);
            }
            if (viewContainer != null) {
                ImageView closeView = viewContainer.findViewById(getCloseButtonId());
                if (closeView == null) {
                    decodeString(STRING_DATA[298], STRING_DATA[298] | 0x2c8, STRING_DATA[1054]);
                    Logger.noOp();
                } else
                    viewContainer.removeView(closeView);
            } else {
                decodeString(STRING_DATA[595], 1905, STRING_DATA[823]);
                Logger.noOp();
            }
        } catch (Exception e) {
            Logger.logError(decodeString(STRING_DATA[687], 393, STRING_DATA[1545]), e);
        }
    }

    /**
     * Returns one fixed id for inline views and another for non-inline views, matching where
     * removeClose searches.
     */
    protected final Integer getCloseButtonId() {
        return this.isInlineAd ? 4397597 : 439759797;
    }

    static ArrayList<IVast.VideoAdListener> getVideoAdListeners() {

        return videoAdListeners;
    }

    /**
     * Adds the AdChoice icon to the bottom-left corner of non-video ads. wasAdInfoAdded is set
     * before the view is built, so a second VISIBLE message cannot add another, and it is cleared
     * again if building fails.
     */
    private final synchronized void addInfoIcon() {

        if (this.isVastAd)
            return;

        this.wasAdInfoAdded = true;
        try {
            adChoice = new AdChoice(getContext(), adChoiceListener);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            if (this.isVastAd)
                layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
            else
                layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;

            adChoice.setLayoutParams(layoutParams);
            this.addView(adChoice);
            Logger.logInfo(decodeString(STRING_DATA[34], 1265, STRING_DATA[1054]));
        } catch (Exception e) {
            this.wasAdInfoAdded = false;
            Logger.logWarning(decodeString(-STRING_DATA[233], -STRING_DATA[105], -STRING_DATA[67]));
        }
    }

    /**
     * Tracks whether the AdChoice icon is ready. Only the first not-ready report calls onFinish on
     * the helper, or on a fresh AdChoiceIcon instance when the helper is null; later failures just
     * clear isIconReady.
     */
    AdChoice.AdChoiceListener adChoiceListener = new AdChoice.AdChoiceListener() {
        int handled = 0;

        @Override
        public void onIconReady(boolean isReady) {
            if (isReady) {
                isIconReady = true;
            } else {
                isIconReady = false;
                if (handled > 0)
                    return;
                handled++;

                if (adChoicesHelper != null)
                    adChoicesHelper.onFinish();
                else {
                    AdChoiceIcon.getInstance(getContext(), this).onFinish();
                }
            }
        }

        @Override
        public void onIconClicked() {
            Logger.logInfo("AdView info icon clicked");
        }
    };

    /**
     * Removes the faded-out children once the new ad has drawn, by queuing message 2.
     */
    AdViewBase.AnimationDrawListener animationDrawListener = new AdViewBase.AnimationDrawListener() {
        @Override
        public void onAnimationDrawn() {
            handler.sendEmptyMessage(2);
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that creates the view; every load,
     * visibility and old-view removal step is funnelled through it. Message codes reuse View.GONE,
     * INVISIBLE and VISIBLE, with -4 also hiding the view and 2 removing oldViews. VISIBLE also
     * adds the info icon once it is ready and not already added.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case View.GONE:
                    setVisibility(View.GONE);
                    break;
                case View.INVISIBLE:
                    setVisibility(View.INVISIBLE);
                    break;
                case View.VISIBLE:
                    setVisibility(View.VISIBLE);
                    if (!wasAdInfoAdded && isIconReady)
                        addInfoIcon();
                    break;
                case -4:
                    setVisibility(View.GONE);
                    break;
                case 2:
                    removeOldViews();
                    break;
            }
        }
    };

    /**
     * Forwards video events to the current VPAID layout when a video ad is showing. Events 1 and 3
     * tell a visible layout the video is on screen, and event 2 is ignored.
     */
    private IVast.VideoAdListener videoAdListener = new IVast.VideoAdListener() {
        @Override
        void onVideoOnScreen(int eventType) {
            new StringBuilder("Video on screen: ").append(eventType);
            Logger.noOp();

            switch (eventType) {
                case 1:
                    if (isVastAd && vpaidLayout != null) {
                        vpaidLayout.onVideoVisible();
                    }
                    break;

                case 2:
                    break;
                case 3:
                    if (isVastAd && vpaidLayout != null) {
                        vpaidLayout.onVideoVisible();
                    }
                    break;
            }
        }

        // Completion codes 1 and 3, and code 2 on non-inline views only, finish a visible VPAID
        // layout. With no layout they load the deferred videoUrl once and then clear it.
        @Override
        void onVideoCompleted(int videoEvent) {
            new StringBuilder("Video completed: ").append(videoEvent);
            Logger.noOp();

            switch (videoEvent) {
                case 3:
                    if (isVastAd) {
                        if (vpaidLayout != null) {
                            if (!vpaidLayout.isHidden())
                                vpaidLayout.onVideoFinished();
                        } else if (videoUrl != null && !videoUrl.isEmpty()) {
                            loadVastAd(videoUrl);
                            videoUrl = null;
                        } else
                            Logger.noOp();
                    }
                    break;
                case 2:
                    if (isVastAd && !isInlineAd) {
                        if (vpaidLayout != null) {
                            if (!vpaidLayout.isHidden())
                                vpaidLayout.onVideoFinished();
                        } else {
                            if (videoUrl != null && !videoUrl.isEmpty()) {
                                Logger.noOp();
                                loadVastAd(videoUrl);
                                videoUrl = null;
                            } else
                                Logger.noOp();
                        }
                    }
                    break;
                case 1:
                    if (isVastAd) {
                        if (vpaidLayout != null) {
                            if (!vpaidLayout.isHidden())
                                vpaidLayout.onVideoFinished();
                        } else if (videoUrl != null && !videoUrl.isEmpty()) {
                            loadVastAd(videoUrl);
                            videoUrl = null;
                        } else
                            Logger.noOp();
                    }
                    break;
            }
        }
    };

    /**
     * Builds a string of 71 - lengthKey bytes, so lengthKey must be below 71: a key of 60 gives 11
     * bytes. The first byte is seed + 32, and each later byte k equals the previous byte minus
     * STRING_DATA[offset + 4 + k]. Bytes become characters with a zero high byte, and the result
     * is interned, so identical calls yield the same String instance.
     */
    private static String decodeString(int lengthKey, int offset, int seed) {
        int value = seed + 32;
        int index = offset + 4;
        byte[] data = STRING_DATA;
        int length = 71 - lengthKey;
        byte[] out = new byte[length];
        int last = length - 1;
        int pos;
        if (data == null) {
            value = -value + last;
            pos = 0;
        } else {
            pos = 0;
        }
        while (true) {
            out[pos] = (byte) value;
            int next = pos + 1;
            if (pos == last) {
                return new String(out, 0).intern();
            }
            index++;
            value = -data[index] + value;
            pos = next;
        }
    }
}
