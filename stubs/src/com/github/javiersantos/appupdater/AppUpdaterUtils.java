/*
 * Stand-in for AppUpdater's AppUpdaterUtils (not served by any registry), with the members the app
 * calls. start() fetches the given store page on a worker thread, reads the version that follows
 * "Current Version" on it and compares it, number by number, with the installed versionName. The
 * listener hears the answer on the main thread: onSuccess(update, newer?) or onFailed(why).
 */
package com.github.javiersantos.appupdater;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.javiersantos.appupdater.enums.AppUpdaterError;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.github.javiersantos.appupdater.objects.Update;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUpdaterUtils {

    public interface UpdateListener {
        void onSuccess(Update update, Boolean isUpdateAvailable);

        void onFailed(AppUpdaterError error);
    }

    private static final Pattern CURRENT_VERSION =
            Pattern.compile("Current Version.*?>\\s*(\\d+(?:\\.\\d+)*)\\s*<", Pattern.DOTALL);

    private final Context context;
    private UpdateFrom updateFrom = UpdateFrom.GOOGLE_PLAY;
    private String updateXML;
    private UpdateListener listener;

    public AppUpdaterUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public AppUpdaterUtils setUpdateFrom(UpdateFrom updateFrom) {
        this.updateFrom = updateFrom;
        return this;
    }

    public AppUpdaterUtils setUpdateXML(String updateXML) {
        this.updateXML = updateXML;
        return this;
    }

    public AppUpdaterUtils withListener(UpdateListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String page;
                try {
                    // Only updateXML is fetched and updateFrom is never read, unlike AppUpdater,
                    // where GOOGLE_PLAY builds the store page from the package name.
                    page = fetch(updateXML);
                } catch (Exception e) {
                    answer(null, null, AppUpdaterError.NETWORK_NOT_AVAILABLE);
                    return;
                }
                Matcher matcher = CURRENT_VERSION.matcher(page);
                if (!matcher.find()) {
                    answer(null, null, AppUpdaterError.VERSION_NOT_FOUND);
                    return;
                }
                String latest = matcher.group(1);
                String installed;
                try {
                    installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                } catch (Exception e) {
                    installed = "0";
                }
                answer(new Update(latest), isNewer(latest, installed), null);
            }
        }).start();
    }

    private void answer(final Update update, final Boolean isUpdateAvailable, final AppUpdaterError error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (error != null) {
                    listener.onFailed(error);
                } else {
                    listener.onSuccess(update, isUpdateAvailable);
                }
            }
        });
    }

    private static String fetch(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream page = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                page.write(buffer, 0, n);
            }
            return page.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static boolean isNewer(String latest, String installed) {
        String[] a = latest.split("\\.");
        String[] b = (installed == null ? "0" : installed).split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parse(a[i]) : 0;
            int y = i < b.length ? parse(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static int parse(String number) {
        try {
            return Integer.parseInt(number.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
