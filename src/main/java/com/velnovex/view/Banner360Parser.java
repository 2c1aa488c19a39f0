package com.velnovex.view;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Reads an ad from the ad server's JSON: its type and rich-media type, its markup (content) or
 * the page to show (content_url), its size in dp, where a click leads (click_url), the refresh time
 * in seconds and the full-screen flags. An ad that carries an error_code (with error_message) is
 * refused by parse() with an IOException.
 */
final class Banner360Parser {

    private final JSONObject json;
    private String adType = "";
    private String richMediaType = "";
    private String content = "";
    private String contentUrl = "";
    private String clickUrl = "";
    /**
     * Used when the JSON has no width or height.
     */
    private int widthDp = AdViewBase.BANNER_WIDTH_MOBILE;
    private int heightDp = AdViewBase.BANNER_HEIGHT_MOBILE;
    private int refreshTime;
    private int fullscreenMode;
    private boolean requiresMraid;
    private boolean requiresJs;
    private int errorCode;
    private String errorMessage = "";

    Banner360Parser(Context context, JSONObject json) {
        this.json = json;
    }

    void parse() throws IOException, JSONException {
        // optInt gives 0 for a missing error_code, and 0 means no error.
        errorCode = json.optInt("error_code");
        if (errorCode != 0) {
            errorMessage = json.optString("error_message", "Ad refused by the server");
            throw new IOException(errorMessage);
        }
        adType = json.optString("ad_type");
        richMediaType = json.optString("rich_media_type");
        content = json.optString("content");
        contentUrl = json.optString("content_url");
        clickUrl = json.optString("click_url");
        widthDp = json.optInt("width", widthDp);
        heightDp = json.optInt("height", heightDp);
        // 0 when the JSON has no refresh value.
        refreshTime = json.optInt("refresh");
        fullscreenMode = json.optInt("fullscreen_mode");
        requiresMraid = json.optBoolean("requires_mraid");
        requiresJs = json.optBoolean("requires_js");
    }

    static int getScreenWidth(Context context) {
        // Pixels to dp, truncated: 1080 px at density 2.625 gives 411.
        return (int) (DeviceInfo2.getScreenWidth(context) / context.getResources().getDisplayMetrics().density);
    }

    String getAdType() {
        return adType;
    }

    String getRichMediaType() {
        return richMediaType;
    }

    String getContent() {
        return content;
    }

    String getContentUrl() {
        return contentUrl;
    }

    String getClickUrl() {
        return clickUrl;
    }

    int getWidthDp() {
        return widthDp;
    }

    int getHeightDp() {
        return heightDp;
    }

    int getRefreshTime() {
        return refreshTime;
    }

    int getFullscreenMode() {
        return fullscreenMode;
    }

    boolean requiresMraid() {
        return requiresMraid;
    }

    boolean requiresJs() {
        return requiresJs;
    }

    int getErrorCode() {
        return errorCode;
    }

    String getErrorMessage() {
        return errorMessage;
    }
}
