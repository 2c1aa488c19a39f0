package com.zallalio.bakedrecipe.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;

/**
 * The key hash Facebook asks for when an app is registered: Base64 of the SHA-1 of the signing
 * certificate. Null when the package has no signature or cannot be read.
 */
public class FBKeyHashGenerator {

    @SuppressWarnings("deprecation")
    public static String printKeyHash(Context context) {
        String keyHash = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (info.signatures != null) {
                // With several signatures only the last one's hash is returned.
                for (Signature signature : info.signatures) {
                    // "SHA" names SHA-1 in Java's providers; NO_WRAP keeps the Base64 on one line.
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    keyHash = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return keyHash;
    }
}
