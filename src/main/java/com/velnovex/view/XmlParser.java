/*
 * Turns an XML ad response, read from a StringReader, into plain fields, maps and nested parser
 * objects that callers read through getters. The outer constructor checks the root element and
 * then looks at its first child. One element name makes it throw VastException with that element's
 * code and text, a second name starts a loop over the ad's children, and any other name throws
 * InvalidVastXML. Nested elements go to CompanionAdParser or Creative, and Creative in turn hands
 * its children to IconParser and its JSON text to AdParamsParser; all of them share one
 * XmlPullParser, so each must stop exactly where its caller's loop expects to resume. Every
 * element, attribute and JSON key name is rebuilt at run time by a decodeString helper from a byte
 * table local to its class. Collections are created only when their first entry arrives, so their
 * getters return null for data that was absent.
 */
package com.velnovex.view;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Ad-level parser whose constructor does all the work. Creative, IconParser and CompanionAdParser
 * are inner instance classes, so they exist only alongside an XmlParser, and Creative can read its
 * adId.
 */
final class XmlParser {
    /**
     * Reads a JSON object into typed settings. Each field takes the value under its key, or a
     * fixed default when the key is absent or holds JSON null. Creative builds one when it meets
     * the JSON child of its parameters container.
     */
    public static class AdParamsParser {
        /**
         * Per-step differences for this class's decodeString. Every JSON key the constructor looks
         * up is built from these entries, so altering any entry changes which keys are read.
         */
        private static final byte[] lookupTable = new byte[]{24, 112, 20, 5, -13, 17, -23, 12, -10, 9, -22, 10, -2, -8, -12, 10, -1, -20, -12, 5, -15, -2, -9, 12, -12, -9, 47, -34, -20, -6, -3, 30, -44, -6, -7, 11, -4, -3, 1, 8, -27, 17, -16, 39, -32, -7, -1, -4, -15, -15, -2, -9, 12, -12, -9, 47, -34, -20, 39, -32, -7, -1, -4, -15, -4, -7, 2, -9, -2, 10, -4, -15, 10, -17, 8, -15, 8, -7, 5, -6, -15, 12, -20, 14, -15, -9, -12, 5, -2, -12, 10, -4, -13, 4, 25, -32, -15, 14, -15, 5, -13, -4, 16, -9, 33, -47, -2, -9, 12, -12, -9, 15, -2, -20, -12, -2, -12, -13, -4, 16, -9, 31, -44, 7, -2, -1, -20, 11, 10, 2, -4, -13, 42, -40, -6, -19, -8, 6, 8, -18, -5, -9, 3, -15, -2, -1, 14, -5, -11, 9, -25, 0, 3};
        /**
         * Mixed into several argument expressions of the constructor's decodeString calls (seed &
         * 23, seed & 374 and others). Nothing in this class assigns it, but a different initial
         * value would change the keys built with it.
         */
        private static int seed = 253;
        private String adparams;
        private String adtype;
        private String cicon;
        private int clickRefreshTime;
        private int closeRefreshTime;
        private long closeDelay;
        private int refreshTime;
        private long delay;
        private String videoPlayerBG;
        private boolean sdkRedirect;
        /**
         * The constructor assigns both heights unconditionally, using these same values 180 and 50
         * as its defaults, so the initial values here are always overwritten.
         */
        private int playerHeight = 180;
        private int contentBarHeight = 50;
        private int doubleClick;
        private int enableIframe = 0;
        private boolean addClose;
        private int contentBar;
        private int tagTypeContentbar;
        private int tagTypeEndcard;
        private String trackUrl;
        /**
         * Boxed so it can stay null. The constructor assigns it only when its key holds a non-null
         * value, which lets callers tell an absent setting from an explicit false.
         */
        private Boolean optOut;

        public AdParamsParser(String json) throws JSONException {
            // Malformed JSON, or text that is not a JSON object, makes JSONObject throw
            // JSONException. Nothing in Creative or the outer constructor catches it, so the whole
            // XmlParser construction fails.
            JSONObject root = new JSONObject(json);
            // Every field follows the same pattern. isNull is true both for a missing key and for
            // JSON null, so either case yields the default, while a present value that cannot be
            // read as the requested type makes the getter throw JSONException. The key string is
            // built twice per field, once for the test and once for the read.
            this.adtype = root.isNull(decodeString(lookupTable[142], lookupTable[35], seed & 23)) ? null : root.getString(decodeString(lookupTable[142], lookupTable[35], seed & 23));
            // Absent or null gives 45. The two other refresh times below use the same default.
            this.refreshTime = root.isNull(decodeString(lookupTable[39], lookupTable[39] | 68, lookupTable[93])) ? 45 : root.getInt(decodeString(lookupTable[39], lookupTable[39] | 68, lookupTable[93]));
            this.closeRefreshTime = root.isNull(decodeString(lookupTable[151], lookupTable[137], -lookupTable[135])) ? 45 : root.getInt(decodeString(lookupTable[151], lookupTable[137], -lookupTable[135]));
            this.clickRefreshTime = root.isNull(decodeString(lookupTable[38], lookupTable[121], -lookupTable[135])) ? 45 : root.getInt(decodeString(lookupTable[38], lookupTable[121], -lookupTable[135]));
            // Defaults to true, so only an explicit false turns it off; addClose below follows the
            // same rule.
            this.sdkRedirect = root.isNull(decodeString(lookupTable[7], lookupTable[7] | 129, -lookupTable[4])) ? true : root.getBoolean(decodeString(lookupTable[7], lookupTable[7] | 129, -lookupTable[4]));
            // Stored as given, with no scaling; absent or null gives 500.
            this.delay = root.isNull(decodeString(lookupTable[151], lookupTable[151] | 127, -lookupTable[135])) ? 500L : root.getLong(decodeString(lookupTable[151], lookupTable[151] | 127, -lookupTable[135]));
            this.doubleClick = root.isNull(decodeString(lookupTable[38], lookupTable[38] | 58, -lookupTable[135])) ? 0 : root.getInt(decodeString(lookupTable[38], lookupTable[38] | 58, -lookupTable[135]));
            // Unlike delay, a present value is read as an int and multiplied by 1000L, so 3
            // becomes 3000; the default 1000 equals what a value of 1 would give. The
            // multiplication is done in long, so even the largest int value does not overflow.
            this.closeDelay = root.isNull(decodeString(lookupTable[151], lookupTable[151] | 109, -lookupTable[135])) ? 1000L : root.getInt(decodeString(lookupTable[151], lookupTable[151] | 109, -lookupTable[135])) * 1000L;
            this.addClose = root.isNull(decodeString(lookupTable[3], seed & 374, seed & 23)) ? true : root.getBoolean(decodeString(lookupTable[3], seed & 374, seed & 23));
            this.contentBar = root.isNull(decodeString(lookupTable[123], seed & 383, -lookupTable[135])) ? 0 : root.getInt(decodeString(lookupTable[123], seed & 383, -lookupTable[135]));
            // Kept as raw text; nothing in this class parses it further.
            this.adparams = root.isNull(decodeString(lookupTable[3], 66, seed & 23)) ? null : root.getString(decodeString(lookupTable[3], 66, seed & 23));
            this.cicon = root.isNull(decodeString(lookupTable[66], lookupTable[93], -lookupTable[135])) ? null : root.getString(decodeString(lookupTable[66], lookupTable[93], -lookupTable[135]));
            this.videoPlayerBG = root.isNull(decodeString(lookupTable[93], lookupTable[5], lookupTable[151])) ? null : root.getString(decodeString(lookupTable[93], lookupTable[5], lookupTable[151]));
            this.tagTypeContentbar = root.isNull(decodeString(lookupTable[7], lookupTable[7] | 33, -lookupTable[4])) ? 0 : root.getInt(decodeString(lookupTable[7], lookupTable[7] | 33, -lookupTable[4]));
            this.tagTypeEndcard = root.isNull(decodeString(lookupTable[9], seed & 30, -lookupTable[4])) ? 0 : root.getInt(decodeString(lookupTable[9], seed & 30, -lookupTable[4]));
            this.playerHeight = root.isNull(decodeString(lookupTable[9], lookupTable[9] | 98, lookupTable[137])) ? 180 : root.getInt(decodeString(lookupTable[9], lookupTable[9] | 98, lookupTable[137]));
            this.contentBarHeight = root.isNull(decodeString(-lookupTable[4], seed & 352, -lookupTable[135])) ? 50 : root.getInt(decodeString(-lookupTable[4], seed & 352, -lookupTable[135]));
            this.enableIframe = root.isNull(decodeString(lookupTable[9], seed & 58, lookupTable[5])) ? 0 : root.getInt(decodeString(lookupTable[9], seed & 58, lookupTable[5]));
            this.trackUrl = root.isNull(decodeString(lookupTable[137], lookupTable[151], lookupTable[66])) ? null : root.getString(decodeString(lookupTable[137], lookupTable[151], lookupTable[66]));
            // No default here, unlike every other field: when the key is missing or null, optOut
            // keeps its initial null.
            if (!root.isNull(decodeString(lookupTable[142], seed & 339, lookupTable[123]))) {
                this.optOut = root.getBoolean(decodeString(lookupTable[142], seed & 339, lookupTable[123]));
            }
        }

        public String getAdtype() {
            return this.adtype;
        }

        public String getAdparams() {
            return this.adparams;
        }

        public boolean isSdkRedirect() {
            return this.sdkRedirect;
        }

        public String getVideoPlayerBG() {
            return this.videoPlayerBG;
        }

        public String getCicon() {
            return this.cicon;
        }

        public long getDelay() {
            return this.delay;
        }

        public int getRefreshTime() {
            return this.refreshTime;
        }

        public int getCloseRefreshTime() {
            return this.closeRefreshTime;
        }

        public int getClickRefreshTime() {
            return this.clickRefreshTime;
        }

        public int getDoubleClick() {
            return this.doubleClick;
        }

        /**
         * Already scaled by 1000 from the JSON value in the constructor.
         */
        public long getCloseDelay() {
            return this.closeDelay;
        }

        public boolean isAddClose() {
            return this.addClose;
        }

        public int getContentBar() {
            return this.contentBar;
        }

        public int getTagTypeContentbar() {
            return this.tagTypeContentbar;
        }

