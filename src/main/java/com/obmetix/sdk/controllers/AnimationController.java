/*
 * Static helpers that start animations on a view. One builds a 200 ms fade from fully transparent
 * to opaque, and the other plays an animation loaded from a resource id; neither keeps state
 * between calls.
 */
package com.obmetix.sdk.controllers;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

public class AnimationController {
    final static private int mAnimationClickDuration = 200;

    static public void vAnimationClick(View vView) {
        AlphaAnimation opacity = new AlphaAnimation(0.0f, 1.0f);
        opacity.setInterpolator(new DecelerateInterpolator());
        opacity.setDuration(mAnimationClickDuration);

        // Passing false lets each child animation keep its own interpolator, so the decelerate
        // curve set above is the one used.
        AnimationSet s = new AnimationSet(false);
        s.addAnimation(opacity);
        vView.setAnimation(s);
        vView.startAnimation(s);
    }

    static public void vStartAnimation(Context cContext, View vView, int iIdAnim) {
        // loadAnimation throws Resources.NotFoundException when iIdAnim does not name an animation
        // resource.
        Animation animation = AnimationUtils.loadAnimation(cContext, iIdAnim);
        vView.startAnimation(animation);
    }
}
