/*
 * Reads a JSON event description, builds an Android calendar Intent and starts it through the
 * given activity for a result. Title, organizer, place, description, owner and uid go in as
 * strings, while begin and end go in as epoch milliseconds from parseDateToMillis. An optional
 * nested recurrence object is parsed by Recurrence, and getRrule turns it into one rule string.
 * Every JSON key, date pattern, time zone and Intent name is rebuilt at run time by one of two
 * decodeString helpers, and each helper reads its own byte table.
 */
package com.velnovex.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static members and the nested Recurrence are used, so no instance of this abstract class is
 * ever created here.
 */
abstract class CalendarEvent {

    /**
     * The constructor parses the recurrence JSON into fields once, and getRrule later reads only
     * those fields.
     */
    public static class Recurrence {

        /**
         * Recurrence.decodeString reads this table at computed positions, so inserting or removing
         * any entry changes every string decoded after that point.
         */
        private static final byte[] encodedStrings = {5, 48, -102, 104, -11, 8, -10, -16, -18, 32, -47, 23, -44, -9, -16, 2, -15, -16, 5, -23, -14, 11, -21, 5, -33, 2, -12, -9, -16, 2, -6, -7, -34, 18, -22, 3, -22, -14, 6, -19, 1, -32, -33, 2, -12, -9, -16, 2, 1, -26, 48, 16, -42, -13, -1, -3, 33, 16, -12, -33, -8, 8, -10, -16, -13, -11, 8, -7, -34, -4, 32, -47, 13, -24, -10, -16, -15, -16, 5, -23, -14, 11, -21, -29, 11, -12, -21, -14, 1, -16, -9, 32, -39, -29, 5, -24, -33, 11, -7, -34, 18, -10, -10, -10, 34, -10, -33, -10, 51, -55, 35, -43, -10,
        -47, -10, -16, -10, 66, -61, 41, -3, -16, 1, -13, 5, -29, -2, -3, -19, 3, -24, -22, 3, -22, 10, -33, -10, 10, -6, -27, 4, -7, -34, 18, -22, 8, 8, -12, -9, -16, 2, -21, 32, -47, 11, -22, -6, -27, -12, -7, -34, -4, 32, -47, 23, -44, -9, -16, 2, 2, -10, -10, -10, 66, -42, -10, 22, -65, -10, -7, -34, -4, 32, -47, 11, -22, -6, -27
        };
        /**
         * Used only as an arithmetic input to decode calls, so changing it changes the keys that
         * are decoded.
         */
        private static int seedOffset = 71;
        /**
         * Filled with seven names in the constructor and indexed by the byDayIndices values in
         * getDate(short[]), so an index outside 0..6 throws, and getRrule catches that.
         */
        String[] dayNames;
        String freq;
        /**
         * A value of 0 means the key was absent or null, and getRrule then leaves out the interval
         * segment.
         */
        short interval;
        String until;
        String dates[];
        /**
         * Each by-* array stays null when its key is missing or JSON null, which tells getRrule to
         * skip that segment.
         */
        short byDayIndices[];
        short byMonthIndices[];
        short byMonthDayIndices[];
        short byYearDayIndices[];
        short bySetPosIndices[];
        /**
         * These hold the same strings the constructor recomputes inline for its JSON lookups.
         */
        final String freqKey;
        final String intervalKey;
        final String untilKey;
        final String datesKey;
        final String byDayKey;
        final String byMonthKey;
        final String byMonthDayKey;
        final String byYearDayKey;
        final String bySetPosKey;
        final JSONObject json;