        public int getTagTypeEndcard() {
            return this.tagTypeEndcard;
        }

        public int getPlayerHeight() {
            return this.playerHeight;
        }

        public int getContentBarHeight() {
            return this.contentBarHeight;
        }

        public int getEnableIframe() {
            return this.enableIframe;
        }

        public String getTrackUrl() {
            return this.trackUrl;
        }

        /**
         * Null when the JSON carried no usable value under its key.
         */
        public Boolean getOptOut() {
            return this.optOut;
        }

        // Builds an obfuscated string from running differences stored in the lookup table.
        private static String decodeString(int dstOffset, int bytes, int byteCount) {
            // Rebuilds one key. The result has dstOffset + 3 characters, the first is 118 -
            // byteCount, and each later one is the previous value minus the next table entry minus
            // 3, with entries read from index 145 - bytes upward. For example, bytes 66 starts the
            // reads at index 79, and dstOffset 2 yields five characters that use the four entries
            // at 79 to 82.
            byte[] table = lookupTable;
            int first = 118 - byteCount;
            int srcOffset = 145 - bytes;
            int value = dstOffset + 3;
            // A dstOffset below -3 makes this allocation throw. Exactly -3 allocates an empty
            // array, and the write of the first character then throws. A value of -2 gives a
            // one-character result without reading the table.
            byte[] dst = new byte[value];
            decode: {
                int length;
                int delta;
                int dstIndex;
                if (table == null) {
                    length = value;
                    delta = srcOffset;
                    dstIndex = 0;
                } else {
                    length = value;
                    dstIndex = 0;
                    dst[dstIndex] = (byte) first;
                    // Stops after the first character when only one is wanted, before any table
                    // index is read.
                    if (++dstIndex == length) {
                        break decode;
                    }
                    // The first entry is fetched here, one step ahead of its use. The loop then
                    // advances srcOffset, subtracts the entry fetched on the previous pass plus 3,
                    // and fetches the next one.
                    delta = table[srcOffset];
                    value = first;
                }
                while (true) {
                    srcOffset++;
                    // Arithmetic is done in int and narrowed by the byte cast, so results wrap
                    // modulo 256. A table entry of 2 after a value of 100 gives 95.
                    value = value + -delta - 3;
                    dst[dstIndex] = (byte) value;
                    if (++dstIndex == length) {
                        break;
                    }
                    delta = table[srcOffset];
                }
            }
            // The String(byte[], int) constructor with high byte 0 maps each byte b to the
            // character (b & 0xff), so negative bytes become characters 128 to 255 and no charset
            // is involved. intern returns the pooled copy, so repeated calls share one instance.
            return new String(dst, 0).intern();
        }
    }

    /**
     * Reads one creative element and the containers nested in it: skip offset, duration, tracking
     * events, parameters, click URLs and media files. It is an inner class so that getId can
     * return the enclosing XmlParser's adId.
     */
    public class Creative {
        /**
         * Per-step differences for Creative's decodeString. Every element name, attribute name,
         * map key and log text in this class is built from these entries.
         */
        private static final byte[] lookupTable = new byte[]{80, -66, 49, -104, -5, 9, 11, 11, 1, 39, -41, 11, -12, 11, -1, 1, -41, 3, 6, -8, 23, -20, -10, 3, -6, 14, -1, -35, 20, -17, -17, 17, -12, 8, -15, 15, -13, -1, -65, -13, 57, 5, 12, -84, -5, 9, 11, 43, 26, -24, 1, -5, 8, 27, -35, -3, 7, -14, 3, -4, 2, -1, -12, 12, -66, -7, -11, 2, 17, -19, 15, 43, 26, 12, -85, 3, 6, 50, 26, 8, 2, -7, 1, 9, 0, -13, 14, -15, -35, 20, -17, -17, 17, -12, 8, -15, 15, -13, -1, 53, -56, 6, 15, -8, 5, 42, 26, -47, 13, 4, -19, 11, -13, 17, 69, -46, -19, -12, 8, 43, 26, 12, -8, -5, -6, 19, -8, -5, 45, -50, 3, 11, 2, -17, 34, -15, -19, 11, -6, -30, 17, -2, -8, 2, -5, 7, -5, -5, 10, 5, -1, 69, -84, 2, 17, -2, -8, 2, -5, 7, 71, -69, -17, 17, -9, -6, 70, -40, -3, -4, -5, 89, -84, 19, -6, 71, -73, -5, 78, -84, 2, 17, -2, -8, 2, -5, 7, 45, 26, -35, 20, -17, -17, 17, -12, 8, -15, 15, -13, -1, 53, -56, 13, 5, -1, -10, 53, 26, 0, -59, -12, -3, 53, -17, 17, -9, -6, -24, 1, -5, 8, 27, -35, -3, 7, -19, 5, -1, -10, 79, -35, -50, 2, -1, 5, 2, 77, -67, -9, 3, 6, -8, 75, -84, 2, 17, -2, -8, 2, -5, 7, 71, -41, 5, 10, 26, 12, -77, 12, -23, 54, -39, -11, 2, 17, -19, 15, 43, 26, 12, -65, -15, 7, 35, -44, 17, -12, 8, -10, -8, 5, 7, 49, 26, -30, 17, -2, -8, 2, -5, 7, 71, -69, -17, 17, -9, -6, 58, 26, 12, -77, 4, -5, 44, -39, -11, 2, 17, -19, 15, 43, 26, 14, 5, -16, 12, -15, 7, 35, -44, 17, -12, 8, -18, 8, -3, 7, 12, -53, 3, 9, 15, 26, -17, -17, -1, 10, -5, 7, 71, -73, 6, -12, 1, 78, -70, 5, -8, -3, 7, 1, 42, 26, 16, 2, -11, 11, -1, -10, 7, -59, -15, 1, -4, 56, 4, -5, 44, -39, -11, 2, 17, -19, 15, 12, -72, 3, -4, 2, -1, -12, 58, 26, 12, -23, 54, -39, -11, 2, 17, -19, 15, -7, -11, 2, 17, -19, 15, 12, -83, 16, 2, -11, 11, -1, -10, 7, 43, 26, 12, -65, -18, 3, 11, 2, -17, 84, -82, 17, -19, 11, -6, 53, 26, -50, 2, -1, 5, 2, 42, -41, 3, 6, -8, -41, 3, 6, -8, 23, -30, 17, -2, -8, 2, -5, 7, -30, 17, -2, -8, 2, -5, 7, 34, -49, 17, -9, -6, 1, 12, -88, 11, 1, 39, -41, 11, -12, 11, -1, 1, 42, 26, -40, -3, -4, -5, 89, -84, 19, -6, 71, -73, -5, 78, -67, -15, 13, 4, -19, 11, -13, 17, 43, 26, -24, 1, -5, 8, 65, -73, 5, 42, 26, -49, 3, 17, -19, 11, -6, 1, 12, -87, 14, 5, -16, 12, 46, 26, -75, -4, 6, -5, 57, -12, 11, -1, 2, -19, 5, -1, -10, 79, -67, -9, 3, 6, -8, 75, -84, 12, -10, 3, -6, 14, -1, 72, -85, 3, 6, 50, 26, 12, -67, -12, 11, -1, 2, 41, 26, -26, -12, 1, -5, 13, 5, -1, -10, -40, -3, -4, -5, 89, -84, 19, -6, 71, -73, -5, 78, -65, -3, 68, -80, 15, -17, 17, -12, -6, 57, 26, 12, -68, -1, -7, 3, -13, 17, -13, -7, 63, 26, -17, -17, -1, 10, -5, 7, 71, -35, -47, 13, 4, -19, 11, -13, 17, 69, -68, 3, -19, 19, -70, -8, 57, -40, -3, -4, -5, 89, -84, 19, -6, 71, -73, -5, 78, -77, 8, 1, -5, 8, 39, 26, -1, -7, 3, -13, 17, -13, -7, -49, 3, 17, -19, 11, -6, 1, 52, 26, -29, -5, 9, 4, -17, -35, 17, -24, 2, -7, 15, -1, -10, 7, 43, 26, 12, -51, -24, 2, -7, 80, -79, 9, 0, -13, 14, -15, 58, 26, 6, 15, -8, 5, -19, 5, -1, -10, 44, -41, 3, 6, -8, -8, -19, 5, -1, -10, 79, -67, -9, 3, 6, -8, 75, -84, 2, 17, -2, -8, 2, -5, 7, 71, -41, 5, 10, 26};
        /**
         * Used in a few argument expressions (seed & 1016, seed & 957, seed | 0x110 and others)
         * and never reassigned in this class.
         */
        private static int seed = 206;
        private boolean adLinearSkipable;
        /**
         * Maps each event attribute value to the set of URLs given for that event. It stays null
         * until the first matching child, and a child without the attribute is filed under the
         * null key.
         */
        private HashMap<String, Set<String>> trackingEventMap;
        private boolean vpaidCreative = false;
        /**
         * Left null when the icon container is absent or its IconParser threw.
         */
        private IconParser iconParser;
        private String duration;
        private AdParamsParser adParams;
        private String vpaidParams;
        private String videoClickThrough;
        /**
         * One map per click-tracking child, each holding two entries keyed by the attribute's own
         * name and the child element's own name. List order follows document order.
         */
        private List<HashMap<String, String>> videoClickTracking;
        private List<HashMap<String, String>> videoCustomClickTracking;
        private String skipOffSet;
        /**
         * Holds one map per media file, filed under the value of the file's third attribute. Each
         * map pairs attribute names with their values, using Integer for the numeric ones and
         * Boolean for the flags, and adds the element text.
         */
        private HashMap<String, HashMap<String, Object>> mediaFiles;

