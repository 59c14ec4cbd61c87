package com.obmetix.sdk.utils;

import android.os.Build;

public class AndroidUtils {
    /**
     * The API level of the device, for example 13 for Android 3.2.
     */
    public static int getOSVersion() {
        return Build.VERSION.SDK_INT;
    }
}