        /**
         * Throws JSONException when data is not an object or a present value has the wrong type,
         * and NumberFormatException when interval is not a short integer.
         */
        public Recurrence(String data) throws NullPointerException, JSONException {
            JSONArray datesArray;
            dayNames = new String[7];
            dayNames[0] = decodeString(-encodedStrings[92], -encodedStrings[22], encodedStrings[33]);
            dayNames[1] = decodeString(encodedStrings[56], encodedStrings[56] | 0x58, encodedStrings[33]);
            dayNames[2] = decodeString(encodedStrings[119] - 1, encodedStrings[119] - 1 | 0x87, encodedStrings[33]);
            dayNames[3] = decodeString(-encodedStrings[111], encodedStrings[104], encodedStrings[33]);
            dayNames[4] = decodeString(encodedStrings[119] - 1, encodedStrings[134], encodedStrings[33]);
            dayNames[5] = decodeString(-encodedStrings[49], encodedStrings[110], encodedStrings[33]);
            dayNames[6] = decodeString(-encodedStrings[92], encodedStrings[56], encodedStrings[33]);
            freqKey = decodeString(58, 145, encodedStrings[21]);
            intervalKey = decodeString(-encodedStrings[118], seedOffset | 0x20, -encodedStrings[26]);
            untilKey = decodeString(57, 54, encodedStrings[72]);
            datesKey = decodeString(57, 96, encodedStrings[38]);
            byDayKey = decodeString(56, 112, encodedStrings[134]);
            byMonthKey = decodeString(56, 20, -encodedStrings[13]);
            byMonthDayKey = decodeString(56, encodedStrings[40] - 1, encodedStrings[134]);
            byYearDayKey = decodeString(seedOffset + 4, 174, encodedStrings[5]);
            bySetPosKey = decodeString(-encodedStrings[177], encodedStrings[9], encodedStrings[5]);
            // Must be assigned before the parseShortArray calls below, because those read this
            // field.
            json = new JSONObject(data);
            // isNull is true both for a missing key and for JSON null, so either case gives ""
            // rather than throwing.
            freq = json.isNull(decodeString(58, 145, encodedStrings[21])) ? "" : json.getString(decodeString(58, 145, encodedStrings[21]));
            // The interval is read as text and then parsed, so "2" becomes 2, and "40000" throws
            // because it is beyond Short.MAX_VALUE.
            interval = json.isNull(decodeString(-encodedStrings[118], seedOffset | 0x20, -encodedStrings[26])) ? 0 : Short.parseShort(json.getString(decodeString(-encodedStrings[118], seedOffset | 0x20, -encodedStrings[26])));
            until = json.isNull(decodeString(57, 54, encodedStrings[72])) ? "" : json.getString(decodeString(57, 54, encodedStrings[72]));
            // dates stays null when the key is absent, and startCalendarInsert checks for that
            // null before formatting.
            datesArray = json.isNull(decodeString(57, 96, encodedStrings[38])) ? null : json.getJSONArray(decodeString(57, 96, encodedStrings[38]));
            if (datesArray != null) {
                dates = new String[datesArray.length()];
                for (int k = 0; k < dates.length; k++) {
                    dates[k] = datesArray.getString(k);
                }
            }
            byDayIndices = parseShortArray(decodeString(56, 112, encodedStrings[134]));
            byMonthIndices = parseShortArray(decodeString(56, 20, -encodedStrings[13]));
            byMonthDayIndices = parseShortArray(decodeString(56, encodedStrings[40] - 1, encodedStrings[134]));
            byYearDayIndices = parseShortArray(decodeString(seedOffset + 4, 174, encodedStrings[5]));
            bySetPosIndices = parseShortArray(decodeString(-encodedStrings[177], encodedStrings[9], encodedStrings[5]));
        }

        /**
         * Returns null for a missing or null key. Each element is narrowed to short, so 70000
         * becomes 70000 - 65536 = 4464, and a non-numeric element throws JSONException.
         */
        private short[] parseShortArray(String key) throws NullPointerException, JSONException {
            JSONArray array = json.isNull(key) ? null : json.getJSONArray(key);
            if (array != null) {
                short ret[] = new short[array.length()];
                for (int k = 0; k < ret.length; k++) {
                    ret[k] = (short) array.getInt(k);
                }

                return ret;
            }
            return null;
        }

        /**
         * Maps each index to a day name and puts the decoded separator between names, so {1,3}
         * gives dayNames[1] + sep + dayNames[3] and an empty array gives "".
         */
        public String getDate(short mArray[]) {
            String result = "";
            for (int k = 0; k < mArray.length; k++) {
                if (k == 0) {
                    result = result + dayNames[mArray[k]];
                } else {
                    result = result + decodeString(encodedStrings[40] - 1, encodedStrings[40] - 1 | 0x70, -encodedStrings[39]) + dayNames[mArray[k]];
                }
            }

            return result;
        }