        /**
         * Expects the parser on the creative's start tag and consumes everything up to its
         * matching end tag. Nested loops each stop at their own container's END_TAG.
         */
        public Creative(XmlPullParser parser) throws XmlPullParserException, Exception {
            // Expects the parser to be on the creative's own start tag already, which is why the
            // outer constructor steps into the container with nextTag before building a Creative.
            XmlParser.log(decodeString(lookupTable[516], 102, lookupTable[6]));
            // require throws XmlPullParserException when the current event is not a start tag with
            // this name, so a call made at the wrong position fails here instead of reading
            // another element.
            parser.require(XmlPullParser.START_TAG, XmlParser.namespace, decodeString(lookupTable[105], lookupTable[303], lookupTable[48]));
            String skippable = parser.getAttributeValue(XmlParser.namespace, decodeString(lookupTable[0] + 1, 624, lookupTable[20] - 1));
            // A missing or empty attribute means not skippable and leaves skipOffSet null. Any
            // other value, in whatever form, makes the creative skippable and is kept verbatim as
            // the offset.
            if (skippable == null || skippable.isEmpty()) {
                this.adLinearSkipable = false;
                XmlParser.log(decodeString(31, lookupTable[9], lookupTable[28]) + this.adLinearSkipable);
            } else {
                this.adLinearSkipable = true;
                this.skipOffSet = skippable;
                XmlParser.log(decodeString(31, lookupTable[9], lookupTable[28]) + this.adLinearSkipable + decodeString(lookupTable[148], lookupTable[53] + 1, lookupTable[31]) + this.skipOffSet);
            }
            // Each handled child is read completely, so the next event is either a sibling or this
            // loop's terminating END_TAG. Text between children is ignored because only START_TAG
            // events are examined.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    XmlParser.log(decodeString(lookupTable[134] - 1, 596, lookupTable[31]) + name);
                    // An empty element reports START_TAG and then its own END_TAG. nextTag moves
                    // onto that END_TAG, so the loop's next call steps past it instead of stopping
                    // on it.
                    if (parser.isEmptyElementTag()) {
                        XmlParser.log(decodeString(lookupTable[273], lookupTable[273] | 196, lookupTable[5]) + name);
                        parser.nextTag();
                    } else if (name.equals(decodeString(lookupTable[9], 144, lookupTable[53]))) {
                        try {
                            // IconParser begins with nextTag, so it is given the parser while
                            // still on the container's start tag and steps into the first child
                            // itself.
                            this.iconParser = new IconParser(parser);
                        } catch (Exception e) {
                            Logger.logWarning(decodeString(lookupTable[516], 370, lookupTable[6]) + e.getMessage());
                        }
                        // IconParser stops on the end tag of the child it required. nextTag moves
                        // to the following tag, so that end tag is not the event the outer loop
                        // tests next.
                        parser.nextTag();
                    } else if (name.equals(decodeString(lookupTable[134], seed & 1016, -lookupTable[49]))) {
                        // readText leaves the parser on this child's END_TAG, which the loop's
                        // next call then steps past. A later duration child replaces an earlier
                        // one.
                        this.duration = XmlParser.readText(parser);
                        XmlParser.log(decodeString(lookupTable[134], lookupTable[99], lookupTable[20] - 1) + this.duration);
                    } else if (name.equals(decodeString(lookupTable[77], 257, -lookupTable[323]))) {
                        XmlParser.log(decodeString(lookupTable[160], 557, lookupTable[148]));
                        // This inner loop runs to the tracking container's own END_TAG and
                        // consumes it, so the outer loop resumes with the container's next
                        // sibling.
                        while (parser.next() != XmlPullParser.END_TAG) {
                            if (parser.getEventType() == XmlPullParser.START_TAG) {
                                String eventName = parser.getName();
                                if (parser.isEmptyElementTag()) {
                                    XmlParser.log(decodeString(lookupTable[273], 536, lookupTable[5]) + eventName);
                                    parser.nextTag();
                                } else if (eventName.equals(decodeString(lookupTable[77], 564, -lookupTable[49]))) {
                                    // Created on the first tracking child, so the getter returns
                                    // null when the container has none.
                                    if (this.trackingEventMap == null) {
                                        this.trackingEventMap = new HashMap<>();
                                    }
                                    // The attribute is read before readText, because reading the
                                    // text moves the parser off the start tag, and its attributes
                                    // are no longer readable there.
                                    String event = parser.getAttributeValue(XmlParser.namespace, decodeString(-lookupTable[237], 490, lookupTable[53]));
                                    String url = XmlParser.readText(parser);
                                    XmlParser.log(decodeString(lookupTable[77], 419, lookupTable[353]) + event + decodeString(lookupTable[148], 630, lookupTable[48] - 1) + url);
                                    // Repeated events collect into one set. A URL given twice for
                                    // the same event is kept once, and set order is not document
                                    // order.
                                    if (this.trackingEventMap.containsKey(event)) {
                                        this.trackingEventMap.get(event).add(url);
                                    } else {
                                        Set<String> urls = new HashSet<>();
                                        urls.add(url);
                                        this.trackingEventMap.put(event, urls);
                                    }
                                }
                            }
                        }
                    } else if (name.equals(decodeString(31, 676, lookupTable[28]))) {
                        // parseBoolean is true only for the text true in any letter case. A
                        // missing attribute gives false, so the entity replacement below is
                        // skipped.
                        boolean cdata = Boolean.parseBoolean(parser.getAttributeValue(XmlParser.namespace, decodeString(86, 696, lookupTable[20] - 1)));
                        while (parser.next() != XmlPullParser.END_TAG) {
                            if (parser.getEventType() == XmlPullParser.START_TAG) {
                                String initName = parser.getName();
                                if (parser.isEmptyElementTag()) {
                                    XmlParser.log(decodeString(lookupTable[273], seed & 952, lookupTable[33]) + initName);
                                    parser.nextTag();
                                } else if (initName.equals(decodeString(lookupTable[416], lookupTable[25], lookupTable[53]))) {
                                    this.vpaidParams = XmlParser.readText(parser);
                                    if (cdata) {
                                        // fixEntities runs only when the container's flag is true;
                                        // otherwise the text is kept exactly as readText returned
                                        // it.
                                        this.vpaidParams = Creative.fixEntities(this.vpaidParams);
                                    }
                                    XmlParser.log(decodeString(31, 615, lookupTable[42]) + this.vpaidParams);
                                } else if (initName.equals(decodeString(lookupTable[416], seed & 957, lookupTable[53]))) {
                                    String adparams = XmlParser.readText(parser);
                                    if (cdata) {
                                        adparams = Creative.fixEntities(adparams);
                                    }
                                    // The text must be a JSON object. AdParamsParser throws
                                    // JSONException otherwise, and nothing here catches it, so the
                                    // whole XmlParser constructor fails. A second JSON child
                                    // replaces the settings from the first.
                                    this.adParams = new AdParamsParser(adparams);
                                    XmlParser.log(decodeString(31, 514, lookupTable[6]) + adparams + decodeString(lookupTable[148], 244, -lookupTable[323]) + cdata);
                                }
                            }
                        }
                    } else if (name.equals(decodeString(lookupTable[657], lookupTable[148], lookupTable[28] + 1))) {
                        // The click container is walked to its own END_TAG, consuming it, in the
                        // same way as the tracking container above.
                        while (parser.next() != XmlPullParser.END_TAG) {
                            if (parser.getEventType() == XmlPullParser.START_TAG) {
                                String trackingName = parser.getName();
                                if (parser.isEmptyElementTag()) {
                                    XmlParser.log(decodeString(lookupTable[273], lookupTable[273] | 196, lookupTable[5]) + trackingName);
                                    parser.nextTag();
                                } else if (trackingName.equals(decodeString(lookupTable[134] - 1, (lookupTable[134] - 1) | 0x28e, lookupTable[28]))) {
                                    // A later click-through child replaces an earlier one.
                                    this.videoClickThrough = XmlParser.readText(parser);
                                    XmlParser.log(decodeString(lookupTable[657], 176, lookupTable[56]) + this.videoClickThrough);
                                } else if (trackingName.equals(decodeString(lookupTable[134] - 1, 269, lookupTable[125]))) {
                                    // Each click-tracking child becomes one map whose keys are the
                                    // same strings used to read the attribute and to match the
                                    // element name, so callers look entries up by those names. A
                                    // missing attribute is stored as a null value.
                                    HashMap<String, String> entry = new HashMap<>();
                                    String videoId = parser.getAttributeValue(XmlParser.namespace, decodeString(lookupTable[160], 662, -lookupTable[139]));
                                    String urlClick = XmlParser.readText(parser);
                                    entry.put(decodeString(lookupTable[160], 662, -lookupTable[139]), videoId);
                                    entry.put(decodeString(lookupTable[134] - 1, 269, lookupTable[125]), urlClick);
                                    // Created on first use, so the getter returns null when no
                                    // click-tracking child was seen.
                                    if (Creative.this.videoClickTracking == null) {
                                        Creative.this.videoClickTracking = new ArrayList<>();
                                    }
                                    Creative.this.videoClickTracking.add(entry);
                                    XmlParser.log(decodeString(lookupTable[657], lookupTable[84], lookupTable[56]) + videoId + decodeString(lookupTable[148], 630, lookupTable[48] - 1) + urlClick);
                                } else if (trackingName.equals(decodeString(lookupTable[134] - 1, 279, 21))) {
                                    // Custom click children produce maps of the same shape as
                                    // above, except that the URL's key is this child's element
                                    // name.
                                    HashMap<String, String> entry = new HashMap<>();
                                    String videoId = parser.getAttributeValue(XmlParser.namespace, decodeString(lookupTable[160], 662, -lookupTable[139]));
                                    String urlCustomClick = XmlParser.readText(parser);
                                    entry.put(decodeString(lookupTable[160], 662, -lookupTable[139]), videoId);
                                    entry.put(decodeString(lookupTable[134] - 1, 279, 21), urlCustomClick);
                                    if (Creative.this.videoCustomClickTracking == null) {
                                        Creative.this.videoCustomClickTracking = new ArrayList<>();
                                    }
                                    Creative.this.videoCustomClickTracking.add(entry);
                                    XmlParser.log(decodeString(lookupTable[657], seed | 0x110, lookupTable[84]) + videoId + decodeString(lookupTable[148], 630, lookupTable[48] - 1) + urlCustomClick);
                                }
                            }
                        }
                    } else if (name.equals(decodeString(lookupTable[47], 654, lookupTable[20] - 1))) {
                        // The media-file container is walked to its own END_TAG. Only children
                        // with the expected name are read, and others are stepped over event by
                        // event.
                        while (parser.next() != XmlPullParser.END_TAG) {
                            if (parser.getEventType() == XmlPullParser.START_TAG) {
                                String fileName = parser.getName();
                                if (parser.isEmptyElementTag()) {
                                    XmlParser.log(decodeString(lookupTable[273], lookupTable[229], lookupTable[42]) + fileName);
                                    parser.nextTag();
                                } else if (fileName.equals(decodeString(lookupTable[47], 486, lookupTable[20]))) {
                                    // All attributes are read before readText, since the parser
                                    // leaves the start tag once it reads the text.
                                    String value = parser.getAttributeValue(XmlParser.namespace, decodeString(lookupTable[160], 662, -lookupTable[139]));
                                    String value2 = parser.getAttributeValue(XmlParser.namespace, decodeString(-lookupTable[1], 60, -lookupTable[49]));
                                    String value3 = parser.getAttributeValue(XmlParser.namespace, decodeString(-lookupTable[417], 699, lookupTable[53] + 1));
                                    // Width, height and both bitrate bounds go through
                                    // parseIntOrZero, so a missing or non-numeric attribute stores
                                    // 0 rather than failing. For example, 1280 stays 1280 and
                                    // 1280px becomes 0.
                                    int width = XmlParser.parseIntOrZero(parser.getAttributeValue(XmlParser.namespace, decodeString(seed & 368, 311, lookupTable[48] - 1)));
                                    int height = XmlParser.parseIntOrZero(parser.getAttributeValue(XmlParser.namespace, decodeString(-lookupTable[74], 391, lookupTable[53])));
                                    int bitrate = XmlParser.parseIntOrZero(parser.getAttributeValue(XmlParser.namespace, decodeString(lookupTable[166], 645, lookupTable[48])));
                                    // Both flags are true only for the text true in any letter
                                    // case; a missing attribute gives false.
                                    boolean isAvailable = Boolean.parseBoolean(parser.getAttributeValue(XmlParser.namespace, decodeString(lookupTable[0] + 1, 350, -lookupTable[49])));
                                    boolean selectableBr = Boolean.parseBoolean(parser.getAttributeValue(XmlParser.namespace, decodeString(lookupTable[242], 582, lookupTable[108])));
                                    // These two stay as strings and are null when the attribute is
                                    // absent.
                                    String apiFramework = parser.getAttributeValue(XmlParser.namespace, decodeString(lookupTable[599], 387, lookupTable[28]));
                                    String scalableString = parser.getAttributeValue(XmlParser.namespace, decodeString(lookupTable[498], 180, lookupTable[53]));
                                    int minBitrate = XmlParser.parseIntOrZero(parser.getAttributeValue(XmlParser.namespace, decodeString(lookupTable[242], 320, lookupTable[20] - 1)));
                                    int maxBitrate = XmlParser.parseIntOrZero(parser.getAttributeValue(XmlParser.namespace, decodeString(lookupTable[242], 338, lookupTable[20] - 1)));
                                    String url = XmlParser.readText(parser);
                                    XmlParser.log(decodeString(lookupTable[47], seed + 3, lookupTable[20] - 1) + value + decodeString(lookupTable[148], 113, lookupTable[28]) + value2 + decodeString(lookupTable[148], 661, -lookupTable[49]) + value3 + decodeString(lookupTable[148], 640, lookupTable[28] + 1) + width + decodeString(lookupTable[148], 193, lookupTable[20]) + height + decodeString(lookupTable[148], 329, lookupTable[20] - 1) + bitrate + decodeString(lookupTable[148], 305, lookupTable[28]) + isAvailable + decodeString(lookupTable[148], 294, lookupTable[353]) + selectableBr + decodeString(lookupTable[148], 434, lookupTable[353]) + apiFramework + decodeString(lookupTable[148], 152, lookupTable[20]) + scalableString + decodeString(lookupTable[148], lookupTable[148] | 0x1b5, -lookupTable[323]) + minBitrate + decodeString(lookupTable[148], 404, -lookupTable[323]) + maxBitrate + decodeString(lookupTable[148], 376, lookupTable[48] - 1) + url);
                                    // The keys reuse the exact strings passed to getAttributeValue
                                    // above, plus the element name for the text, so each map
                                    // mirrors the element's attributes. HashMap accepts the null
                                    // values that absent attributes produce.
                                    HashMap<String, Object> mediaFile = new HashMap<>();
                                    mediaFile.put(decodeString(lookupTable[160], 662, -lookupTable[139]), value);
                                    mediaFile.put(decodeString(-lookupTable[1], 60, -lookupTable[49]), value2);
                                    mediaFile.put(decodeString(-lookupTable[417], 699, lookupTable[53] + 1), value3);
                                    mediaFile.put(decodeString(seed & 368, 311, lookupTable[48] - 1), Integer.valueOf(width));
                                    mediaFile.put(decodeString(-lookupTable[74], 391, lookupTable[53]), Integer.valueOf(height));
                                    mediaFile.put(decodeString(lookupTable[166], 645, lookupTable[48]), Integer.valueOf(bitrate));
                                    mediaFile.put(decodeString(lookupTable[0] + 1, 350, -lookupTable[49]), Boolean.valueOf(isAvailable));
                                    mediaFile.put(decodeString(lookupTable[242], 582, lookupTable[108]), Boolean.valueOf(selectableBr));
                                    mediaFile.put(decodeString(lookupTable[599], 387, lookupTable[28]), apiFramework);
                                    mediaFile.put(decodeString(lookupTable[498], 180, lookupTable[53]), scalableString);
                                    mediaFile.put(decodeString(lookupTable[242], 320, lookupTable[20] - 1), Integer.valueOf(minBitrate));
                                    mediaFile.put(decodeString(lookupTable[242], 338, lookupTable[20] - 1), Integer.valueOf(maxBitrate));
                                    mediaFile.put(decodeString(lookupTable[47], 486, lookupTable[20]), url);
                                    if (Creative.this.mediaFiles == null) {
                                        Creative.this.mediaFiles = new HashMap<>();
                                    }
                                    // Filed under the third attribute's value. Two files sharing
                                    // that value leave only the later one, and a file without the
                                    // attribute is stored under the null key.
                                    Creative.this.mediaFiles.put(value3, mediaFile);
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Applies five replaceAll passes in a fixed order to the text of a flagged container. Each
         * pattern is a regular expression, and each replacement follows Matcher replacement rules,
         * where $ and backslash are special. Later passes run on the output of earlier ones, so
         * reordering them can change the result.
         */
        private static String fixEntities(String str) {
            return str.replaceAll(decodeString(lookupTable[109], lookupTable[109] | 490, lookupTable[53]), decodeString(lookupTable[109], 640, 31)).replaceAll(decodeString(lookupTable[109], lookupTable[109] | 339, lookupTable[48]), decodeString(lookupTable[41], 640, 31)).replaceAll(decodeString(lookupTable[109], 185, lookupTable[48]), decodeString(lookupTable[84], lookupTable[84] | 640, 31)).replaceAll(decodeString(lookupTable[109], -lookupTable[417], lookupTable[53] + 1), decodeString(lookupTable[48], 596, 31)).replaceAll(decodeString(lookupTable[109], 665, lookupTable[53] + 1), decodeString(lookupTable[53] + 1, 564, 31));
        }

        public boolean isAdLinearSkipable() {
            return this.adLinearSkipable;
        }

        public String getSkipOffSet() {
            return this.skipOffSet;
        }

        /**
         * Every creative reports the enclosing ad's id. The outer constructor reads that id from
         * the ad element before it builds any creative.
         */
        public String getId() {
            return XmlParser.this.adId;
        }

        public IconParser getIconParser() {
            return this.iconParser;
        }

        public String getDuration() {
            return this.duration;
        }

        public HashMap<String, Set<String>> getTrackingEventMap() {
            return this.trackingEventMap;
        }

        public AdParamsParser getAdParams() {
            return this.adParams;
        }

        public String getVideoClickThrough() {
            return this.videoClickThrough;
        }

        public List<HashMap<String, String>> getVideoClickTracking() {
            return this.videoClickTracking;
        }

        public List<HashMap<String, String>> getVideoCustomClickTracking() {
            return this.videoCustomClickTracking;
        }

        public HashMap<String, HashMap<String, Object>> getMediaFiles() {
            return this.mediaFiles;
        }

        public String getVpaidParams() {
            return this.vpaidParams;
        }

        /**
         * Set only through setVpaidCreative. The constructor never changes it, so it stays false
         * until a caller sets it.
         */
        public boolean isVpaidCreative() {
            return this.vpaidCreative;
        }

        public void setVpaidCreative(boolean vpaidCreative) {
            this.vpaidCreative = vpaidCreative;
        }

        // Builds an obfuscated string from running differences stored in the lookup table.
        private static String decodeString(int byteCount, int keyOffset, int index) {
            // Same scheme with different constants. The result has 32 - index characters, the
            // first is byteCount + 34, and each later one subtracts the next table entry, reading
            // from index 703 - keyOffset upward. For example, keyOffset 662 starts the reads at
            // index 41, and index 21 gives eleven characters that use ten entries.
            byte[] table = lookupTable;
            int length = 32 - index;
            int srcOffset = 702 - keyOffset;
            int value = byteCount + 34;
            byte[] dst = new byte[length];
            int dstIndex = -1;
            int last = length - 1;
            if (table == null) {
                value = last + -srcOffset;
                dstIndex = -1;
            }
            while (true) {
                dstIndex++;
                srcOffset++;
                // The byte cast keeps the low eight bits, so a running value of 300 is stored as
                // 44 and read back as character 44.
                dst[dstIndex] = (byte) value;
                // The check follows the write, so the last character is stored before returning.
                // An index of 32 or more makes the allocation or the first write throw instead of
                // returning an empty string.
                if (dstIndex == last) {
                    return new String(dst, 0).intern();
                }
                value += -table[srcOffset];
            }
        }
    }

    /**
     * Thrown by the XmlParser constructor when the root's first child matches neither of the two
     * element names it accepts. It extends IOException, so handlers for IOException also catch it.
     */
    public static class InvalidVastXML extends IOException {
        public InvalidVastXML(String message) {
            super(message);
        }
    }

    /**
     * Reads one icon element: its size, position, timing and program attributes, its resource
     * URLs, and its click and view tracking. Creative builds it while the parser sits on the icon
     * container's start tag.
     */
    public class IconParser {
        /**
         * Per-step differences for IconParser's decodeString. Every icon element name, attribute
         * name and log text comes from these entries.
         */
        private static final byte[] lookupTable = new byte[]{19, -25, -24, 17, 41, -31, -4, 10, -11, 11, -6, 1, 12, -80, -2, 3, 8, -11, 17, -12, 51, 26, -44, 7, 1, 76, -53, -29, 6, 50, 26, -2, 3, 8, -11, 17, -12, 3, -4, 2, -1, -12, 12, -51, -33, 19, -19, 11, 6, 67, -82, 13, -14, 57, 26, -40, -3, -4, -5, 89, -84, 19, -6, 71, -73, -5, 78, -73, 6, -12, 1, 52, 26, -26, -12, 1, 43, -41, 3, 6, -8, 23, -30, 17, -2, -8, 2, -5, 7, 45, 26, -12, 7, 1, -6, -19, -14, 4, -6, 3, 15, -2, 40, -31, -4, 10, -11, 11, -6, 1, -26, -12, 1, 43, -41, 3, 6, -8, 23, -20, -10, 3, -6, 14, -1, -26, -12, 1, 78, -78, 13, -12, 8, 43, 26, 12, -65, -15, 7, 35, -44, 17, -12, 8, -18, 8, -3, 7, 49, -26, -12, 1, 24, -19, 4, -18, 35, -30, 17, -2, -8, 2, -5, 7, 45, 26, 6, -12, 1, 20, 26, -87, 14, 5, -16, 12, 46, 26, 3, -44, 17, -12, 8, 19, -19, -14, 4, -6, 3, 15, -2, -15, 13, 4, -19, 11, -13, 17, 17, -37, 9, 11, -26, -12, 1, 24, -19, 4, -18, 35, -30, 17, -2, -8, 2, -5, 7, 14, 5, -16, 12, -15, 7, 35, -44, 17, -12, 8, -18, 8, -3, 7, -17, -17, -1, 10, -5, 7, 71, -73, 6, -12, 1, 78, -84, 19, -6, 12, -72, 3, -4, 2, -1, -12, 58, 26, -26, -12, 1, 43, -41, 3, 6, -8, -8, 12, -79, 9, 0, -13, 14, -15, 58, 12, -88, 40, -31, -4, 10, -11, 11, -6, 1, 52, 26, 9, 0, -13, 14, -15, -40, -3, -4, -5, 89, -84, 19, -6, 71, -73, -5, 78, -73, 6, -12, 1, 11, -9, 3, 6, -8, 49, 26, -26, -12, 1, 43, -41, 3, 6, -8, 23, -30, 17, -2, -8, 2, -5, 7, -26, -12, 1, -26, -12, 1, 78, -67, -9, 3, 6, -8, 75, -84, 12, -10, 3, -6, 14, -1, 46, 26, -17, 3, 17, -19, 11, -6, 1, -33, 19, -19, 11, 6, 17, -19, -14, 4, -6, 3, 15, -2, -26, -12, 1, 78, -67, -9, 3, 6, -8, 49, 26, 12, -68, -17, 3, 17, -19, 11, -6, 1, 52, -47, 13, 4, -19, 11, -13, 17, 69, -84, -5, 9, 11, 43};
        /**
         * Combined into several argument expressions (seed | 66, seed | 12, seed | 90 and others)
         * and never reassigned in this class.
         */
        private static int seed = 161;
        private String duration;
        private String iconClickThrough;
        private Set<String> iconClickTracking;
        private Set<String> iconViewTracking;
        private String offset;
        private String xPosition;
        private String yPosition;
        private String apiFramework;
        private int height;
        private String program;
        private String creativeType;
        private int width;
        private String staticUrl;
        private String htmlUrl;
        private String iframeUrl;

        public IconParser(XmlPullParser parser) throws XmlPullParserException, IOException {
            XmlParser.log(decodeString(lookupTable[139] + 1, seed | 66, lookupTable[16]));
            // Moves from the container's start tag to its first child element. That child must
            // then be the named icon element, or require throws XmlPullParserException.
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, XmlParser.namespace, decodeString(-lookupTable[27], 324, lookupTable[169]));
            // Like the other parsers, a missing or non-numeric width or height gives 0, so the
            // parser is not left on the icon's start tag.
            this.width = XmlParser.parseIntOrZero(parser.getAttributeValue(XmlParser.namespace, decodeString(lookupTable[341], 212, lookupTable[0])));

            this.height = XmlParser.parseIntOrZero(parser.getAttributeValue(XmlParser.namespace, decodeString(60, 32, -lookupTable[144])));

            // These attributes are kept as strings, each null when absent. The position, duration
            // and offset values are not checked or converted.
            this.program = parser.getAttributeValue(XmlParser.namespace, decodeString(-lookupTable[383], lookupTable[21], lookupTable[3]));

            this.xPosition = parser.getAttributeValue(XmlParser.namespace, decodeString(lookupTable[25], 97, lookupTable[100]));

            this.yPosition = parser.getAttributeValue(XmlParser.namespace, decodeString(lookupTable[66] - 1, lookupTable[40], lookupTable[100]));

            this.duration = parser.getAttributeValue(XmlParser.namespace, decodeString(lookupTable[53] - 1, 346, -lookupTable[174]));
            this.apiFramework = parser.getAttributeValue(XmlParser.namespace, decodeString(-lookupTable[26], 216, lookupTable[12]));
            this.offset = parser.getAttributeValue(XmlParser.namespace, decodeString(lookupTable[49], 280, -lookupTable[144]));
            XmlParser.log(decodeString(-lookupTable[27], seed, lookupTable[9]) + this.width + decodeString(lookupTable[268], lookupTable[268] | 242, lookupTable[123]) + this.height + decodeString(lookupTable[268], lookupTable[23], lookupTable[51]) + this.program + decodeString(lookupTable[268], lookupTable[268] | 268, lookupTable[9]) + this.xPosition + decodeString(lookupTable[268], lookupTable[268] | 377, lookupTable[51]) + this.duration + decodeString(lookupTable[268], lookupTable[268] | 130, lookupTable[200]) + this.apiFramework + decodeString(lookupTable[268], lookupTable[268] | 260, lookupTable[100]) + this.offset);
            // Runs until the icon element's END_TAG. The container's END_TAG is left for Creative,
            // which steps past it with nextTag.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    XmlParser.log(decodeString(-lookupTable[27], 120, lookupTable[51]) + name);
                    if (parser.isEmptyElementTag()) {
                        XmlParser.log(decodeString(-lookupTable[1], lookupTable[29], lookupTable[173]) + name);
                        parser.nextTag();
                    } else if (name.equals(decodeString(lookupTable[102] - 1, 353, lookupTable[7]))) {
                        // The resource type comes from an attribute of this same child, read
                        // before readText moves the parser off the start tag.
                        this.creativeType = parser.getAttributeValue(XmlParser.namespace, decodeString(55, 186, lookupTable[12]));
                        this.staticUrl = XmlParser.readText(parser);
                        XmlParser.log(decodeString(lookupTable[81], 387, lookupTable[7]) + this.creativeType + decodeString(lookupTable[268], -lookupTable[199], lookupTable[7]) + this.staticUrl);
                    } else if (name.equals(decodeString(28, 86, lookupTable[12]))) {
                        // Later html or iframe children overwrite earlier ones; only the last of
                        // each kind is kept.
                        this.htmlUrl = XmlParser.readText(parser);
                        XmlParser.log(decodeString(28, lookupTable[3], lookupTable[123]) + this.htmlUrl);
                    } else if (name.equals(decodeString(-lookupTable[27], seed | 12, lookupTable[7]))) {
                        this.iframeUrl = XmlParser.readText(parser);
                    } else if (name.equals(decodeString(-lookupTable[27], seed | 90, lookupTable[123]))) {
                        // The nested click container is walked until its own END_TAG, so the icon
                        // loop resumes with the container's next sibling.
                        while (true) {
                            if (parser.next() == XmlPullParser.END_TAG) {
                                break;
                            } else if (parser.getEventType() == XmlPullParser.START_TAG) {
                                String eventName = parser.getName();
                                XmlParser.log(decodeString(-lookupTable[27], 366, lookupTable[12]) + eventName);
                                if (parser.isEmptyElementTag()) {
                                    XmlParser.log(decodeString(-lookupTable[1], -lookupTable[1] | 260, lookupTable[268]) + eventName);
                                    parser.nextTag();
                                } else if (eventName.equals(decodeString(-lookupTable[27], 105, lookupTable[16]))) {
                                    this.iconClickThrough = XmlParser.readText(parser);
                                    XmlParser.log(decodeString(-lookupTable[27], 327, lookupTable[97]) + this.iconClickThrough);
                                } else if (eventName.equals(decodeString(-lookupTable[27], 308, lookupTable[23]))) {
                                    // Click-tracking URLs collect in a set created on first use.
                                    // Duplicates collapse, and document order is not kept.
                                    String iconClickTrackingString = XmlParser.readText(parser);
                                    if (this.iconClickTracking == null) {
                                        this.iconClickTracking = new HashSet<>();
                                    }
                                    this.iconClickTracking.add(iconClickTrackingString);
                                    XmlParser.log(decodeString(-lookupTable[27], -lookupTable[383], lookupTable[173]) + iconClickTrackingString);
                                }
                            }
                        }
                    } else if (name.equals(decodeString(-lookupTable[27], 197, lookupTable[16]))) {
                        // View-tracking children sit directly under the icon, unlike click
                        // tracking, and collect into their own lazily created set.
                        String iconViewTracking = XmlParser.readText(parser);
                        if (this.iconViewTracking == null) {
                            this.iconViewTracking = new HashSet<>();
                        }
                        this.iconViewTracking.add(iconViewTracking);
                        XmlParser.log(decodeString(-lookupTable[27], 144, lookupTable[28]) + iconViewTracking);
                    }
                }
            }
        }

        public String getStaticUrl() {
            return this.staticUrl;
        }

        public String getCreativeType() {
            return this.creativeType;
        }

        public String getHtmlUrl() {
            return this.htmlUrl;
        }

        public String getIframeUrl() {
            return this.iframeUrl;
        }

        public int getWidth() {
            return this.width;
        }

        public int getHeight() {
            return this.height;
        }

        public String getIconClickThrough() {
            return this.iconClickThrough;
        }

        public Set<String> getIconViewTracking() {
            return this.iconViewTracking;
        }

        public Set<String> getIconClickTracking() {
            return this.iconClickTracking;
        }

        public String getDuration() {
            return this.duration;
        }

        public String getOffset() {
            return this.offset;
        }

        public String getxPosition() {
            return this.xPosition;
        }

        public String getyPosition() {
            return this.yPosition;
        }

        public String getApiFramework() {
            return this.apiFramework;
        }

        public String getProgram() {
            return this.program;
        }

        // Builds an obfuscated string from running differences stored in the lookup table.
        private static String decodeString(int byteCount, int keyOffset, int index) {
            byte[] table = lookupTable;
            int value = byteCount + 44;
            int srcOffset = keyOffset + 4;
            int length = 24 - index;
            byte[] dst = new byte[length];
            int dstIndex = -1;
            int last = length - 1;
            if (table == null) {
                value += -last;
                dstIndex = -1;
            }
            while (true) {
                dstIndex++;
                srcOffset++;
                dst[dstIndex] = (byte) value;
                if (dstIndex == last) {
                    return new String(dst, 0).intern();
                }
                value += -table[srcOffset];
            }
        }
    }

    /**
     * Carries the error element's text as its message and the element's code attribute as an int.
     */
    public static class VastException extends IOException {
        private int code;

        public VastException(String message, String code) {
            super(message);
            try {
                // A null or non-numeric code leaves code at its default 0, since Integer.parseInt
                // throws NumberFormatException for both.
                this.code = Integer.parseInt(code);
            } catch (NumberFormatException e) {
            }
        }

        /**
         * Returns 0 both when the code attribute held 0 and when it was missing or not a number.
         */
        public int getCode() {
            return this.code;
        }
    }

    /**
     * Reads one companion element: its size, resource URLs, alt text, click-through, click
     * tracking and tracking URLs. The XmlParser constructor builds it while the parser sits on the
     * companion container's start tag.
     */
    public class CompanionAdParser {
        /**
         * Per-step differences for CompanionAdParser's decodeString. Every name this class matches
         * or reads comes from these entries.
         */
        private static final byte[] lookupTable = new byte[]{5, 48, -102, 104, -10, 53, 35, -17, 21, -9, -4, -65, 87, -1, -4, -48, -24, 46, -5, 1, -74, 55, 31, -4, -48, -24, -13, 19, 3, -8, 7, -5, -69, 69, 14, 0, 5, -13, 15, -3, 8, 1, -76, 67, 5, 42, 5, 6, 7, -87, 86, -17, 8, -69, 75, 7, -76, 37, 46, 0, 5, -13, 15, -3, 8, 1, -76, 86, 0, -15, 4, 10, 0, 7, -5, -43, -24, 46, 0, 5, -13, 15, -3, 8, 1, -41, 43, -1, -4, 10, -21, 22, 12, -1, 8, -12, 3, 31, 14, -15, 14, -6, -67, 87, -1, -4, -48, -24, 45, 10, -30, 19, 21, -2, -1, 6, 0, 3, 14, 46, 0, 5, -13, 15, -3, 8, 1, -41, 43, -1, -4, 10, -21, 22, 12, -1, 8, -12, 3, -44, -24, 45, 10, -30, 19, 21, -2, -56, -24, -10, 87, -1, -4, -48, -24, 14, -5, 1, 8, 21, 16, -2, 8, -1, -13, 4, 46, 0, 5, -13, 15, -3, 8, 1, -41, 43, -1, -4, 10, -21, 32, -15, 4, 10, 0, 7, -5, 32, -15, 4, 10, 0, 7, -5, 19, -15, 11, 8, 17, -11, -2, 21, -9, 15, -15, -15, 39, -7, -9, -41, -24, 20, -3, 18, -10, -44, -24, -1, 46, -15, 14, -6, -17, 21, 16, -2, 8, -1, -13, 4, 17, -11, -2, 21, -9, 15, -15, -15, 39, -7, -9, -12, -3, 18, -10, -10, 74, -1, 6, 0, 3, 14, -56, -24, 32, -15, 4, 10, 0, 7, -5, -32, 51, -15, 11, 8, 1, 42, 5, 6, 7, -87, 86, -17, 8, -69, 75, 7, -76, 69, 17, -11, -2, 21, -9, 15, -15, -41, -24, 46, 0, 5, -13, 15, -3, 8, 1, -43, 37, 17, 46, 0, 5, -13, 15, -3, 8, 1, -41, 43, -1, -4, 10, -21, 32, -15, 4, 10, 0, 7, -5, -43, -24, 46, 0, 5, -13, 15, -3, 8, 1, 39, 7, -8, -3, 3, -67, 37, 46, 0, 5, -13, 15, -3, 8, 1, -76, 86, 0, -15, 4, 10, 0, 7, -5, -69, 71, 19, -15, 11, 8, -68, 35, -17, 21, -9, -4, -15, 21, 16, -2, 8, -1, -13, 4, 46, 0, 5, -13, 15, -3, 8, 1, -76, 54, 32, -15, 4, 10, 0, 7, -5, -69, 71, 19, -15, 11, 8, -56, -24};
        /**
         * Or-ed into many argument expressions (seed | 7, seed | 13, seed | 204 and others) and
         * never reassigned in this class.
         */
        private static int seed = 16;
        private int height;
        private String staticUrl;
        private int width;
        private String creativeType;
        private String htmlUrl;
        private String iframeUrl;
        private String altText;
        private String companionClickThrough;
        private Set<String> companionClickTracking;
        /**
         * Unlike Creative's event map, this set holds only the URLs of tracking children. Their
         * event attributes are logged and then dropped, and duplicate URLs collapse.
         */
        private Set<String> trackingEventMap;

        public CompanionAdParser(XmlPullParser parser) throws XmlPullParserException, IOException {
            XmlParser.log(decodeString(lookupTable[38], seed | 333, -lookupTable[361]));
            // Steps from the container's start tag into its first child, which must be the named
            // element, or require throws XmlPullParserException.
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, XmlParser.namespace, decodeString(lookupTable[30], lookupTable[50], seed | 7));
            while (true) {
                // Returns at the first END_TAG seen at this level, which is the end of the element
                // required above. The caller then moves on with nextTag.
                if (parser.next() == XmlPullParser.END_TAG) {
                    return;
                }
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if (parser.isEmptyElementTag()) {
                        XmlParser.log(decodeString(lookupTable[213], 108, seed | 9) + tag);
                        parser.nextTag();
                    } else if (tag.equals(decodeString(lookupTable[70], lookupTable[70] | 48, seed | 7))) {
                        // The size comes from attributes of the child matched above, not from the
                        // companion element itself. Missing or non-numeric values give 0.
                        this.width = XmlParser.parseIntOrZero(parser.getAttributeValue(XmlParser.namespace, decodeString(lookupTable[35], lookupTable[35] | 134, lookupTable[54])));
                        this.height = XmlParser.parseIntOrZero(parser.getAttributeValue(XmlParser.namespace, decodeString(lookupTable[19], lookupTable[19] | 260, seed | 44)));
                        XmlParser.log(decodeString(-lookupTable[113], 164, lookupTable[86]) + this.width + decodeString(lookupTable[0], 130, lookupTable[35]) + this.height);
                        // Walks that child's own children until its END_TAG. The outer loop's next
                        // call then meets the companion element's END_TAG and returns.
                        while (true) {
                            if (parser.next() == XmlPullParser.END_TAG) {
                                break;
                            } else if (parser.getEventType() == XmlPullParser.START_TAG) {
                                String name = parser.getName();
                                if (parser.isEmptyElementTag()) {
                                    XmlParser.log(decodeString(lookupTable[213], 108, seed | 9) + name);
                                    parser.nextTag();
                                } else if (name.equals(decodeString(lookupTable[30], seed | 204, (seed | 204) & 63))) {
                                    this.htmlUrl = XmlParser.readText(parser);
                                    XmlParser.log(decodeString(lookupTable[0], 358, seed | 12) + this.htmlUrl);
                                } else if (name.equals(decodeString(-lookupTable[9], seed | 142, seed | 13))) {
                                    this.iframeUrl = XmlParser.readText(parser);
                                    XmlParser.log(decodeString(lookupTable[30], seed | 262, seed | 13) + this.iframeUrl);
                                } else if (name.equals(decodeString(-lookupTable[9], -lookupTable[26], lookupTable[206]))) {
                                    // The resource type is read from an attribute before readText
                                    // leaves the start tag; a later resource child of this kind
                                    // overwrites both values.
                                    this.creativeType = parser.getAttributeValue(XmlParser.namespace, decodeString(lookupTable[30], seed | 129, lookupTable[21]));
                                    this.staticUrl = XmlParser.readText(parser);
                                    XmlParser.log(decodeString(-lookupTable[9], seed | 161, lookupTable[21]) + this.creativeType + decodeString(-lookupTable[9], seed | 355, lookupTable[35]) + this.staticUrl);
                                } else if (name.equals(decodeString(-lookupTable[113], -lookupTable[113] | 265, lookupTable[8]))) {
                                    this.altText = XmlParser.readText(parser);
                                    XmlParser.log(decodeString(lookupTable[70], 234, lookupTable[8]) + this.altText);
                                } else if (name.equals(decodeString(seed, 298, seed | 7))) {
                                    this.companionClickThrough = XmlParser.readText(parser);
                                    XmlParser.log(decodeString(lookupTable[213], 256, seed | 7) + this.companionClickThrough);
                                } else if (name.equals(decodeString(lookupTable[198], lookupTable[198] | 192, seed | 7))) {
                                    // Click-tracking URLs collect in a set created on first use,
                                    // so the getter returns null when there are none.
                                    String clickTracking = XmlParser.readText(parser);
                                    if (this.companionClickTracking == null) {
                                        this.companionClickTracking = new HashSet<>();
                                    }
                                    this.companionClickTracking.add(clickTracking);
                                    XmlParser.log(decodeString(lookupTable[27], lookupTable[54], seed | 7) + clickTracking);
                                } else if (name.equals(decodeString(-lookupTable[9], -lookupTable[9] | 112, (-lookupTable[9] | 112) & 174))) {
                                    XmlParser.log(decodeString(seed | 11, -lookupTable[139], seed | 13));
                                    // The tracking container is walked to its own END_TAG, so the
                                    // enclosing loop resumes with the container's next sibling.
                                    while (parser.next() != XmlPullParser.END_TAG) {
                                        if (parser.getEventType() == XmlPullParser.START_TAG) {
                                            String trackingTag = parser.getName();
                                            if (parser.isEmptyElementTag()) {
                                                XmlParser.log(decodeString(seed | 12, 330, seed | 9) + trackingTag);
                                                parser.nextTag();
                                            } else if (trackingTag.equals(decodeString(lookupTable[28], seed | 172, (seed | 172) & 106))) {
                                                if (this.trackingEventMap == null) {
                                                    this.trackingEventMap = new HashSet<>();
                                                }
                                                String event = parser.getAttributeValue(XmlParser.namespace, decodeString(lookupTable[35], lookupTable[35] | 181, seed | 41));
                                                String url = XmlParser.readText(parser);
                                                XmlParser.log(decodeString(lookupTable[8], lookupTable[35], lookupTable[35] | 23) + event + decodeString(-lookupTable[113], -lookupTable[113] | 224, lookupTable[35]) + url);
                                                this.trackingEventMap.add(url);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        public String getStaticUrl() {
            return this.staticUrl;
        }

        public String getCreativeType() {
            return this.creativeType;
        }

        public String getHtmlUrl() {
            return this.htmlUrl;
        }

        public int getWidth() {
            return this.width;
        }

        public int getHeight() {
            return this.height;
        }

        public String getAltText() {
            return this.altText;
        }

        public String getCompanionClickThrough() {
            return this.companionClickThrough;
        }

        public Set<String> getTrackingEventMap() {
            return this.trackingEventMap;
        }

        public Set<String> getCompanionClickTracking() {
            return this.companionClickTracking;
        }

        public String getIframeUrl() {
            return this.iframeUrl;
        }

        // Builds an obfuscated string from running differences stored in the lookup table.
        private static String decodeString(int byteCount, int keyOffset, int index) {
            // Variant of the same scheme. The result has byteCount + 5 characters, the first is
            // index + 44, and each later one adds the next table entry minus 2, reading from index
            // 375 - keyOffset upward. For example, keyOffset 108 starts the reads at 267, and
            // byteCount 3 gives eight characters.
            int value = index + 44;
            int srcOffset = 374 - keyOffset;
            int length = byteCount + 5;
            byte[] table = lookupTable;
            byte[] dst = new byte[length];
            int dstIndex;
            if (table == null) {
                value = length + srcOffset - 2;
                dstIndex = 0;
            } else {
                dstIndex = 0;
            }
            while (true) {
                srcOffset++;
                int nextIndex = dstIndex + 1;
                dst[dstIndex] = (byte) value;
                if (nextIndex == length) {
                    return new String(dst, 0).intern();
                }
                // Adds rather than subtracts, and with an offset of 2. An entry of 5 after a value
                // of 100 gives 103, and the byte cast wraps anything outside 0 to 255.
                value = value + table[srcOffset] - 2;
                dstIndex = nextIndex;
            }
        }
    }

    /**
     * Per-step differences for the outer decodeString. Every element and attribute name the outer
     * constructor matches, every map key it writes and the log prefix come from here.
     */
    private final static byte[] lookupBytes = new byte[]{65, -122, -53, 120, 36, 19, -16, 14, 3, -10, 11, -13, -68, 79, -12, 13, -7, -42, -25, -20, 19, 2, -25, -25, 37, 4, 3, -12, 15, 1, -9, 7, 0, -77, 42, 28, -41, -25, 38, 9, -20, 12, -2, -4, -67, 87, -20, 19, 2, -83, 57, -10, 32, 3, -10, 2, 8, -11, 81, 3, -8, -5, 3, -42, -25, -4, 4, 6, -4, -41, -25, 37, 4, 3, -12, 15, 1, -9, 7, 0, -16, 14, 2, -9, 7, 0, 3, -10, 2, 8, -49, -25, 35, -2, 5, -16, 21, 35, -2, 5, -16, 21, -88, 54, -2, -8, -14, -25, 36, -67, 85, -10, 12, -7, -6, -42, -25, 13, 0, 7, -14, 10, 7, -17, 0, 18, 2, -18, 20, 2, -1, 36, -15, 22, 12, -7, -6, 36, 34, 15, -15, 16, -8, 8, 5, -10, 7, 0, 34, 15, -15, -66, 27, -11, 86, -2, -8, -46, -25, 10, -9, 0, -1, 18, -13, 36, 19, -16, 14, 3, -10, 11, -13, 14, 19, -2, 1, -12, 10, -10, 23, 38, 6, -9, -4, 2, -68, 66, 4, -67, 85, -18, 7, 18, 18, 2, -9, 6, -6, -70, 87, -20, 19, 2, -83, 57, 22, 0, -45, 1, 1, 1, 1, 1, 1, -15, 1, -20, 19, 2, 41, 4, 5, 6, -88, 53, 14, 7, -44, -25, 36, -26, -4, 48, -12, -3, 20, -10, 14, -16, 13, 1, -3, -53, -10, 1, 74, -10, 0, 5, 6, -8, 1, -61, 66, 4, -10, -55, 72, -68, -1, 54, 12, -11, -51, 56, 0, -3, 20, 2, -2, -12, 15, -68, 59, 13, -6, 0, -72, 78, 3, -2, -11, 3, 15, 1, -69, 66, -12, 13, -7, 15, -2, -14, 3, 3, 15, -11, 68, 19, -2, -55, -25, 36, -67, 38, 46, 1, -2, 4, -55, -25, 36, -16, 39, -4, -14, 9, -76, 87, -16, 14, 2, -9, 7, 0, -51, -25, 12, 19, 2, -83, 87, -16, 14, 2, -9, 7, 0, -51, -25, -12, -4, 2, 11, 34, -18, 20, 2, -1, -56, -25, 36, -16, 39, -5, 2, -14, 9, 35, -8, -5, 7, 6, -6, 38, 46, 1, -2, 4, -55, -25, -11, 79, -12, 13, -7, -42, -25, 46, 1, -2, 4, 30, 6, -8, -3, 18};
    /**
     * Masked into several argument expressions (offsetKey & 0x2b, offsetKey & 0x3e and others).
     * Nothing in this class assigns it, but a different value would change those names.
     */
    private static int offsetKey = 245;
    /**
     * Passed as the namespace to every require and getAttributeValue call in all four parsers. It
     * is never assigned, so it stays null.
     */
    private static String namespace = null;
    /**
     * Created at the start of the constructor, so after a successful construction it is never
     * null, though it may be empty. Values are CompanionAdParser or Creative objects.
     */
    private HashMap<String, Object> companionAds;
    /**
     * Read from the ad element before its children, so every Creative built later can report it.
     */
    private String adId;
    private String version;
    private String adTitle;
    private String adSystemVersion;
    private String adSystem;
    private String description;
    private String extension;
    /**
     * One map per impression child, holding its id attribute and URL in document order; null when
     * there were none.
     */
    private List<HashMap<String, String>> impressions;
    /**
     * Text of the last child with this name; each new one overwrites the previous value.
     */
    private String impressionUrl;
    private String errorUrl;
    private HashMap<String, String> adExtensionAttributes;

    // Builds an obfuscated string from running differences stored in the lookup table.
    private static String decodeString(int dstOffset, int bytes, int byteCount) {
        // Outer variant of the scheme. The result has 58 - bytes characters, the first is
        // dstOffset + 32, and each later one adds the next table entry minus 1, reading from index
        // 383 - byteCount upward. For example, bytes 50 gives eight characters, and byteCount 330
        // starts the reads at index 53.
        byte[] table = lookupBytes;
        int value = dstOffset + 32;
        int length = 58 - bytes;
        int srcOffset = 383 - byteCount;
        byte[] dst = new byte[length];
        int last = length - 1;
        int dstIndex;
        if (table == null) {
            value = last + srcOffset - 1;
            srcOffset++;
            dstIndex = 0;
        } else {
            dstIndex = 0;
        }
        while (true) {
            dst[dstIndex] = (byte) value;
            // Checked before advancing, so exactly length characters are written and length - 1
            // entries are read. A bytes value of 58 or more makes the allocation or the first
            // write throw.
            if (dstIndex == last) {
                return new String(dst, 0).intern();
            }
            dstIndex++;
            value = value + table[srcOffset] - 1;
            srcOffset++;
        }
    }

    /**
     * Prefixes every message with the same rebuilt string before passing it to Logger.logInfo. The
     * prefix is rebuilt on each call.
     */
    private static void log(CharSequence txt) {
        Logger.logInfo(decodeString(lookupBytes[103], lookupBytes[103] + -2, 364) + txt);
    }

    /**
     * Parses the whole document during construction. It returns normally only on the ad branch;
     * the error branch and an unknown first child both end in an exception.
     */
    public XmlParser(StringReader xmlString) throws VastException, InvalidVastXML, XmlPullParserException, Exception {
        Logger.logInfo(decodeString(lookupBytes[233], offsetKey & 0x2b, 190));
        // Created before any parsing, so getCompanionAds and getCreatives return a map, possibly
        // empty, rather than null.
        this.companionAds = new HashMap<>();
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        // Namespace processing is switched on before the parser is created, so getName returns
        // local names, and those are what the comparisons below match.
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        byte b = lookupBytes[258];
        // One parser feature, named by a rebuilt string, is switched off before input is set.
        // setFeature throws XmlPullParserException if the parser cannot set it.
        parser.setFeature(decodeString(b, lookupBytes[32], lookupBytes[32] | 0x8f), false);
        parser.setInput(xmlString);
        // Lands on the root element's start tag. Non-whitespace text before it makes nextTag
        // throw.
        parser.nextTag();
        // A root with any other name fails with XmlPullParserException before any field is set.
        parser.require(XmlPullParser.START_TAG, namespace, decodeString(lookupBytes[103], lookupBytes[103], 166));
        // The root's attribute is read while the parser is still on the root's start tag.
        this.version = parser.getAttributeValue(namespace, decodeString(lookupBytes[154], -lookupBytes[264], 303));
        Logger.logInfo(decodeString(lookupBytes[103], -lookupBytes[228], -lookupBytes[257]) + this.version);
        // Moves to the root's first child element. The branch below depends only on this one
        // element, and any later siblings are never read.
        parser.nextTag();
        String name = parser.getName();
        // The first name sends control past this if to the error code at the end. The second
        // starts the ad loop, and any other child throws InvalidVastXML.
        if (!name.equals(decodeString(lookupBytes[24], lookupBytes[225], lookupBytes[25]))) {
            if (!name.equals(decodeString(offsetKey & 0x2b, lookupBytes[265], offsetKey + 1))) {
                throw new InvalidVastXML(decodeString(lookupBytes[220], lookupBytes[34], 345));
            }
            log(decodeString(lookupBytes[220], -lookupBytes[208], 202));
            this.adId = parser.getAttributeValue(namespace, decodeString(lookupBytes[246] - 1, lookupBytes[265], lookupBytes[265] | 0x106));
            // The loop ends at the ad element's own close tag, or at the end of a document cut
            // short; the end tags of the containers it
            // walks into and of children no branch handles are stepped past. Every handled child
            // is fully consumed before the next call to next().
            while ((parser.next() != XmlPullParser.END_TAG || !name.equals(parser.getName())) && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String tagName = parser.getName();
                    if (parser.isEmptyElementTag()) {
                        // nextTag moves onto the empty element's own END_TAG, which the loop
                        // condition then steps past without ending the loop, since the name
                        // differs.
                        log(decodeString(lookupBytes[24], lookupBytes[24] | 0xa, 163) + tagName);
                        parser.nextTag();
                    } else if (tagName.equals(decodeString(lookupBytes[24], lookupBytes[225], lookupBytes[25]))) {
                        this.adTitle = readText(parser);
                        log(decodeString(offsetKey & 0x2b, lookupBytes[233], offsetKey & 0x158) + this.adTitle);
                    } else if (tagName.equals(decodeString(offsetKey & 0x2b, 50, lookupBytes[52] - 1))) {
                        // The attribute is read before readText, which moves the parser off the
                        // start tag.
                        this.adSystemVersion = parser.getAttributeValue(namespace, decodeString(lookupBytes[154], -lookupBytes[264], 303));
                        this.adSystem = readText(parser);
                        log(decodeString(offsetKey & 0x2b, lookupBytes[220], lookupBytes[258] - 1) + this.adSystemVersion + decodeString(lookupBytes[41], 50, lookupBytes[10]) + this.adSystem);
                    } else if (tagName.equals(decodeString(offsetKey & 0x2b, -lookupBytes[264], 252))) {
                        this.description = readText(parser);
                        log(decodeString(offsetKey & 0x2b, lookupBytes[233], 275) + this.description);
                    } else if (tagName.equals(decodeString(lookupBytes[4], lookupBytes[4] | 0xb, offsetKey))) {
                        // A later child with this name overwrites impressionUrl. The impressions
                        // list below is filled from a child with a different name.
                        this.impressionUrl = readText(parser);
                        log(decodeString(lookupBytes[4], lookupBytes[4] | 0x10, 235) + this.impressionUrl);
                    } else if (tagName.equals(decodeString(offsetKey & 0x2b, lookupBytes[233], 218))) {
                        this.errorUrl = readText(parser);
                        log(decodeString(offsetKey & 0x2b, lookupBytes[34], lookupBytes[34] | 0x151) + this.errorUrl);
                    } else if (tagName.equals(decodeString(-lookupBytes[264], -lookupBytes[264] + 1, 291))) {
                        this.extension = readText(parser);
                        log(decodeString(-lookupBytes[264], lookupBytes[306], 286) + this.extension);
                    } else if (tagName.equals(decodeString(lookupBytes[233], -lookupBytes[264], lookupBytes[180] + 1))) {
                        // Only the last extension child survives: the map is replaced, not merged,
                        // each time one appears.
                        this.adExtensionAttributes = new HashMap<>();
                        String typeAttributeExtension = parser.getAttributeValue(namespace, decodeString(-lookupBytes[33], lookupBytes[225], 330));
                        String sourceAttributeExtension = parser.getAttributeValue(namespace, decodeString(-lookupBytes[44], 50, offsetKey & 0x3db));
                        String value = readText(parser);
                        this.adExtensionAttributes.put(decodeString(-lookupBytes[33], lookupBytes[225], 330), typeAttributeExtension);
                        this.adExtensionAttributes.put(decodeString(-lookupBytes[44], 50, offsetKey & 0x3db), sourceAttributeExtension);
                        this.adExtensionAttributes.put(decodeString(lookupBytes[233], -lookupBytes[264], lookupBytes[180] + 1), value);
                        log(decodeString(-lookupBytes[33], -lookupBytes[264], 297) + typeAttributeExtension + decodeString(lookupBytes[41], -lookupBytes[264], lookupBytes[154]) + sourceAttributeExtension + decodeString(lookupBytes[41], -lookupBytes[90], 326) + value);
                    } else if (tagName.equals(decodeString(lookupBytes[220], lookupBytes[233], lookupBytes[233] | 0x108))) {
                        // Created on the first impression child, so getImpressions returns null
                        // when there were none.
                        if (this.impressions == null) {
                            this.impressions = new ArrayList<>();
                        }
                        HashMap<String, String> entry = new HashMap<>();
                        String idValue = parser.getAttributeValue(namespace, decodeString(lookupBytes[246] - 1, lookupBytes[265], lookupBytes[265] | 0x106));
                        String impressionUrl = readText(parser);
                        entry.put(decodeString(lookupBytes[246] - 1, lookupBytes[265], lookupBytes[265] | 0x106), idValue);
                        entry.put(decodeString(lookupBytes[220], lookupBytes[233], lookupBytes[233] | 0x108), impressionUrl);
                        this.impressions.add(entry);
                        log(decodeString(lookupBytes[220], lookupBytes[220] + 2, 359) + idValue + decodeString(lookupBytes[41], -lookupBytes[264], 230) + impressionUrl);
                    } else if (tagName.equals(decodeString(lookupBytes[92], 50, 150))) {
                        // slot decides how the container is handled. A missing attribute skips
                        // both companion branches and falls through to the creative check.
                        String slot = parser.getAttributeValue(namespace, decodeString(offsetKey & 0x2b, lookupBytes[103], 153));
                        log(decodeString(lookupBytes[0], offsetKey & 0x3e, (offsetKey & 0x3e) | 0x109) + slot);
                        if (this.companionAds == null) {
                            this.companionAds = new HashMap<>();
                        }
                        // Each of two known slot values gets a CompanionAdParser stored under that
                        // value, so a second container with the same value replaces the first.
                        if (slot != null && slot.equals(decodeString(-lookupBytes[286], -lookupBytes[264], offsetKey & 0x3e8))) {
                            this.companionAds.put(decodeString(-lookupBytes[286], -lookupBytes[264], offsetKey & 0x3e8), new CompanionAdParser(parser));
                            // CompanionAdParser returns on its child's end tag. nextTag moves to
                            // the following tag, normally the container's end tag, which the
                            // loop's next call then steps beyond.
                            parser.nextTag();
                        } else if (slot != null && slot.equals(decodeString(-lookupBytes[44], lookupBytes[233], 266))) {
                            this.companionAds.put(decodeString(-lookupBytes[44], lookupBytes[233], 266), new CompanionAdParser(parser));
                            parser.nextTag();
                        } else {
                            // Any other slot value steps into the first child. Only when that
                            // child has the expected name is it read as a Creative, stored under a
                            // fixed key, so a later creative replaces an earlier one.
                            parser.nextTag();
                            String companionName = parser.getName();
                            if (companionName != null && companionName.equals(decodeString(-lookupBytes[228], offsetKey & 0x3e, lookupBytes[32]))) {
                                this.companionAds.put(decodeString(lookupBytes[154], lookupBytes[225], lookupBytes[34]), new Creative(parser));
                                parser.nextTag();
                            }
                        }
                    }
                }
            }
            // The ad branch ends here; the code below runs only when the first child was the error
            // element.
            return;
        }
        // Reached only for the error element. Its code attribute and text become the
        // VastException, which is always thrown.
        String vastErrorCode = parser.getAttributeValue(namespace, decodeString(-lookupBytes[49], offsetKey & 0x3e, 257));
        String vastErrorMsg = readText(parser);
        log(decodeString(-lookupBytes[264], -lookupBytes[264] - 1, lookupBytes[38]) + vastErrorCode + decodeString(lookupBytes[32], lookupBytes[32] | 0x32, lookupBytes[125]) + vastErrorMsg);
        throw new VastException(vastErrorMsg, vastErrorCode);
    }

    /**
     * Returns the text of the current element and leaves the parser on that element's END_TAG, so
     * callers' loops do not take it as their own terminator. nextText returns an empty string for
     * an element with no text and throws if the element holds a child element.
     */
    private static String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
        String result;
        // Holding the parser's monitor keeps nextText and the follow-up step together against
        // other code that synchronizes on the same parser object.
        synchronized (parser) {
            result = parser.nextText();
            // After a successful nextText the parser normally rests on END_TAG. The extra
            // nextTag only runs when it does not, which keeps the loops' depth counting aligned.
            if (parser.getEventType() != XmlPullParser.END_TAG) {
                parser.nextTag();
            }
        }
        return result;
    }

    /**
     * Returns 0 for null, empty, non-numeric, decimal or out-of-range text, since Integer.parseInt
     * throws NumberFormatException for each; a literal 0 also gives 0.
     */
    private static int parseIntOrZero(String integer) {
        try {
            return Integer.parseInt(integer);
        } catch (Exception e) {
            return 0;
        }
    }

    public final String getDescription() {
        return this.description;
    }

    /**
     * Returns the live list rather than a copy; it is null when the ad had no impression children.
     */
    public final List<HashMap<String, String>> getImpressions() {
        return this.impressions;
    }

    public final String getImpressionUrl() {
        return this.impressionUrl;
    }

    public final String getErrorUrl() {
        return this.errorUrl;
    }

    public final String getAdTitle() {
        return this.adTitle;
    }

    /** The creatives are kept with the companion ads, each under its own key. */
    public final HashMap<String, Object> getCreatives() {
        return companionAds;
    }

    /**
     * Returns the same map object as getCreatives. Values are CompanionAdParser or Creative, so
     * callers must check the type before casting.
     */
    public final HashMap<String, Object> getCompanionAds() {
        return this.companionAds;
    }
}
