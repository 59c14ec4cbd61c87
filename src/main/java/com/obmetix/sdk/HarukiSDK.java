package com.obmetix.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class HarukiSDK {
    /**
     * Publisher name under which the store lists this maker's apps.
     */
    final static private String PUBLISHER = "Haruki";

    /**
     * Opens the store's list of the publisher's apps.
     */
    static public void vMoreApp(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + PUBLISHER)));
    }
}
