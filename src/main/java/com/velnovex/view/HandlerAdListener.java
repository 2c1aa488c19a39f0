/*
 * Wraps another AdListener so that each ad event is delivered again on the thread behind a given
 * Handler. Each callback posts a Runnable that checks the wrapped listener for null only when it
 * runs, so a null listener drops events quietly. onAdCached and onError also write a log line
 * before posting. A failure while logging or posting is caught and passed to Logger.ignoreError
 * instead of reaching the caller. Log texts and the request id prefix are rebuilt at run time from
 * a static byte table by decodeAdString, and dispatchError turns numeric codes into onError calls.
 */
package com.velnovex.view;

import android.os.Handler;

final class HandlerAdListener implements AdListener {
    /**
     * Byte table read by decodeAdString; some entries are also passed as decodeAdString's
     * arguments, so changing any byte can change several rebuilt strings at once.
     */
    private static final byte[] encodedAdStrings;
    /**
     * Set to 57 by the static block; it supplies the offset of onError's second label and all
     * three arguments in dispatchError's catch.
     */
    private static int seed;
    private final Handler handler;
    private final AdListener listener;
    /**
     * Set once per instance, so two wrappers built in the same millisecond carry the same id.
     */
    private String requestId;

    public final String getRequestId() {
        return requestId;
    }

    public HandlerAdListener(Handler handler, AdListener adListener) {
        this.handler = handler;
        this.listener = adListener;
        // The id is a decoded prefix followed by the current time in milliseconds, so it differs
        // between wrappers built at different times.
        byte length = encodedAdStrings[11];
        this.requestId = decodeAdString(144, length, length | 0x41) + System.currentTimeMillis();
    }