        /** Joins the numbers with the separator getDate(short[]) uses, e.g. {1,6} gives 1 + sep + 6. */
        private String getIndices(short mArray[]) {
            String result = "";
            for (int k = 0; k < mArray.length; k++) {
                result = result + (k == 0 ? "" : decodeString(encodedStrings[40] - 1, encodedStrings[40] - 1 | 0x70, -encodedStrings[39])) + mArray[k];
            }
            return result;
        }

        /**
         * Parses each string with the read pattern, prints the Date to standard output and formats
         * it with the second pattern, joining the results with the same separator. A
         * ParseException on any element reaches the caller.
         */
        public String getDate(String mArray[]) throws Exception {
            String result = "";
            for (int k = 0; k < mArray.length; k++) {
                if (k == 0) {
                    // A new formatter is built for each element, and it uses the default time zone
                    // and locale.
                    Date date = new SimpleDateFormat(decodeString(77, -encodedStrings[13], encodedStrings[134])).parse(mArray[k]);
                    System.out.println(decodeString(56, 130, encodedStrings[51]) + date);
                    SimpleDateFormat weekFormat = new SimpleDateFormat(decodeString(77, 78, encodedStrings[40] - 1));
                    result = result + weekFormat.format(date);
                } else {
                    Date date = new SimpleDateFormat(decodeString(77, -encodedStrings[13], encodedStrings[134])).parse(mArray[k]);
                    System.out.println(decodeString(56, 130, encodedStrings[51]) + date);
                    SimpleDateFormat weekFormat = new SimpleDateFormat(decodeString(77, 78, encodedStrings[40] - 1));
                    result = result + decodeString(encodedStrings[40] - 1, encodedStrings[40] - 1 | 0x70, -encodedStrings[39]) + weekFormat.format(date);
                }
            }

            return result;
        }

        /**
         * getRrule uses this single-value form for until, and a ParseException from it ends rule
         * building early.
         */
        public String getDate(String mArray) throws Exception {
            Date date = new SimpleDateFormat(decodeString(77, -encodedStrings[13], encodedStrings[134])).parse(mArray);
            System.out.println(decodeString(56, 130, encodedStrings[51]) + date);
            SimpleDateFormat weekFormat = new SimpleDateFormat(decodeString(77, 78, encodedStrings[40] - 1));
            return weekFormat.format(date);
        }

