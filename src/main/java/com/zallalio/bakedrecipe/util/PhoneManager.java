package com.zallalio.bakedrecipe.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PhoneManager {

    /**
     * Flags 0 asks for no extra details; only whether the lookup succeeds matters.
     */
    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