    @Override
    public final void onAdCached(final AdConfig.AdType adType) {
        try {
            Logger.logInfo(decodeAdString(encodedAdStrings[11], encodedAdStrings[28], -encodedAdStrings[52]) + String.valueOf(adType));
            // Posting instead of calling directly means the wrapped listener runs later on the
            // handler's thread, not on the caller's.
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    // The null check is made when the Runnable runs, not when it is posted.
                    if (HandlerAdListener.this.listener != null) {
                        HandlerAdListener.this.listener.onAdCached(adType);
                    }
                }
            });
        } catch (Exception e) {
            Logger.ignoreError(decodeAdString(142, encodedAdStrings[31], 67), e);
        }
    }

    @Override
    public final void onError(final ErrorType errorType, final String message) {
        try {
            // The log line joins a decoded label, the error type, a second decoded label and the
            // message; a null message is appended as the text null.
            Logger.logError(decodeAdString(encodedAdStrings[8], encodedAdStrings[28], encodedAdStrings[28] | 17) + String.valueOf(errorType) + decodeAdString(seed + 4, encodedAdStrings[28], encodedAdStrings[11]) + message);
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (HandlerAdListener.this.listener != null) {
                        HandlerAdListener.this.listener.onError(errorType, message);
                    }
                }
            });
        } catch (Exception e) {
            Logger.ignoreError(decodeAdString(encodedAdStrings[104], encodedAdStrings[4], 67), e);
        }
    }

    @Override
    public final void onAdClosed() {
        try {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (HandlerAdListener.this.listener != null) {
                        HandlerAdListener.this.listener.onAdClosed();
                    }
                }
            });
        } catch (Exception e) {
            Logger.ignoreError(decodeAdString(-encodedAdStrings[149], encodedAdStrings[31], 67), e);
        }
    }

    @Override
    public final void onAdLoading() {
        try {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (HandlerAdListener.this.listener != null) {
                        HandlerAdListener.this.listener.onAdLoading();
                    }
                }
            });
        } catch (Exception e) {
            Logger.ignoreError(decodeAdString(88, -encodedAdStrings[65], 67), e);
        }
    }

    @Override
    public final void onAdLoaded() {
        try {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (HandlerAdListener.this.listener != null) {
                        HandlerAdListener.this.listener.onAdLoaded();
                    }
                }
            });
        } catch (Exception e) {
            Logger.ignoreError(decodeAdString(-encodedAdStrings[43], 15, 67), e);
        }
    }

    @Override
    public final void onAdExpanded() {
        try {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (HandlerAdListener.this.listener != null) {
                        HandlerAdListener.this.listener.onAdExpanded();
                    }
                }
            });
        } catch (Exception e) {
            Logger.ignoreError(decodeAdString(133, encodedAdStrings[48], 67), e);
        }
    }

    @Override
    public final void onAdClicked() {
        try {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (HandlerAdListener.this.listener != null) {
                        HandlerAdListener.this.listener.onAdClicked();
                    }
                }
            });
        } catch (Exception e) {
            Logger.ignoreError(decodeAdString(51, -encodedAdStrings[65], 67), e);
        }
    }

    // Maps a numeric error code to an error type and reports it.
    protected final void dispatchError(int code, String message) {
        // A null or empty message reports nothing at all, whatever the code.
        if (message != null) {
            try {
                if (!message.equals("")) {
                    // Codes 100, 120 and 130 map to INTEGRATION; 140, 150 and 204 map to NO_FILL;
                    // any other code, such as 404, maps to INTERNAL.
                    switch (code) {
                        case 100:
                        case 120:
                        case 130:
                            onError(ErrorType.INTEGRATION, message);
                            break;
                        case 140:
                        case 150:
                            onError(ErrorType.NO_FILL, message);
                            break;
                        case 204:
                            onError(ErrorType.NO_FILL, message);
                            break;
                        default:
                            onError(ErrorType.INTERNAL, message);
                            break;
                    }
                }
            } catch (Exception e) {
                // If onError threw inside the switch, the error is reported again as INTERNAL with
                // the same message, and the exception is then logged.
                onError(ErrorType.INTERNAL, message);
                Logger.ignoreError(decodeAdString(seed << 1, seed & 94, (seed & 94) + 1), e);
            }
        }
    }

    // Decodes a string from the encoded table.
    private static String decodeAdString(int offset, int length, int start) {
        // Builds length + 3 bytes. The first is start + 44, and each later byte is the previous
        // one plus the next table entry plus 2, reading from index 148 - offset onward. For
        // example, length 0 gives three bytes built from entries 148 - offset and 149 - offset.
        int value = start + 44;
        int index = 147 - offset;
        int size = length + 3;
        byte[] data = encodedAdStrings;
        byte[] out = new byte[size];
        int pos;
        if (data == null) {
            value = size + index + 2;
            pos = 0;
        } else {
            pos = 0;
        }
        while (true) {
            int next = pos + 1;
            // The cast keeps only the low 8 bits, so sums outside the byte range wrap around.
            out[pos] = (byte) value;
            if (next == size) {
                // Each byte becomes one char with a zero high byte; intern returns the pooled
                // instance of that text.
                return new String(out, 0).intern();
            }
            index++;
            value = value + data[index] + 2;
            pos = next;
        }
    }

    static {
    encodedAdStrings = new byte[]{85,-83,-76,121,4,-14,-3,-47,33,-35,28,0,3,-5,-3,-3,-47,33,-33,49,-10,-17,11,-12,-1,-3,-26,27,8,-1,-17,7,-11,11,43,-2,-5,1,-84,71,3,-80,84,-23,9,-5,-7,-5,17,-17,-20,31,-21,17,-1,-4,-50,42,-13,-1,-3,-47,33,-26,33,-16,1,3,3,-9,-29,27,8,-1,-17,7,-11,11,-3,-47,33,-35,39,1,2,-16,-3,-14,43,22,12,-2,-20,4,-4,-45,-28,-3,-47,33,-35,39,-5,-8,6,-8,-3,-26,27,8,-1,-17,7,-11,11,43,-2,-5,1,-32,35,-11,-13,-45,-28,-3,-47,33,-26,33,-16,1,-1,-3,-26,27,8,-1,-17,7,-11,11,-3,-43,43,-2,-5,1,33,-70,33,28,0,3,-5,-3,-44,-28};
    seed = 57;
    }
}
