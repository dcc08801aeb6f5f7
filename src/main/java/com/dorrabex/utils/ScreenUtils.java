package com.dorrabex.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

public class ScreenUtils {

    /** True while the screen is on and not locked, so that a screen may be opened. */
    public static boolean isScreenOnOrIsKeyguardLock(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return pm.isInteractive() && !km.isKeyguardLocked();
    }

    /** The shake of the button whose source plays. */
    public static RotateAnimation getRotateAnimation() {
        RotateAnimation animation = new RotateAnimation(3f, -3f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(100);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        return animation;
    }

    /** The audio menu sliding in from the right. */
    public static TranslateAnimation getTranslateAnimation_R2L() {
        return getTranslateAnimation(1f, 0f);
    }

    /** The audio menu sliding out to the right. */
    public static TranslateAnimation getTranslateAnimation_L2R() {
        return getTranslateAnimation(0f, 1f);
    }

    private static TranslateAnimation getTranslateAnimation(float fromX, float toX) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(300);
        return animation;
    }
}
