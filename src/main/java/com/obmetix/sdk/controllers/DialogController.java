package com.obmetix.sdk.controllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class DialogController {
    /**
     * A message with a single OK button that only closes it.
     */
    static public void vDialog1Button(Activity aActivity, String title, String message) {
        new AlertDialog.Builder(aActivity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * A message with Cancel, which runs lCancel, and OK, which runs lOk.
     */
    static public void vDialog2Button(Activity aActivity, String title, String message,
                                      DialogInterface.OnClickListener lCancel,
                                      DialogInterface.OnClickListener lOk) {
        new AlertDialog.Builder(aActivity)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(android.R.string.cancel, lCancel)
                .setPositiveButton(android.R.string.ok, lOk)
                .show();
    }
}
