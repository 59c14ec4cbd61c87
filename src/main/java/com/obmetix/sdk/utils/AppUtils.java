package com.obmetix.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {
    /**
     * The label of an installed app, or the package name itself when it is not installed.
     */
    public static String getAppNameViaPack(Context cContext, String packageName) {
        PackageManager pm = cContext.getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }
}