        /**
         * Appends segments in a fixed order, each made of a decoded prefix, the value and a shared
         * decoded suffix. An exception part way through is caught and the partial text is
         * returned, so an unparsable until leaves only the freq and interval segments.
         */
        public String getRrule() {
            StringBuilder stringbuilder = new StringBuilder();
            try {
                // An empty freq adds no segment, the same as a null one.
                if ((freq != null) && (!freq.equals(""))) {
                    stringbuilder.append(decodeString(-encodedStrings[49], encodedStrings[1], -encodedStrings[16]) + freq + decodeString(-encodedStrings[16], 83, -encodedStrings[39]));
                }
                if (interval != 0) {
                    stringbuilder.append(decodeString(-encodedStrings[83], 163, encodedStrings[21]) + interval + decodeString(-encodedStrings[16], 83, -encodedStrings[39]));
                }
                if ((until != null) && (!until.equals(""))) {
                    stringbuilder.append(decodeString(encodedStrings[119], encodedStrings[119] | 0x12, -encodedStrings[20]) + getDate(until) + decodeString(-encodedStrings[16], 83, -encodedStrings[39]));
                }
                // The day list uses names through getDate(short[]), and the remaining lists use
                // plain numbers through getIndices.
                if (byDayIndices != null) {
                    stringbuilder.append(decodeString(encodedStrings[176], 83, -encodedStrings[20]) + getDate(byDayIndices) + decodeString(-encodedStrings[16], 83, -encodedStrings[39]));
                }
                if (byMonthIndices != null) {
                    stringbuilder.append(decodeString(encodedStrings[176], 155, -encodedStrings[13]) + getIndices(byMonthIndices) + decodeString(-encodedStrings[16], 83, -encodedStrings[39]));
                }
                if (byMonthDayIndices != null) {
                    stringbuilder.append(decodeString(encodedStrings[176], -encodedStrings[12], encodedStrings[134]) + getIndices(byMonthDayIndices) + decodeString(-encodedStrings[16], 83, -encodedStrings[39]));
                }
                if (byYearDayIndices != null) {
                    stringbuilder.append(decodeString(encodedStrings[176], 120, encodedStrings[21]) + getIndices(byYearDayIndices) + decodeString(-encodedStrings[16], 83, -encodedStrings[39]));
                }
                if (bySetPosIndices != null) {
                    stringbuilder.append(decodeString(encodedStrings[176], 137, -encodedStrings[26]) + getIndices(bySetPosIndices) + decodeString(-encodedStrings[16], 83, -encodedStrings[39]));
                }
                new StringBuilder().append(decodeString(38, 127, encodedStrings[72])).append(stringbuilder.toString());
                Logger.noOp();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return stringbuilder.toString();
        }

        // Rebuilds an obfuscated string from the running differences stored in the table
        private static String decodeString(int start, int offset, int lengthBase) {
            byte ps[] = Recurrence.encodedStrings;
            int length = 20 - lengthBase;
            int index = 179 - offset;
            int first = start + 44;
            byte abyte0[] = new byte[length];
            decode:
            {
                int value = length;
                int delta;
                int pos;
                if (ps == null) {
                    delta = index;
                    pos = 0;
                } else {
                    value = first;
                    abyte0[0] = (byte) value;
                    pos = 1;
                    // A length of 1 returns only the first byte. A length of 0 fails on the first
                    // store, and a negative length fails when the array is created.
                    if (pos == length) {
                        break decode;
                    }
                    delta = ps[index];
                }
                while (true) {
                    index++;
                    value = value + -delta - 10;
                    abyte0[pos] = (byte) value;
                    pos++;
                    if (pos == length) {
                        break;
                    }
                    delta = ps[index];
                }
            }
            // The hibyte form of the String constructor makes each char (0 << 8) | (b & 0xff), so
            // negative bytes become chars 128..255, and intern returns the shared instance.
            return (new String(abyte0, 0)).intern();
        }

    }

    /**
     * Parses the text in a fixed decoded zone, then prints and formats it with the locale's
     * default SimpleDateFormat pattern in that zone. That text is parsed again with
     * DateFormat.getInstance in the device's default zone, so the result is that wall-clock time
     * read in the default zone, kept only to the precision the short pattern holds. An empty
     * string throws ParseException.
     */
    private static long parseDateToMillis(String date) throws Exception {
        SimpleDateFormat readFormat = new SimpleDateFormat(decodeString(encodedStrings[233], 108, encodedStrings[34]));
        readFormat.setTimeZone(TimeZone.getTimeZone(decodeString(encodedStrings[43], encodedStrings[43] | 0xdc, 36)));
        Date d = readFormat.parse(date);
        System.out.println(d);

        SimpleDateFormat format = new SimpleDateFormat();
        format.setTimeZone(TimeZone.getTimeZone(decodeString(encodedStrings[43], encodedStrings[43] | 0xdc, 36)));
        String parseableString = format.format(d);

        return DateFormat.getInstance().parse(parseableString).getTime();
    }

