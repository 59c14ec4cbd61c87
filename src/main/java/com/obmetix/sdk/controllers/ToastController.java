/*
 * Shows short or long toast messages for a given context. The no-internet helper looks up its text
 * from a string resource and sends it through the short toast.
 */
package com.obmetix.sdk.controllers;

import android.content.Context;
import android.widget.Toast;

import com.obmetix.sdk.R;

public class ToastController {
    static public void tShort(Context cContext, String info) {
        Toast.makeText(cContext, info, Toast.LENGTH_SHORT).show();
    }

    static public void tLong(Context cContext, String info) {
        Toast.makeText(cContext, info, Toast.LENGTH_LONG).show();
    }

    public static void tNoInternet(Context cContext) {
        tShort(cContext, cContext.getString(R.string.toastNoInternetConnection));
    }
}
