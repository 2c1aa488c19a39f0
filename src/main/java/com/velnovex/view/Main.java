package com.velnovex.view;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.StringReader;
import java.util.EnumMap;
import java.util.HashMap;

/**
 * The library's entry for full-screen ads. loadAd asks the ad server for an ad of a type and keeps
 * it, and the listener hears onAdCached; showAd then shows the kept ad: an interstitial through
 * AdLoader, an app wall through AppWallDialog, a VAST video (its document kept by ParserFactory)
 * and an overlay in AdActivity. AdActivity drops a shown ad's JSON when it closes.
 */
public class Main extends AdCacheBase {

    /**
     * The most recently created Main. Each new one replaces it.
     */
    static Main main;

    private final Context context;
    private final HandlerAdListener listener;
    /**
     * Holds at most one kept ad per type. Guarded by itself: the HTTP thread fills it while showAd
     * and deleteJson read and remove.
     */
    private final EnumMap<AdConfig.AdType, JSONObject> ads = new EnumMap<>(AdConfig.AdType.class);
    private boolean smartwallAd;

    public Main(Context context, AdListener adListener) {
        this.context = context.getApplicationContext();
        this.listener = new HandlerAdListener(new Handler(Looper.getMainLooper()), adListener);
        enableSDK(context);
        main = this;
    }

    /** Asks for an ad of the type; a full-screen ad shown less than AD_CALL_INTERVAL ago holds it back. */
    public void loadAd(final AdConfig.AdType adType) {
        // Without a connection, or within AD_CALL_INTERVAL of the last full-screen ad, nothing is
        // sent and the listener hears at once.
        if (!HttpPostTask.isNetworkAvailable(context)) {
            listener.onError(AdListener.ErrorType.NETWORK, "No network");
            return;
        }
        if (System.currentTimeMillis() < getNextAdCallTime(context)) {
            listener.onError(AdListener.ErrorType.NO_FILL, "A full-screen ad was shown a moment ago");
            return;
        }
        try {
            HashMap<String, Object> params = new HashMap<>();
            // Values that are null are still sent, as JSON null.
            params.put("fullscreen_type", adType.name());
            params.put("placement_id", AdConfig.getPlacementId());
            params.put("supports", DeviceInfo2.buildDeviceJson(context));
            if (AdConfig.isTestMode()) {
                params.put("sdk_test", 1);
            }
            Url.getInstance(context);
            LocationCallback<String> answer = new LocationCallback<String>() {
                @Override
                public void onFinish() {
                }

                @Override
                public void onResult(boolean isError, String response) {
                    // Any transport failure or HTTP answer other than 200 arrives here as a
                    // NETWORK error.
                    if (isError) {
                        listener.onError(AdListener.ErrorType.NETWORK, "Network issue occurred.");
                        return;
                    }
                    try {
                        JSONObject ad;
                        // A VAST reply is XML, not JSON. Only its media URL is kept as the ad, and
                        // ParserFactory keeps the parsed document for the video.
                        if (response.contains("<VAST")) {
                            XmlParser vast = new XmlParser(new StringReader(response));
                            ad = new JSONObject().put("media", mediaUrl(vast));
                            ParserFactory.setParser(vast);
                        } else {
                            ad = new JSONObject(response);
                        }
                        synchronized (ads) {
                            // A newer ad of the same type replaces one not yet shown.
                            ads.put(adType, ad);
                        }
                        listener.onAdCached(adType);
                    } catch (XmlParser.VastException e) {
                        // VAST errors keep their own code. Any other parse failure, including no
                        // http media file, is INTERNAL.
                        listener.dispatchError(e.getCode(), e.getMessage());
                    } catch (Exception e) {
                        listener.onError(AdListener.ErrorType.INTERNAL, "Invalid ad received.");
                    }
                }
            };
            new Thread(new HttpPostTask(context, answer, params, Url.get(Url.UrlKey.abs, "/fullscreen"), 0L, true),
                    "fullscreen_ad").start();
        } catch (Exception e) {
            Logger.logWarning("Full-screen ad request failed", e);
            listener.onError(AdListener.ErrorType.INTEGRATION, "Set the ad server with AdConfig.setServerUrl");
        }
    }

    /** Shows the kept ad of the type; without one the listener hears NO_FILL. */
    public void showAd(AdConfig.AdType adType) {
        JSONObject json;
        synchronized (ads) {
            json = ads.get(adType);
        }
        if (json == null) {
            listener.onError(AdListener.ErrorType.NO_FILL, "No " + adType + " ad is cached");
            return;
        }
        // Set on every show, so a later app wall or other type clears it.
        smartwallAd = adType == AdConfig.AdType.smartwall;
        try {
            if (adType == AdConfig.AdType.interstitial) {
                new AdLoader(context, json, listener);
            } else if (adType == AdConfig.AdType.video) {
                context.startActivity(AdActivity.launcher(context, adType, Uri.parse(json.getString("media")), listener));
            } else if (adType == AdConfig.AdType.overlay) {
                Banner360Parser overlay = new Banner360Parser(context, json);
                // Throws IOException for an ad with an error_code, which the listener hears as
                // INTERNAL.
                overlay.parse();
                OverlayDialog.setAd(overlay);
                context.startActivity(AdActivity.launcher(context, adType, null, listener));
            } else {
                // Both appwall and smartwall land here; isSmartwallAd tells them apart.
                AppWallDialog.handleResponse(context, json, listener);
            }
        } catch (Exception e) {
            listener.onError(AdListener.ErrorType.INTERNAL, "Invalid ad received.");
        }
    }

    /** Asks the user for the permissions the library's ads may use; a refusal is PERMISSION_DENIED. */
    public void requestPermissions() {
        context.startActivity(AdActivity.launcher(context, null, null, listener));
    }

    /** The first web address among the VAST creatives' media files. */
    private static String mediaUrl(XmlParser vast) throws JSONException {
        // Returns the first value in the maps' iteration order that begins with "http" once
        // trimmed, https included.
        for (Object creative : vast.getCreatives().values()) {
            if (creative instanceof XmlParser.Creative) {
                for (HashMap<String, Object> media : ((XmlParser.Creative) creative).getMediaFiles().values()) {
                    for (Object value : media.values()) {
                        if (value instanceof String && ((String) value).trim().startsWith("http")) {
                            return ((String) value).trim();
                        }
                    }
                }
            }
        }
        // No web media means the ad cannot be played. onResult reports it as INTERNAL.
        throw new JSONException("no media file");
    }

    boolean isSmartwallAd() {
        return smartwallAd;
    }

    void setSmartWallAd(boolean smartwallAd) {
        this.smartwallAd = smartwallAd;
    }

    void deleteJson(AdConfig.AdType adType) {
        synchronized (ads) {
            ads.remove(adType);
        }
    }
}