    /**
     * The outer decodeString reads this table by position, so its length and order must stay as
     * they are.
     */
    private static final byte[] encodedStrings = {95, 20, -123, -80, -13, 10, -14, 3, 6, 5, 54, -59, -5, -6, 15, -9, -6, 70, -51, -2, -17, 11, -6, 1, 64, -27, -5, -5, 14, -13, -2, 1, 17, -45, 0, 3, -3, 82, -73, -5, 78, -82, 13, 2, -18, 3, 0, 13, -9, 11, -2, 0, -3, 9, 7, 5, -3, -2, -2, -5, 26, -21, -4, 8, 2, -11, 7, -9, 10, 3, -17, 19, -10, 5, 4, -5, -7, 1, 15, -14, 13, 2, -18, 3, 0, 13, -9, 11, -2, 2, 17, -13, -5, 3, 15, -17, 13, -9, 11, -22, -1, 19, -19, -1, 2, -19, 20, 3, -19, 15, -13, 10, -14, 3, 6, 5, 54, -59, -5, -6, 15, -9, -6, 70, -51, -2, -17, 11, -6, 1, 64, -23, 1, -5, -11, -1, -14, 16, -15, 9, -7, -4, 11, -6, 1, 0, 0, 0, 76, -32, 0, 32, -55, 0, 61, -45, 45, -33, 0, 14, -51, 0, 51, -57, 0, 25, 11, -11, 8, 7, -9, 10, 8, 10, 54, -51,
        -13, 10, -14, 3, 6, 5, 54, -53, -18, 3, -1, 4, -3, 68, -59, -11, 15, -8, 62, -54, -17, 17, -9, -6, -2, 8, 0, 12, -17, -7, 13, -8, 4, -5, 10, -1, -13, -17, 17, -9, -6, 40, -35, 12, 2, -19, 11, -6, 1, -1, 19, -17, -2, -17, 17, -9, -6, 21, -10, 5, -17, 17, -9, -6, 33, -33, 19, -19, -1, 2, -3, 12, 2, -19, 11, -6, 1, -9, 10, 16, -21, -4, 8
    };
    /**
     * Combined with bit operations to form decode arguments in startCalendarInsert.
     */
    private static int seed = 49;

    // Rebuilds an obfuscated string from the running differences stored in the table
    private static String decodeString(int lastIndex, int offset, int base) {
        byte[] encodedArray = encodedStrings;
        int count = lastIndex + 1;
        int value = 121 - base;
        int index = 253 - offset;
        byte[] decodedArray = new byte[count];
        int end = count - 1;
        int arrayCount;
        if (encodedArray == null) {
            value += -index;
            index++;
            arrayCount = 0;
        } else {
            arrayCount = 0;
        }

        while (true) {
            decodedArray[arrayCount] = (byte) value;
            if (arrayCount == end) {
                return (new String(decodedArray, 0)).intern();
            }
            arrayCount++;
            value += -encodedArray[index];
            index++;
        }
    }

