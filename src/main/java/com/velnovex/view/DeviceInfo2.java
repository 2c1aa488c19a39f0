/*
 * Gathers device, screen, network, locale and app facts for the rest of the package and keeps
 * SDK-wide state in static fields: token, device id, session key, coordinates, scale, a listener
 * cache and a stored flag. Every literal the class needs is rebuilt at run time by decodeString
 * from the byte table, so each call site passes three numbers instead of a string. getSavedFlag
 * only reports true when the token given to setToken matches the one saveFlag stored, so the token
 * must be set first. getCountryName reads the coordinates from setLatitude and setLongitude, and
 * updateTimeHash reads the count from setRetryCount.
 */
package com.velnovex.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class DeviceInfo2 {

    /**
     * Base added to or OR-ed into some decodeString start arguments: 193 | 0x16 is 215, 193 | 0x3c
     * is 253, 193 | 0x38 is 249, and 193 - 3 is 190.
     */
    private static int baseOffset = 193;
    /**
     * Each byte is a step, not a character: decodeString keeps a running value and moves it by
     * each entry, so one string's text depends on every entry from its start index through its
     * length.
     */
    private final static byte[] stringTable = { // 字符串抽取表
        40,
        -46,
        70,
        -72,
        1,
        -43,
        -5,
        8,
        -5,
        3,
        -6,
        64,
        27,
        -11,
        2,
        1,
        10,
        3,
        -16,
        12,
        -12,
        14,
        -10,
        -4,
        -44,
        1,
        4,
        -2,
        83,
        -86,
        16,
        0,
        -2,
        8,
        70,
        -70,
        3,
        -14,
        1,
        12,
        -4,
        8,
        72,
        -67,
        4,
        1,
        66,
        -78,
        0,
        -3,
        6,
        -5,
        2,
        -4,
        -4,
        0,
        20,
        -10,
        1,
        14,
        -14,
        0,
        2,
        16,
        -13,
        13,
        -16,
        8,
        7,
        -14,
        22,
        -1,
        -14,
        1,
        -2,
        16,
        -6,
        -76,
        8,
        4,
        -2,
        0,
        -7,
        10,
        70,
        -34,
        -17,
        18,
        -12,
        -1,
        12,
        -9,
        15,
        -12,
        83,
        -72,
        6,
        69,
        -66,
        -4,
        8,
        -12,
        8,
        3,
        2,
        69,
        -69,
        -8,
        -2,
        83,
        -67,
        4,
        1,
        -33,
        -34,
        5,
        -1,
        -11,
        2,
        53,
        27,
        9,
        -6,
        2,
        10,
        -2,
        -10,
        0,
        -3,
        -44,
        1,
        4,
        -2,
        83,
        -86,
        16,
        0,
        -2,
        8,
        70,
        -82,
        19,
        -20,
        14,
        -4,
        8,
        72,
        -67,
        4,
        1,
        66,
        -78,
        0,
        -3,
        85,
        -78,
        -5,
        2,
        73,
        13,
        15,
        4,
        -2,
        -12,
        11,
        -13,
        4,
        7,
        6,
        55,
        -58,
        -4,
        -5,
        16,
        -8,
        -5,
        71,
        -50,
        -1,
        -16,
        12,
        -5,
        2,
        65,
        -22,
        2,
        -4,
        -10,
        -11,
        2,
        1,
        10,
        3,
        -16,
        16,
        2,
        37,
        -53,
        14,
        9,
        34,
        -54,
        15,
        4,
        -2,
        7,
        -5,
        -12,
        1,
        4,
        -2,
        83,
        -72,
        -4,
        79,
        -82,
        4,
        81,
        -73,
        -8,
        5,
        2,
        3,
        -10,
        8,
        -8,
        11,
        4,
        -16,
        -10,
        -2,
        2,
        -69,
        10,
        16,
        12,
        8,
        21,
        -3,
        4,
        -13,
        0,
        -3,
        6,
        -5,
        2,
        -34,
        5,
        -1,
        -11,
        2,
        79,
        -79,
        16,
        -16,
        0,
        15,
        44,
        27,
        2,
        15,
        26,
        -10,
        -4,
        3,
        4,
        -4,
        10,
        16,
        -18,
        6,
        0,
        -9,
        -2,
        -17,
        0,
        6,
        -2,
        14,
        22,
        -24,
        7,
        -16,
        0,
        4,
        14,
        -13,
        -44,
        1,
        4,
        -2,
        83,
        -78,
        13,
        1,
        -17,
        4,
        14,
        2,
        69,
        -86,
        16,
        0,
        -2,
        8,
        70,
        -70,
        3,
        -8,
        10,
        -12,
        18,
        -18,
        12,
        -4,
        8,
        72,
        -82,
        15,
        -13,
        1,
        11,
        -5,
        2,
        79,
        -72,
        6,
        55,
        -34,
        1,
        1,
        1,
        1,
        1,
        12,
        -1,
        0,
        1,
        1,
        1,
        77,
        -31,
        1,
        33,
        -54,
        1,
        69,
        -39,
        1,
        15,
        -50,
        1,
        52,
        -56,
        1,
        -13,
        -20,
        14,
        -4,
        8,
        72,
        -67,
        4,
        66,
        -78,
        0,
        -3,
        72,
        -65,
        -5,
        2,
        59,
        27,
        15,
        -4,
        11,
        -10,
        -7,
        -12,
        1,
        1,
        1,
        1,
        1
    };

    /**
     * Shared blank result for the lookups below, returned when the context is null or a query
     * fails.
     */
    private static final String emptyText = "";

    /**
     * Latitude and longitude start at the same decoded default. getCountryName treats that
     * default as "no location set", so a setter that stores it again turns the geocoder lookup
     * off.
     */
    private static String latitude = decodeString(265, 0, 16);
    /**
     * Null until the first successful geocoder lookup. After that getCountryName returns it
     * without asking the geocoder again.
     */
    private static String countryName;
    /**
     * Starts at the same decoded default as latitude; getCountryName only queries the geocoder
     * when neither coordinate still equals that default.
     */
    private static String longitude = decodeString(265, 0, 16);
    /**
     * Reported by isEnabled; stays false until setEnabled(true) is called.
     */
    private static boolean enabled=false;
    /**
     * Stored and returned as given; nothing in this class reads it for its own conversions, since
     * dpToPx and pxToDp take density from the display metrics.
     */
    private static float scale;
    private static float offsetX;
    private static float offsetY;
    private static Context appContext;
    private static long lastTime=0;

    private static String mraidJs;
    private static String deviceId;
    private static String token;
    /**
     * Mixed into the input of updateTimeHash, so changing it through setRetryCount changes the
     * next hash.
     */
    private static int retryCount;
    private static String sessionKey;
    private static String networkName;
    private static String sdkKey;
    private static boolean debug;
    /**
     * Is sdk enabled or not.
     *
     * @return true if enabled
     */
    static boolean isEnabled () {
        return enabled;
    }

    static String getToken() {
        return token;
    }

    static void setToken(String token) {
        DeviceInfo2.token = token;
    }

    static void setEnabled (boolean val) {
        enabled = val;
    }

    /**
     * Returns a decoded constant rather than anything read from the device.
     */
    static String getPlatform () {
        return decodeString(44, 3, 25);
    }
    /**
     * Holds the same decoded default as the coordinates until updateTimeHash succeeds once; a
     * failed update keeps the previous value.
     */
    private static String timeHash=decodeString(265, 0, 16);
    /**
     * Hashes the retry count joined with getTimeZoneInfo, which contains the formatted current
     * date, so calls at different times or with different counts store different hashes.
     */
    static void updateTimeHash() {
        try {
            String rnd = "" + retryCount;
            timeHash = digestToHexFormatted(rnd + getTimeZoneInfo());
        } catch (Exception e) {
            Logger.logError(decodeString(91, 41, 37));
        }
    }

    static String getTimeHash() {
        return timeHash;
    }

    public static void setDebug(boolean debug) {
        DeviceInfo2.debug = debug;
    }

    /**
     判断设备是否平板电脑
     @param context
     @return boolean
     */
    static boolean isTablet(Context context) {
        // Converts both screen sides from pixels to dp, e.g. 1200 x 1920 px at density 2.0 gives
        // 600 x 960 dp; both sides must reach 600, so the answer is the same in either
        // orientation.
        DisplayMetrics metrics = context.getApplicationContext().getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager)context.getSystemService(decodeString(5, 5, 87));
        Display display = wm.getDefaultDisplay();
        int widthPixels = display.getWidth();
        int heightPixels = display.getHeight();
        float widthDpi = widthPixels / metrics.density;
        float heightDpi = heightPixels / metrics.density;
        if (widthDpi >= 600 && heightDpi >= 600){
            return true;
        }
        return false;
    }

    static void setAppContext(Context context){
        appContext = context;
    }

    static String getDeviceId() {
        return deviceId;
    }

    static void setDeviceId(String deviceId) {
        DeviceInfo2.deviceId = deviceId;
    }

    static int getRetryCount() {
        return retryCount;
    }

    static void setRetryCount(int retryCount) {
        DeviceInfo2.retryCount = retryCount;
    }

    static void setSessionKey(String key) {
        sessionKey = key;
    }

    static String getSessionKey(){
        return sessionKey;
    }

    static String getLatitude() {
        return latitude;
    }

    static void setLatitude(String latitude) {
        DeviceInfo2.latitude = latitude;
    }

    static String getLongitude() {
        return longitude;
    }

    static void setLongitude(String longitude) {
        DeviceInfo2.longitude = longitude;
    }

    public static String getNetworkName() {
        return networkName;
    }

    public static void setNetworkName(String networkName) {
        DeviceInfo2.networkName = networkName;
    }

    public static float getScale() {
        return scale;
    }

    public static void setScale(float scale) {
        DeviceInfo2.scale = scale;
    }

    public static void setSdkKey(String key) {
        sdkKey=key;
    }

    public static String getSdkKey() {
        return sdkKey;
    }

    /**
     * 返回时区信息
     */
    static String getTimeZoneInfo(){
        try {
            // The date pattern and the separator below are decoded strings; the result is the
            // formatted current date followed by three forms of the default time zone: display
            // name, ID and short name.
            SimpleDateFormat format = new SimpleDateFormat(decodeString(41, 18, 89));
            String date = format.format(new Date());
            return date + decodeString(156, 0, 63) + format.getTimeZone().getDisplayName()
                    + decodeString(156, 0, 63) + format.getTimeZone().getID()
                    +
                    decodeString(156, 0, 63) + format.getTimeZone().getDisplayName(false, TimeZone.SHORT);
        } catch (Exception e){
            // Any exception yields a fixed decoded string instead of throwing, so callers such as
            // updateTimeHash always get text to hash.
            return decodeString(374, 1, 16);
        }
    }

    /**
     * 返回设备型号
     *
     * @return 设备型号
     */
    static String getModel () {
        return Build.MODEL;
    }

    /**
     *返回SDK版本
     */
    static String getSdkVersion(){
        return Build.VERSION.SDK_INT+"";
    }

    /**
     *返回包名
     */
    static String getPackageName(Context context){
        String packageName;
        try {
            packageName = context.getPackageName();
        }catch (Exception e) {
            // Blank on failure, so callers never receive null from this method.
            packageName = "";
        }
        return packageName;
    }

    /**
     *返回SIM卡运营商名称
     */
    static String getSimOperatorName(Context context){
        String carrierName = emptyText;
        // A null context returns blank before any system service is touched.
        if(context == null) return emptyText;

        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(decodeString(257, 4, 80));
        // The operator name is read only when the SIM reports SIM_STATE_READY; an absent, locked
        // or not-yet-loaded SIM leaves the result blank.
        if (telephonyManager != null &&
                telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY)
            carrierName = telephonyManager.getSimOperatorName();

        return carrierName;
    }

    /**
     *返回网络运营商名称
     */
    static String getNetworkOperatorName(Context context){
        String carrierName = emptyText;

        if(context == null) return emptyText;

        TelephonyManager telephonyManager = (TelephonyManager)context
                .getSystemService(decodeString(257, 4, 80));
        // Only GSM phones are asked for the network operator name; CDMA, SIP or no-phone devices
        // return blank.
        if (telephonyManager != null
                && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM)
            carrierName = telephonyManager.getNetworkOperatorName();

        return carrierName;
    }

    /**
     *返回硬件制造商
     */
    static String getManufacturer(){
        return Build.MANUFACTURER;
    }

    /**
     *判断当前已连接网络的类型名称是否匹配，匹配返回1，否则返回0
     */
    static int matchActiveNetworkType(Context context){
        if(context == null) return 0;
        ConnectivityManager conManager = (ConnectivityManager) context
                .getSystemService(decodeString(365, 11, 67));
        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        // Returns 1 only when an active network exists, is connected and its type name equals the
        // decoded name; disconnected or absent networks give 0.
        return !(networkInfo == null || !networkInfo.isConnected())
                && networkInfo.getTypeName().equals(decodeString(218, 3, 55)) ? 1 : 0;
    }

    /**
     *返回当前移动网络运营商的网络状态
     */
    static String getNetworkSubtype(Context context){
        if (context != null) {
            ConnectivityManager conManager = (ConnectivityManager) context
                    .getSystemService(decodeString(365, 11, 67));
            NetworkInfo networkInfo = conManager.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isConnected()) {
                // Uses the same decoded type name as matchActiveNetworkType but inverted: the
                // subtype name is returned only for connected networks whose type name differs
                // from it.
                if (!networkInfo.getTypeName().equals(decodeString(218, 3, 55)))
                    return networkInfo.getSubtypeName();
            }
        }
        return emptyText;
    }

    /**
     * 是否是高速网络
     *
     * @param context context
     * @return true if connection is high speed
     */
    static boolean isHighSpeedNetwork(Context context) {

        if(context == null) return false;
        try {
            ConnectivityManager conManager = (ConnectivityManager) context
                    .getSystemService(decodeString(365, 11, 67));
            NetworkInfo networkInfo = conManager.getActiveNetworkInfo();

            // No active or no connected network counts as slow.
            if (networkInfo != null && networkInfo.isConnected()) {
                int type = networkInfo.getType();

                // Wi-Fi is always treated as fast; any type other than Wi-Fi or mobile, such as
                // Ethernet or Bluetooth, is treated as slow.
                if(type == ConnectivityManager.TYPE_WIFI) {
                    System.out.println(decodeString(baseOffset - 3, 17, 35));
                    return true;
                }

                if(type != ConnectivityManager.TYPE_MOBILE) {
                    return false;
                }

                // For mobile data the subtype decides: GPRS, EDGE, CDMA, 1xRTT and iDEN are slow,
                // the EVDO, HSPA-family, UMTS and eHRPD types and LTE are fast, and any subtype
                // not listed falls to the default and counts as slow.
                switch (networkInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        return false;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        return false;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        return false;
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        return false;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return false;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return true;
                    default:
                        return false;
                }
            } else {
                return false;
            }
        }catch (Exception e){
            // A failure while querying the network is printed and reported as slow.
            e.printStackTrace();
        }
        return false;
    }

    /**
     *返回屏幕尺寸
     */
    static String getScreenSize(Context context){
        if(context == null) return emptyText;

        WindowManager wm = (WindowManager)context
                .getSystemService(decodeString(5, 5, 87));
        Display display = wm.getDefaultDisplay();
        String screenSize;
        // API 13 and later read the size through Display.getSize; older levels use the older width
        // and height getters. Both paths join width and height with the decoded separator that
        // getTimeZoneInfo also uses.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
            Point size = new Point();
            display.getSize(size);
            screenSize = size.x+decodeString(156, 0, 63)+size.y;
        }else{
            screenSize = display.getWidth()+decodeString(156, 0, 63)+display.getHeight();
        }
        return screenSize;
    }

    static String getCountryName(Context context){
        try {
            // Returns the cached name once a lookup has produced a non-empty one, so the geocoder
            // is asked at most until it first succeeds.
            if(countryName!=null && !countryName.isEmpty())
                return countryName;

            Geocoder gCoder = new Geocoder(context);
            // Coordinates still at the decoded default, or null, skip the lookup and the method
            // returns the current cached value, which is null before the first success.
            if(latitude!=null && !latitude.equals(decodeString(265, 0, 16)) &&
                    longitude!=null && !longitude.equals(decodeString(265, 0, 16))){
                // The coordinate strings must parse as doubles; a parse failure or geocoder I/O
                // error lands in the first catch and leaves countryName unchanged.
                List<Address> addresses = gCoder.getFromLocation(
                        Double.parseDouble(DeviceInfo2.latitude),
                        Double.parseDouble(DeviceInfo2.longitude), 1);

                // Only the first of at most one result is used; an empty list leaves the cache
                // untouched so the next call tries again.
                if(!addresses.isEmpty()){
                    countryName = addresses.get(0).getCountryName();
                    new StringBuilder().append(decodeString(373, 8, 35)).append(
                            countryName);
                    Logger.noOp();
                }
            }
        }catch (Exception e){
        }catch (Throwable ex) {
            ex.printStackTrace();
        }
        return countryName;
    }

    /**
     *返回当前首选语言
     */
    static String getLanguage(){
        Locale l = Locale.getDefault();
        return l.getDisplayLanguage();
    }

    /**
     *返回屏幕的逻辑密度
     */
    static String getDensity(Context context){
        // Returns the density factor as text, e.g. "2.0" on a 320 dpi screen.
        return context.getResources().getDisplayMetrics().density+"";
    }

    /**
     *返回屏幕上每英寸的像素数量
     */
    static String getDensityDpi(Context context){
        // Returns the raw dots-per-inch bucket as text, e.g. "320".
        return ""+context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     *返回程序名称
     */
    static String getAppName(Context context){
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo;
            try {
                applicationInfo = packageManager.getApplicationInfo(
                                context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                // A package not found falls through to the decoded fallback label instead of
                // failing.
                applicationInfo = null;
            }
            return (String) (applicationInfo != null ?
                    packageManager.getApplicationLabel(applicationInfo) : decodeString(301, 8, 8));
        }catch (Exception e){
            e.printStackTrace();
        }
        // Any other exception, including from reading the label, is printed and gives blank.
        return emptyText;
    }

    /**
     *返回系统设置中的字符串值
     */
    static String getSettingsString(Context context){
        String settingValue;
        try {
            // SDK levels 17 to 20 read the decoded key from Settings.Global, every other level
            // from Settings.Secure.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                settingValue = android.provider.Settings.Global.getString(
                        context.getContentResolver(), decodeString(325, 22, 73));
            else
                settingValue = android.provider.Settings.Secure.getString(
                        context.getContentResolver(), decodeString(325, 22, 73));
        } catch (Exception e) {
            // On failure the same decoded default used for the coordinates is returned.
            settingValue = decodeString(265, 0, 16);
        }
        return settingValue;
    }

    /**
     *返回Hash转换十六进制字符串
     */
    static final String digestToHexFormatted(String data) {
        try {
            MessageDigest messageDigest = MessageDigest
                    .getInstance(decodeString(145, 2, 45));
            // getBytes uses the platform default charset, so the hash of non-ASCII input depends
            // on that charset.
            messageDigest.update(data.getBytes());
            // The digest is read as an unsigned BigInteger and formatted with a decoded pattern,
            // unlike digestToHexString, which prints the number bare.
            return String.format(decodeString(149, 4, 5),
                    new BigInteger(1, messageDigest.digest()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Blank is returned if the algorithm is missing or hashing fails.
        return emptyText;
    }

    /**
     *返回Hash转换十六进制字符串
     */
    static final String digestToHexString(String data) {
        try {
            MessageDigest messageDigest = MessageDigest
                    .getInstance(decodeString(143, 4, 51));
            messageDigest.update(data.getBytes());
            // toString(16) drops leading zeros: a digest starting with bytes 00 0A yields text
            // starting with "a", so results can be shorter than twice the digest length.
            return new BigInteger(1, messageDigest.digest()).toString(16);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return emptyText;
    }

    /**
     * True when at least one activity matches an explicit intent for cls under MATCH_DEFAULT_ONLY;
     * exceptions go to the caller.
     */
    static boolean hasActivity(Context context, Class<?> cls)
            throws NullPointerException, Exception {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(context, cls);
        return packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    public static JSONObject buildDeviceJson(Context context){
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(decodeString(257, 4, 80));

            boolean hasSim, simState;
            // hasSim and simState are both set from the same SIM_STATE_READY check, so they always
            // carry the same value.
            if (telephonyManager != null &&
                    telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                hasSim = true;
                simState = true;
            } else {
                hasSim = false;
                simState = false;
            }

            boolean hasIntentHandler = false;
            // The intent-handler probe runs only above API 7; at or below it the flag stays false.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1){
                String action = decodeString(baseOffset | 0x16, 25, 65);
                Intent intent = new Intent(action);
                PackageManager packageManager = context.getPackageManager();
                if(packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                    hasIntentHandler = true;
                }
            }

            boolean isAboveApi10;
            // True above API 10.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
                isAboveApi10 = true;
            else
                isAboveApi10 = false;

            JSONObject jsonObject = new JSONObject();
            jsonObject.put(decodeString(173, 2, 83), simState);
            jsonObject.put(decodeString(303, 2, 84), hasSim);
            jsonObject.put(decodeString(156, 7, 67), hasIntentHandler);
            // This key is written as true on every call.
            jsonObject.put(decodeString(103, 12, 83), true);
            jsonObject.put(decodeString(115, 10, 73), isAboveApi10);

            return jsonObject;
        }catch (Exception ex){
            // Any failure, such as a null context, is passed to the logger and the method returns
            // null, so callers must check for null.
            Logger.ignoreError(decodeString(171, 15, 69), ex);
        }
        return null;
    }

    /**
     * 设定指定dp的组件在不同密度像素下的大小
     *
     * @param dp 长度
     * @param context context
     * @return pixel
     */
    public static float dpToPx(float dp, Context context) throws Exception {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 像素密度
        float density = metrics.densityDpi / 160f;
        return dp * density;
    }

    /**
     * 将像素转换成dp
     *
     * @param px 像素
     * @return dp
     */
    public static float pxToDp(float px, Context context) throws Exception {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // 像素密度
        float density = metrics.densityDpi / 160f;
        // Inverse of dpToPx with the same scale: 30 px at 480 dpi gives 10 dp.
        return px / density;
    }

    public static void setMraidJs(String js) {
        mraidJs=js;
    }

    public static String getMraidJs() {
        return mraidJs;
    }

    final static String decodeBase64(String base64) throws Exception {
        // Base64.DEFAULT decoding throws IllegalArgumentException on bad input, which reaches the
        // caller through the throws clause; the bytes are then read with a decoded charset name.
        byte[] data = Base64.decode(base64, Base64.DEFAULT);
        return new String(data, decodeString(119, 4, 53));
    }

    /*获取节点数组*/
    final static String[] getStringArray(String name, JSONObject jsonObject){
        try {
            JSONArray jsonArray = jsonObject.getJSONArray(name);
            // Each element is read with getString, so numbers or booleans in the array come back
            // as their text.
            String[] items = new String[jsonArray.length()];
            for (int i=0;i<jsonArray.length();i++) {
                items[i] = jsonArray.getString(i);
            }
            new StringBuilder().append(name).append(decodeString(265, 8, 0)).append(
                    Arrays.toString(items));
            Logger.noOp();
            return items;
        }catch (JSONException ex){
            new StringBuilder().append(decodeString(132, 13, 34)).append(ex.getMessage());
            Logger.noOp();
        }
        // Null is returned when the key is missing or not an array, so callers must handle null.
        return null;
    }
    /**
     * Deletes children before their parent so each directory is empty when its own delete runs;
     * the result only reports whether the top-level entry was deleted.
     */
    static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        return fileOrDirectory.delete();
    }

    /**
     * Maps a key to its listener; a second put with the same key replaces the earlier listener,
     * and the map is a plain HashMap with no synchronization.
     */
    private static HashMap<String, HandlerAdListener> entryCache=new HashMap<String, HandlerAdListener>();

    /**
     * Returns null for a key never stored.
     */
    static HandlerAdListener getCacheEntry(String key){
        return entryCache.get(key);
    }

    static void putCacheEntry(String key, HandlerAdListener handlerAdListener){
        entryCache.put(key, handlerAdListener);
    }

    /*获取屏幕高度*/
    public static int getScreenHeight(Context mContext)
    {
        WindowManager wm = (WindowManager) mContext
                .getSystemService(decodeString(5, 5, 87));

        // getSize gives the size available to the app, which can be smaller than the physical
        // panel.
        Display display = wm.getDefaultDisplay();
        Point p = new Point();
        display.getSize(p);
        return p.y;
    }

    public static int getScreenWidth(Context mContext)
    {
        WindowManager wm = (WindowManager) mContext
                .getSystemService(decodeString(5, 5, 87));

        Display display = wm.getDefaultDisplay();
        Point p = new Point();
        display.getSize(p);
        return p.x;
    }

    /**
     * Returns a three-state answer: null when the flag key is absent or reading fails, false when
     * the stored flag is false or the stored token is missing or differs from the current one, and
     * true only when the flag is true and both tokens are non-null and equal ignoring case.
     */
    public static Boolean getSavedFlag(Context context) {
        try {
            boolean hasFlag = false;
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    decodeString(139, 7, 68), Context.MODE_PRIVATE);
            if (sharedPreferences.contains(decodeString(baseOffset | 0x3c, 4, 65))) {
                hasFlag = sharedPreferences.getBoolean(decodeString(baseOffset | 0x3c, 4, 65), false);
                if (hasFlag) {
                    String savedToken = sharedPreferences.getString(decodeString(105, 2, 65), null);
                    // Binds the stored flag to the token from setToken: after the token changes, a
                    // previously saved true reads as false until saveFlag runs again.
                    if (savedToken!=null && token!=null && savedToken.equalsIgnoreCase(token)) {
                        decodeString(293, 28, 33);
                        Logger.noOp();
                        return true;
                    }
                }
                return false;
            }
        } catch (Exception ex){
            Logger.logError(decodeString(354, 29, 37)+ex.getMessage());
        }
        return null;
    }

    public static boolean saveFlag(Context context, boolean flag) {
        try {
            new StringBuilder().append(decodeString(23, 18, 51)).append(flag);
            Logger.noOp();
            // Stores the flag together with the current token in the same private preferences file
            // that getSavedFlag reads.
            SharedPreferences.Editor sharedPreferences = context.getSharedPreferences(
                    decodeString(139, 7, 68), Context.MODE_PRIVATE).edit();
            sharedPreferences.putBoolean(decodeString(baseOffset | 0x3c, 4, 65), flag);
            sharedPreferences.putString(decodeString(105, 2, 65), token);
            // commit writes synchronously and returns whether the write succeeded.
            return sharedPreferences.commit();
        }catch (Exception ex){
            Logger.logError(decodeString(baseOffset | 0x38, 31, 37)+ex.getMessage());
        }
        return false;
    }

    // 从抽取表中按差值逐字节还原字符串
    private static String decodeString(int flags,int len,int offset)
    {
        // The first argument counts back from 378 to the table index where the string's steps
        // start, e.g. 265 starts at index 113; the second argument is one less than the string
        // length and the third, plus 32, is the first character code.
        int index = 378 - flags;
        int length = len + 1;
        byte[] buf = stringTable;
        int value = offset + 32;
        byte[] decoded = new byte[length];
        int pos = -1;
        int last = length - 1;
        if (buf == null) {
            value = last + -index + 1;
            index++;
            pos = -1;
        }
        // Each later byte equals the previous one minus the table entry plus one, e.g. an entry of
        // 3 turns 100 into 98 and an entry of 1 repeats the byte; the loop stops after len + 1
        // bytes.
        while (true) {
            pos++;
            decoded[pos] = (byte) value;
            if (pos == last) {
                // The String(byte[], int) constructor with high byte 0 maps each byte to one char
                // as an unsigned value; intern returns one shared instance for equal results, so
                // repeated calls do not keep new copies alive.
                return new String(decoded, 0).intern();
            }
            value = value + -buf[index] + 1;
            index++;
        }
    }
}
