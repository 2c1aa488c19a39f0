/*
 * Abstract FrameLayout base for ad views. It holds the banner, placement and animation settings
 * that concrete subclasses read while fetching, parsing and drawing ads, and it declares the hooks
 * they must implement. Each setter checks its argument against strings rebuilt at run time from a
 * private byte table by decodeString, logs through Logger, and falls back to a fixed default on
 * null or unknown input. The constructors seed the same defaults for placement and banner type.
 * createAnimation turns the stored animation choice into an in or out Animation for swapping ads.
 */
package com.velnovex.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import org.json.JSONObject;

/**
 * Package-private, so only classes in this package can extend or reference it, and every subclass
 * must implement each abstract method below.
 */
abstract class AdViewBase extends FrameLayout {

    //
    // Constants & Data
    //

    static final String AD_TYPE_BACC = "BACC";
    static final String AD_TYPE_BACM = "BACM";
    static final String AD_TYPE_BAU = "BAU";

    static final int BACKGROUND_COLOR_DEFAULT = Color.TRANSPARENT;
    protected static final String BANNER_TYPE_IMAGE = "image";

    public static final String BANNER_TYPE_IN_APP_AD = "inappad";
    public static final String BANNER_TYPE_VIDEO = "video";
    public static final String BANNER_TYPE_ABSTRACT_SMALL = "ABS";
    public static final String BANNER_TYPE_ABSTRACT_LARGE = "ABL";

    public static final String ANIMATION_TYPE_FADE = "fade";
    public static final String ANIMATION_TYPE_LEFT_TO_RIGHT = "left_to_right";
    public static final String ANIMATION_TYPE_TOP_DOWN = "top_down";

    public static final String PLACEMENT_TYPE_INTERSTITIAL = "interstitial";
    public static final String PLACEMENT_TYPE_INLINE = "inline";

    static final int BANNER_WIDTH_MOBILE = 320;
    static final int BANNER_HEIGHT_MOBILE = 50;

    static final int BANNER_WIDTH_TABLET = 728;
    static final int BANNER_HEIGHT_TABLET = 90;

    protected static final String BANNER_TYPE_TEXT = "text";
    public static final String BANNER_TYPE_MEDIUM_RECTANGLE = "medium_rectangle";
    public static final String BANNER_TYPE_RICH_MEDIA = "rich_media";
    static final int TEXT_COLOR_DEFAULT = Color.WHITE;

    static final int REFRESH_AD = 30;

    static final int BANNER_MEDIUM_RECTANGLE_WIDTH = 300;
    static final int BANNER_MEDIUM_RECTANGLE_HEIGHT = 250;

    protected static final int EVENT_BANNER_CLICK = 13;
    protected static final int EVENT_BANNER_IMPRESSION = 14;
    protected static final int EVENT_BANNER_ERROR = 89;

    /**
     * Stays null until setBannerAnimation is first called, because no constructor sets it; while
     * it is null, createAnimation returns null.
     */
    protected String bannerAnimation;
    protected String bannerType;
    protected String placementType;

    /**
     * Stored exactly as passed to setWidth and setHeight with no range check, so zero or negative
     * values get through; both start at 0.
     */
    protected int cWidth;
    protected int cHeight;

    /**
     * Copied from AdConfig once in each constructor, so later config changes do not reach a view
     * that already exists.
     */
    protected boolean isTestMode;

    // Implementation-specific methods.
    abstract protected void init() throws Exception;

    abstract protected void getAd();

    abstract public void loadAd();

    /**
     * Receives both the parsed JSON and the raw response text, so an implementation can use either
     * one.
     */
    abstract protected void parseAd(JSONObject jobj, String urlResponse);

    abstract protected void loadBannerAd();

    abstract protected void loadRichMediaAd();

    abstract protected int getAdWidth();

    abstract protected int getAdHeight();

    abstract protected void resizeBanner(int width, int height);

    abstract protected void updateTimer(int seconds);

    public abstract void stopAd();

    /**
     * A no-argument, no-result hook that carries no data or error state, so any context must be
     * captured by the implementing object.
     */
    interface Callback {
        void execute();
    }

    /** Told when a new ad has been drawn, so the views it replaced can go. */
    interface AnimationDrawListener {
        void onAnimationDrawn();
    }


    //
    // C'tor
    //

    public AdViewBase(Activity activity) {
        // Uses the same decoded values that setPlacementType and setBannerType fall back to, so a
        // view that never calls those setters matches one given invalid input, apart from the
        // error log.
        super(activity);

        placementType = decodeString(encodedStrings[48], encodedStrings[88], encodedStrings[6]);
        bannerType = decodeString(encodedStrings[20], encodedStrings[59], encodedStrings[6]);

        isTestMode = AdConfig.isTestMode();
    }

    /**
     * Protected, unlike the other two, so only subclasses and classes in this package can build
     * from a plain Context.
     */
    protected AdViewBase(Context context) {
        super(context);

        placementType = decodeString(encodedStrings[48], encodedStrings[88], encodedStrings[6]);
        bannerType = decodeString(encodedStrings[20], encodedStrings[59], encodedStrings[6]);

        isTestMode = AdConfig.isTestMode();
    }