    /**
     * Any missing field becomes "". A ParseException from the begin or end date leaves the method
     * before launch. Recurrence failures are logged and reminder failures are printed, and the
     * intent is still started in both cases. ActivityNotFoundException is thrown when no activity
     * handles the intent.
     */
    public static void startCalendarInsert(BrowserActivity activity, String string) throws android.content.ActivityNotFoundException, Exception {

        JSONObject json = new JSONObject(string);
        String uid = json.isNull(decodeString(encodedStrings[5], 118, encodedStrings[233])) ? "" : json.getString(decodeString(encodedStrings[5], 118, encodedStrings[233]));
        String title = json.isNull(decodeString(encodedStrings[23], 198, encodedStrings[137])) ? "" : json.getString(decodeString(encodedStrings[23], 198, encodedStrings[137]));
        String owner = json.isNull(decodeString(encodedStrings[8], -encodedStrings[183], encodedStrings[8])) ? "" : json.getString(decodeString(encodedStrings[8], -encodedStrings[183], encodedStrings[8]));
        String organizer = json.isNull(decodeString(encodedStrings[54], encodedStrings[54], encodedStrings[42])) ? "" : json.getString(decodeString(encodedStrings[54], encodedStrings[54], encodedStrings[42]));
        String beginDate = json.isNull(decodeString(encodedStrings[74], encodedStrings[74] | 0x18, encodedStrings[8])) ? "" : json.getString(decodeString(encodedStrings[74], encodedStrings[74] | 0x18, encodedStrings[8]));
        String endDate = json.isNull(decodeString(encodedStrings[43], encodedStrings[43] | 0x51, encodedStrings[1])) ? "" : json.getString(decodeString(encodedStrings[43], encodedStrings[43] | 0x51, encodedStrings[1]));
        String place = json.isNull(decodeString(encodedStrings[9], 153, encodedStrings[8])) ? "" : json.getString(decodeString(encodedStrings[9], 153, encodedStrings[8]));
        String description = json.isNull(decodeString(encodedStrings[21], 164, encodedStrings[9])) ? "" : json.getString(decodeString(encodedStrings[21], 164, encodedStrings[9]));
        String mDate = json.isNull(decodeString(encodedStrings[54], encodedStrings[54] | 0x28, encodedStrings[54])) ? "" : json.getString(decodeString(encodedStrings[54], encodedStrings[54] | 0x28, encodedStrings[54]));
        String rrule = json.isNull(decodeString(encodedStrings[53], encodedStrings[53] | 0xa4, encodedStrings[54])) ? "" : json.getString(decodeString(encodedStrings[53], encodedStrings[53] | 0xa4, encodedStrings[54]));

        int flags;
        // flags is assigned inline: 49 | 0xc8 = 249, and 249 & 0x1e = 24.
        Intent intent = new Intent(decodeString(-encodedStrings[25], flags = seed | 0xc8, flags & 0x1e));
        // This replaces the action that the constructor set.
        intent.setAction(decodeString(encodedStrings[165], 143, seed >>> 1));
        intent.putExtra(decodeString(encodedStrings[5], 140 | seed, -encodedStrings[99]), title);
        intent.putExtra(decodeString(encodedStrings[203], encodedStrings[217], encodedStrings[1]), organizer);
        // Because beginDate defaults to "", a missing begin date makes parseDateToMillis throw
        // here and nothing is launched.
        intent.putExtra(decodeString(encodedStrings[63], 197, -encodedStrings[131]), parseDateToMillis(beginDate));
        intent.putExtra(decodeString(encodedStrings[8], encodedStrings[34], encodedStrings[1]), parseDateToMillis(endDate));
        intent.putExtra(decodeString(encodedStrings[5], encodedStrings[32], encodedStrings[1]), place);
        intent.putExtra(decodeString(encodedStrings[21], 164, encodedStrings[9]), description);

        // The rrule field is itself JSON text, and Recurrence parses it as an object.
        if ((rrule != null) && (!rrule.equals(""))) {
            try {
                Recurrence recurrence = new Recurrence(rrule);
                intent.putExtra(decodeString(encodedStrings[74], 202, encodedStrings[54]), recurrence.getRrule());
                intent.putExtra(decodeString(encodedStrings[9], 148, encodedStrings[1]), recurrence.dates != null ? recurrence.getDate(recurrence.dates) : "");
            } catch (Exception exc) {
                // If getRrule succeeded but getDate(dates) then threw, the rule extra stays on the
                // intent and only the dates extra is missing.
                Logger.logError(decodeString(-encodedStrings[44], 220, seed + 3), exc);
            }
        }

        try {
            // The title is added again under another key. When mDate starts with the decoded
            // prefix it is passed as raw text, otherwise as milliseconds, so that key can hold
            // either a String or a long.
            if ((mDate != null) && (!mDate.equals(""))) {
                intent.putExtra(decodeString(encodedStrings[54], seed >>> 1, encodedStrings[1]), title);
                if (mDate.startsWith(decodeString(encodedStrings[34], encodedStrings[34] | 0xad, encodedStrings[148]))) {
                    intent.putExtra(decodeString(encodedStrings[8], 130 | seed, encodedStrings[203]), mDate);
                } else {
                    intent.putExtra(decodeString(encodedStrings[8], 130 | seed, encodedStrings[203]), parseDateToMillis(mDate));
                }
            }
        } catch (Exception exc1) {
            // A reminder failure is only printed, and the intent still goes out without that
            // extra.
            exc1.printStackTrace();
        }
        intent.setType(decodeString(28, encodedStrings[37] - 1, encodedStrings[7]));
        intent.putExtra(decodeString(encodedStrings[74], encodedStrings[74] | 0x53, encodedStrings[9]), owner);
        intent.putExtra(decodeString(encodedStrings[5], 118, encodedStrings[233]), uid);
        // The request code tags the result that comes back to the activity.
        activity.startActivityForResult(intent, BrowserActivity.CALENDAR_REQUEST);

    }
}
