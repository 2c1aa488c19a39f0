/*
 * Holds one shared instance with pixel sizes, scaled by display density, for laying out an
 * ad-choice badge, plus a bitmap loaded from the network. The constructor computes the sizes from
 * the context's density and then calls onFinish. If no bitmap is held yet and the network is up,
 * onFinish starts a BitmapLoader with this object as its callback; with no network it reports
 * failure to the listener. onResult records the bitmap and loaded flag, tells the listener, and,
 * while no response text is held, starts a background thread that reads a URL's body into
 * response. Getters hand these values to the drawing code.
 */
package com.velnovex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

final class AdChoiceIcon implements LocationCallback<Bitmap> {

    /**
     * Byte steps read by decodeString: after the first character, each character's value is the
     * previous one plus the next entry plus one.
     */
    private static final byte[] encodedData = new byte[]{57, 88, -56, -113, 36, 5, -16, 12, -5, -10, 14, -85, 66, 11, -2, -1, -10, -3, 16, -12, 5, -2, -79, 77, 0, 4, -85, 69, 8, 5, -8, -11, -55, 36, 4, -11, -6, 0, -70, 32, 34, -34, 36, 6, -7, -7, 1, 13, -44, 28, 6, 3, -12, 12, 22, 14, 2, -9, 2, -8, -76, 72, 9, -1, 1, -17, -70, 78, -13, -1, 17, -4, -1, -14, -2, -69, 86, -16, 0, 2, -8, -70, 67, 10, 7, -10, -3, 2, -15, 2, 4, 4, -8, -72, 72, -7, 11, -2, 0, 34, -34, 36, 6, -7, -7, 1, 13, 11, -1, -5, -55, -12, -1, 49, 14, -1, -2, 2, 1, -20, 10, -63, 50, 7, 8, -3, 4, -3, -12, -59, 52, 11, -3, -63, 49, 2, -2, 4, 6, -7, -7, 1, 13, -70, 59, 5, -10, 11, -1, -5, -55, -12, -1, 51, 0, 9, -14, 14, -67, 50, 7, 8, -3, 4, -3, -12, -59, 52, 11, -3, -63, 49, 14, -66, 57, 4, -11, 0, 18, -75, 57, 11, -8, -2};
    /**
     * ANDed with 0x2A in onFinish, giving 0x28 (40) as the index base of the image address.
     */
    private static int mask = 0xFC;
    /**
     * Used for the network checks in onFinish and in the background fetch, and kept alive by the
     * static singleton.
     */
    Context context;
    final String label;
    final String linkText;
    final int iconSize = 11;
    private final float density;
    /**
     * Each size is density times a dp count, truncated by the int cast; at density 2.75, sizeSmall
     * is (int) 33.0 = 33 and sizeLarge is (int) 35.75 = 35.
     */
    private final int sizeSmall;
    private final int sizeLarge;
    private final int iconPadding;
    private final int textWidth;
    private final int labelSize;
    private final int spacingTiny;
    private final int spacingSmall;
    private final int spacingMicro;
    private final int insetTiny;
    private final int insetMinimal;
    private final int insetSmall;
    /**
     * Becomes true only once a bitmap is held, either in onFinish or in a successful onResult.
     */
    private boolean loaded = false;
    private AdChoice.AdChoiceListener listener;
    final float alpha = 0.7f;
    /**
     * Body text from the background fetch; it stays null until that thread stores it, and it is
     * written on that thread.
     */
    String response;

    /**
     * onFinish must run last because it reads context and listener and may call the listener
     * before the constructor returns.
     */
    private AdChoiceIcon(Context c, AdChoice.AdChoiceListener l) {
        label = decodeString(0x30, 0x2E, encodedData[4]);
        linkText = decodeString(encodedData[24], encodedData[84], encodedData[84]);
        loaded = false;
        decodeString(114, 28 + 10, encodedData[54] + 1);
        Logger.noOp();
        loaded = false;

        context = c;
        listener = l;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;

        sizeSmall = (int) (density * 12);
        sizeLarge = (int) (density * 13);
        iconPadding = (int) (density * 16);
        textWidth = (int) (density * 77);
        labelSize = (int) (density * 15);
        spacingTiny = (int) (density * 3);
        spacingSmall = (int) (density * 5);
        spacingMicro = (int) (density * 4);
        insetTiny = (int) (density * 2);
        insetMinimal = (int) (density * 1);
        insetSmall = (int) (density * 8);
        onFinish();
    }

    // Decodes an obfuscated string from the encoded table.
    private static String decodeString(int indexBase, int valueBase, int lengthBase) {
        // The length is 45 - lengthBase, the first value is 111 - valueBase, and reading starts
        // after index 146 - indexBase; for example, a lengthBase of 40 yields 5 bytes.
        int length = 45 - lengthBase;
        byte[] data = encodedData;
        int value = 111 - valueBase;
        byte[] chars = new byte[length];
        int index = 146 - indexBase;
        int last = length - 1;
        int pos = 0;
        if (data == null) {
            value = (value + index) + 1;
            pos = 0;
        }
        while (true) {
            // Only the low 8 bits of value are kept, so running sums wrap around.
            chars[pos] = (byte) value;
            int next = pos + 1;
            // The loop ends after filling the last slot; a length of 0 makes the first store
            // throw, and a negative length fails when the array is created.
            if (pos == last) {
                // The hibyte constructor with 0 turns each byte b into the char b & 0xFF, with no
                // charset involved.
                return new String(chars, 0).intern();
            }
            index++;
            value = (value + data[index]) + 1;
            pos = next;
        }
    }