    /**
     * Used for layout inflation; the attributes go only to FrameLayout and are not read here.
     */
    public AdViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);

        placementType = decodeString(encodedStrings[48], encodedStrings[88], encodedStrings[6]);
        bannerType = decodeString(encodedStrings[20], encodedStrings[59], encodedStrings[6]);

        isTestMode = AdConfig.isTestMode();
    }

    //
    // Animation
    //

    public void setBannerAnimation(String animation) {
        // Accepts exactly three values, compared with equals, so case and whitespace must match.
        if (animation != null) {
            if (animation.equals(decodeString(encodedStrings[129], encodedStrings[129] | 0x38, encodedStrings[39]))) {
                bannerAnimation = animation;
            } else if (animation.equals(decodeString(encodedStrings[79], encodedStrings[79] | 0xd0, encodedStrings[79]))) {
                bannerAnimation = animation;
            } else if (animation.equals(decodeString(encodedStrings[50], decodeKey - 4, encodedStrings[162]))) {
                bannerAnimation = animation;
            } else {
                // The error message is decoded from the table with the rejected value appended;
                // the null branch builds the same message, where concatenation appends the text
                // null.
                int length = encodedStrings[0] + 1;
                Logger.logError(decodeString(length, length | 0x60, 45) + animation);
                // Falls back to the value that createAnimation maps to the alpha fade.
                bannerAnimation = decodeString(encodedStrings[129], encodedStrings[129] | 0x38, encodedStrings[39]);
            }
        } else {
            int length = encodedStrings[0] + 1;
            Logger.logError(decodeString(length, length | 0x60, 45) + animation);
            bannerAnimation = decodeString(encodedStrings[129], encodedStrings[129] | 0x38, encodedStrings[39]); // default
        }
    }

    //
    // Placement type
    //

    public void setPlacementType(String type) {
        // Two values are accepted. Anything else, including null, logs an error and resets to the
        // constructor default rather than keeping the previous value.
        if (type != null) {
            if (type.equals(decodeString(encodedStrings[48], encodedStrings[88], encodedStrings[6]))) {
                placementType = type;
            } else if (type.equals(decodeString(encodedStrings[152], 150, encodedStrings[6]))) {
                placementType = type;
            } else {
                Logger.logError(decodeString(encodedStrings[105], encodedStrings[105] | 0x12, 45) + type);
                placementType = decodeString(encodedStrings[48], encodedStrings[88], encodedStrings[6]); // default
            }
        } else {
            Logger.logError(decodeString(encodedStrings[105], encodedStrings[105] | 0x12, 45) + type);
            placementType = decodeString(encodedStrings[48], encodedStrings[88], encodedStrings[6]); // default
        }
    }

    //
    // Banner type
    //

    public void setBannerType(String type) {
        // Six values are accepted, checked with short-circuit ORs after the null test, so a null
        // type never reaches equals.
        if (type != null
                && (type.equals(decodeString(encodedStrings[20], encodedStrings[59], encodedStrings[6]))
                || type.equals(decodeString(encodedStrings[6], 192, encodedStrings[152]))
                || type.equals(decodeString(encodedStrings[88], encodedStrings[39], encodedStrings[20]))
                || type.equals(decodeString(encodedStrings[5], encodedStrings[97], 53))
                || type.equals(decodeString(encodedStrings[5], -encodedStrings[103], 53))
                || type.equals(decodeString(encodedStrings[162], encodedStrings[190], encodedStrings[5])))) {
            Logger.logInfo(decodeString(encodedStrings[11], 170, decodeKey >>> 2) + type);
            bannerType = type;
        } else {
            // One table entry feeds all three decode inputs: it is the length, OR'ed with a mask
            // it becomes loop, and shifted right it becomes gap.
            int length = encodedStrings[11];
            int loop = length | 0x49;
            Logger.logError(decodeString(length, loop, loop >>> 1) + type);
            bannerType = decodeString(encodedStrings[20], encodedStrings[59], encodedStrings[6]); // default
        }
    }

    //
    // Views
    //

    protected Animation createAnimation(boolean animateAdOut) {
        // Returns null when bannerAnimation is null or matches none of the three values, so
        // callers must check before starting it. Out animations take the view away: alpha 1 to 0
        // over 700 ms, or a 900 ms accelerating slide of one full parent width to the right or one
        // parent height down.
        Animation a = null;
        if (animateAdOut) {
            if (bannerAnimation != null && bannerAnimation.equals(decodeString(encodedStrings[129], encodedStrings[129] | 0x38, encodedStrings[39]))) {
                a = new AlphaAnimation(1, 0);
                a.setDuration(700);
            } else if (bannerAnimation != null && bannerAnimation.equals(decodeString(encodedStrings[79], encodedStrings[79] | 0xd0, encodedStrings[79]))) {
                a = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, +1.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
                a.setDuration(900);
                a.setInterpolator(new AccelerateInterpolator());
            } else if (bannerAnimation != null && bannerAnimation.equals(decodeString(encodedStrings[50], decodeKey - 4, encodedStrings[162]))) {
                a = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, +1.0f);
                a.setDuration(900);
                a.setInterpolator(new AccelerateInterpolator());
            }
        } else {
            // In animations mirror the out ones: alpha 0 to 1 over a longer 1200 ms, or a 900 ms
            // slide that starts one parent width to the left or one parent height above and ends
            // at rest. An out and in pair built from the same choice therefore moves the old and
            // new ads in the same direction.
            if (bannerAnimation != null && bannerAnimation.equals(decodeString(encodedStrings[129], encodedStrings[129] | 0x38, encodedStrings[39]))) {
                a = new AlphaAnimation(0, 1);
                a.setDuration(1200);
            } else if (bannerAnimation != null && bannerAnimation.equals(decodeString(encodedStrings[79], encodedStrings[79] | 0xd0, encodedStrings[79]))) {
                a = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
                a.setDuration(900);
                a.setInterpolator(new AccelerateInterpolator());
            } else if (bannerAnimation != null && bannerAnimation.equals(decodeString(encodedStrings[50], decodeKey - 4, encodedStrings[162]))) {
                a = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
                a.setDuration(900);
                a.setInterpolator(new AccelerateInterpolator());
            }
        }
        return a;
    }

    //
    // Dimensions
    //

    public void setWidth(int cWidth) {
        // Logs the new width before storing it and does not validate it.
        Logger.logInfo(decodeString(encodedStrings[41], encodedStrings[41] | 0xc2, decodeKey >>> 2) + cWidth);
        this.cWidth = cWidth;
    }

    public void setHeight(int cHeight) {
        Logger.logInfo(decodeString(encodedStrings[6], decodeKey & 0x3f4, decodeKey >>> 2) + cHeight);
        this.cHeight = cHeight;
    }

    /**
     * Shared by decodeString. Entries are also used directly as decode arguments elsewhere in this
     * class, so changing any byte can alter several strings at once.
     */
    private static final byte[] encodedStrings = {20, -97, -110, 27, -8, 0, 13, -22, 20, -6, -17, 18, -10, -3,
            0, 11, 17, 14, -1, -12, 4, -8, -72, 86, -15, -6, 15, -13, -47, -27, -9, -2, 4, 11, -9, -15, 18, -14, -3,
            16, -20, 12, -8, 4, -8, -16, 18, -5, 3, -13, 5, -3, 17, 14, -1, -12, 4, -8, -72, 65, -2, 12, -1, -10, 12,
            -83, 83, 4, -10, -12, -44, -27, 4, 5, -16, 12, 0, 0, -12, 10, -12, -9, 10, -6, 0, -18, 4, 10, 7, -10, 17,
            14, -1, -12, 4, -8, -72, 71, -4, 3, -3, 0, 11, -59, -27, 36, 7, -22, 10, -4, -6, -69, 64, 12, -6, 3, -13,
            18, -12, 5, -2, -79, 83, 4, -10, -12, -44, -27, -2, 1, -1, 36, 7, -22, 10, -4, -6, -69, 65, -2, 12, -1,
            -10, 12, -83, 83, 4, -10, -12, -44, -27, 0, 9, -14, -6, 0, 9, 4, -14, 14, -1, -16, 2, 0, 16, -6, 2, 0, 36,
            7, -22, 10, -4, -6, -69, 79, -5, -12, 1, 1, 7, -9, 8, 5, -85, 83, 4, -10, -12, -70, 69, 8, 2, -83, 81,
            -10, -7, 4, -73, 76, -9, -2, 4, -9, -40, -27, -10, -7, 4, -10, 13, -9, -2, 4, -9, 4, -3, -4, 4, -10, -2,
            19, -2, 1, 9};
    /**
     * Mutable static used only to derive decode arguments, so its value changes the strings
     * produced in setBannerAnimation, createAnimation, setBannerType, setWidth and setHeight.
     */
    private static int decodeKey = 143;

    // Builds a string of length + 3 chars by summing deltas taken from the encoded table.
    private static String decodeString(int length, int loop, int gap) {
        byte[] encodedData = encodedStrings;
        int size = length + 3;
        // Reading starts at table index 222 - loop and moves one entry forward for each char after
        // the first. If that start is negative or the run goes past the table end, an
        // ArrayIndexOutOfBoundsException is thrown.
        int index = 222 - loop;
        // The first char code is 118 - gap, and each later code adds the next table entry plus 1
        // to the running sum. For example, with made-up entries 2 and -1 and a first code of 100,
        // the codes run 100, 103, 103.
        int sum = 118 - gap;
        byte[] decodedData = new byte[size];
        int last = size - 1;
        int position = 0;
        if (encodedData == null) {
            sum = index + sum + 1;
            index++;
        }
        while (true) {
            // The cast keeps only the low 8 bits, so a sum wraps within a byte.
            decodedData[position] = (byte) sum;
            if (position == last) {
                // The String(byte[], int hibyte) constructor with hibyte 0 turns each byte into a
                // char from 0 to 255 without a charset. intern makes repeated decodes of the same
                // text return one shared instance.
                return new String(decodedData, 0).intern();
            }
            position++;
            sum = sum + encodedData[index++] + 1;
        }
    }

}
