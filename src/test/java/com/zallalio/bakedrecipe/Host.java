package com.zallalio.bakedrecipe;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.provider.FirebaseInitProvider;
import com.zallalio.bakedrecipe.activity.SignInMainActivity;
import com.zallalio.bakedrecipe.storage.SharedPreferencesStorage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import recipeserver.AppServer;

/**
 * What the app's host gives it and Robolectric leaves out: the content providers that the
 * manifest declares for Firebase and Facebook (the platform creates them at process start), and
 * the app's server, here the stand-in from stubs/server, with the URL setting pointed at it.
 */
public final class Host {

    private Host() {
    }

    /**
     * Call before building any activity; the authorities are the ones the manifest declares for
     * these providers.
     */
    public static void startProviders() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.zallalio.bakedrecipe.firebaseinitprovider");
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.zallalio.bakedrecipe.FacebookInitProvider");
    }

    /** Starts the stand-in server with a fresh copy of its data and points the app at it. */
    public static AppServer startServer() throws Exception {
        AppServer server = AppServer.start(new File("stubs/server/data.json"));
        // The app reads its server address from this setting, so it must be written before any
        // activity makes a request.
        SharedPreferencesStorage.setStringValue(RuntimeEnvironment.getApplication(), SharedPreferencesStorage.URL, server.url());
        return server;
    }

    /** Runs the main looper until the condition holds, while the app's worker threads finish. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 250 rounds with a 20 ms sleep give the 5 s named in the failure message.
        for (int i = 0; i < 250; i++) {
            // Idling first lets results that worker threads posted to the main thread be applied
            // before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met within 5 s");
    }

    /** Signs in through the app's own sign-in screen. */
    public static void signIn(String username, String password) throws Exception {
        final SignInMainActivity activity = Robolectric.buildActivity(SignInMainActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.sign_in_username)).setText(username);
        ((EditText) activity.findViewById(R.id.sign_in_password)).setText(password);
        activity.findViewById(R.id.sign_in_button).performClick();
        // Sign-in finishes the activity only on success; a refused sign-in ends in the timeout
        // AssertionError.
        waitFor(activity::isFinishing);
    }
}
