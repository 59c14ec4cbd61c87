/*
 * Checks for and closes dialog fragments by tag. A dialog may be shown only while no fragment
 * holds that tag, and closing dismisses whichever fragment does.
 */
package com.obmetix.sdk.utils;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class DialogUtils {
    static public boolean isEnableShowDialogFragment(FragmentManager fmManager,
                                                     String tagDialogFragment) {
        Fragment prev = fmManager.findFragmentByTag(tagDialogFragment);
        // True means no fragment is registered under the tag, so a second copy will not be added.
        return (prev == null);
    }

    static public void vCloseDialogFragment(FragmentManager fmManager, String tagDialogFragment) {
        Fragment prev = fmManager.findFragmentByTag(tagDialogFragment);
        if (fmManager.findFragmentByTag(tagDialogFragment) != null) {
            // The cast expects the tagged fragment to be a DialogFragment; any other fragment type
            // under this tag throws ClassCastException.
            DialogFragment df = (DialogFragment) prev;
            df.dismiss();
        }
    }
}
