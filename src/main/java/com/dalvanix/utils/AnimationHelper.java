/*
 * Plays the splash fade-in or fade-out animation resource on a view and forces a 700 ms duration
 * over whatever the resource sets.
 */
package com.dalvanix.utils;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dalvanix.snipergmtccgps.R;

public class AnimationHelper {

    public static void fadeIn(Activity activity, View view) {
        // Any failure, such as a missing resource or a null view, is logged rather than thrown to
        // the caller.
        try {
            Animation fadeInAnimation = AnimationUtils.loadAnimation(activity, R.anim.splash_fade_in);
            fadeInAnimation.setDuration(700);
            view.setAnimation(fadeInAnimation);
            view.animate();
            fadeInAnimation.start();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static void fadeOut(Activity activity, View view) {
        try {
            Animation fadeOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.splash_fade_out);
            fadeOutAnimation.setDuration(700);
            view.setAnimation(fadeOutAnimation);
            view.animate();
            fadeOutAnimation.start();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