    private static AdChoiceIcon instance;
    private Bitmap bitmap;

    /**
     * A null context gives null. The first call's context and listener are kept, and later calls
     * return that instance and ignore their arguments.
     */
    public static AdChoiceIcon getInstance(Context context, AdChoice.AdChoiceListener adChoiceListener) {
        if (context == null)
            return null;
        if (instance == null)
            instance = new AdChoiceIcon(context, adChoiceListener);
        return instance;
    }

    @Override
    public final void onFinish() {
        if (bitmap == null) {
            if (HttpPostTask.isNetworkAvailable(context)) {
                // Passes this object as the LocationCallback that receives the load outcome.
                new BitmapLoader(decodeString(mask & 0x2A, encodedData[84], encodedData[25]), this).execute();
            } else {
                loaded = false;

                Logger.logWarning(decodeString(143, 38, -encodedData[88]));

                if (listener != null) {
                    listener.onLoaded(false);
                }
            }
        } else {
            loaded = true;
            if (listener != null) {
                listener.onLoaded(true);
            }
        }
    }

    @Override
    public final void onResult(boolean failed, Bitmap result) {
        if (!failed) {
            loaded = true;
            bitmap = result;
            if (listener != null) {
                listener.onLoaded(true);
            }
        } else {
            loaded = false;
            Logger.logWarning(decodeString(93, encodedData[40] - 1, encodedData[24]));
            if (listener != null) {
                listener.onLoaded(false);
            }
        }

        // The check runs on every onResult call, so each call made while response is still null or
        // empty can start another thread.
        if (response == null || response.isEmpty()) {
            new Thread(new Runnable() {
                private static final byte[] encodedData = new byte[]{96, -61, 18, -108, -20, -8, -4, 46, 3, -8, -60, -9, -18, 5, -23, 58, -59, -16, -17, -6, -13, -6, 3, 50, -61, -20, -6, 54, -58, -23, 57, -66, -13, 2, -9, -27, 66, -66, -20, -1, -7};
                private static int mask = 0xDA;

                // Decodes an obfuscated string from this runnable's encoded table.
                private static String decodeString(int valueBase, int lengthBase, int indexBase) {
                    // The length is 38 - 4 * lengthBase and the first value is 104 - 3 *
                    // valueBase. Each later value subtracts the next entry and 8, starting after
                    // indexBase + 4. Unlike the outer decoder, the result is not interned.
                    int length = 38 - lengthBase * 4;
                    byte[] data = encodedData;
                    int value = 104 - (valueBase * 3);
                    byte[] chars = new byte[length];
                    int index = indexBase + 4;
                    int last = length - 1;
                    int pos = 0;
                    if (data == null) {
                        value = (index + -value) - 8;
                        pos = 0;
                    }
                    while (true) {
                        int nextIndex = index + 1;
                        chars[pos] = (byte) value;
                        int next = pos + 1;
                        if (pos == last) {
                            return new String(chars, 0);
                        } else {
                            pos = next;
                            index = nextIndex;
                            value = (value + -data[nextIndex]) - 8;
                        }
                    }
                }

                public final void run() {
                    HttpURLConnection conn = null;
                    try {
                        if (!HttpPostTask.isNetworkAvailable(context))
                            return;
                        // Both the connect and read timeouts are 7000 ms, so a stalled server ends
                        // the attempt through the catch below.
                        URL url = new URL(decodeString(encodedData[39] + 1, encodedData[39] + 1, encodedData[39]).intern());
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setChunkedStreamingMode(0);
                        conn.setReadTimeout(7000);
                        conn.setConnectTimeout(7000);
                        conn.connect();
                        InputStream stream = conn.getInputStream();
                        // Decodes with the platform default charset; readLine drops line breaks,
                        // so multi-line bodies are joined with no separators.
                        BufferedReader br = new BufferedReader(new InputStreamReader(stream));
                        StringBuilder sb = new StringBuilder();
                        String line;
                        while ((line = br.readLine()) != null) {
                            sb.append(line);
                        }
                        response = sb.toString();
                        Logger.noOp();

                    } catch (Exception e) {
                        // Any failure, including a bad URL, a timeout or an I/O error, is logged
                        // and leaves response unchanged; finally still disconnects.
                        Logger.ignoreError("Optout fetch exception: ", e);
                    } finally {
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                }
            }, decodeString(encodedData[113], encodedData[24], encodedData[24] | 0x2B)).start();
        }
    }

    /**
     * true selects the 13 dp size and false the 12 dp size.
     */
    public final int sizeFor(boolean large) {
        return large ? sizeLarge : sizeSmall;
    }

    public final int getIconPadding() {
        return iconPadding;
    }

    public final int getTextWidth() {
        return textWidth;
    }

    public final int getLabelSize() {
        return labelSize;
    }

    public final Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Reflects the latest load outcome; it is false until onFinish or onResult finds a bitmap.
     */
    public final boolean isLoaded() {
        return loaded;
    }

    public final int getInsetTiny() {
        return insetTiny;
    }

    public final int getInsetMinimal() {
        return insetMinimal;
    }

    public final int getInsetSmall() {
        return insetSmall;
    }

    public final int getSpacingSmall() {
        return spacingSmall;
    }

    public final int getSpacingMicro() {
        return spacingMicro;
    }

    public final int getSpacingTiny() {
        return spacingTiny;
    }

    /**
     * May return null if read before the background fetch has stored a body, or if every fetch
     * failed.
     */
    public final String getResponse() {
        return response;
    }
}
