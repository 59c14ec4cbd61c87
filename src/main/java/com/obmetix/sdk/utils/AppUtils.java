package com.obmetix.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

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

    /**
     * The bitmap of an app icon. Adaptive and vector icons are drawn onto a bitmap of their own size.
     */
    public static Bitmap getIconBitmap(Drawable icon) {
        if (icon instanceof BitmapDrawable) {
            return ((BitmapDrawable) icon).getBitmap();
        }
        Bitmap bit = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, bit.getWidth(), bit.getHeight());
        icon.draw(new Canvas(bit));
        return bit;
    }
}
