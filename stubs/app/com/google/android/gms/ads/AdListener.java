/*
 * Stand-in for the ad network's AdListener (no ad network here): the project's listeners override
 * onAdLoaded, which the stand-in AdView calls.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
