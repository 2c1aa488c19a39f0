package com.zallalio.bakedrecipe;

import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;

/**
 * What the platform does at process start and Robolectric leaves out: it creates the content
 * providers that the manifest declares for Firebase and Facebook, which set both SDKs up.
 */
public final class Host {

    private Host() {
    }

    public static void startProviders() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.zallalio.bakedrecipe.firebaseinitprovider");
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.zallalio.bakedrecipe.FacebookInitProvider");
    }
}
