/*
 * Configures an activity window as a dimmed, dialog-animated overlay with a transparent
 * background, and builds a store details URI whose referrer carries the calling app's package
 * name.
 */
package com.lordevo.theme.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

public class Config {

    public static final boolean DEBUG = false;

    public static void setTransitionAnimation(Activity activity, float dimAmount) {
        final Window window = activity.getWindow();

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.dimAmount = dimAmount;
        // dimAmount only shows because FLAG_DIM_BEHIND is set; it and the dialog animation below
        // are applied together by the single setAttributes call.
        window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        layoutParams = window.getAttributes();
        layoutParams.windowAnimations = android.R.style.Animation_Dialog;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static String getLink(Context context) {
        // The referrer's separators are already percent-encoded (%3D, %26), so the inserted
        // package name stays inside one query parameter.
        return "market://details?id=com.velbetro.sayhi&referrer=utm_source%3D" + context.getPackageName() + "%26utm_medium%3Dapp%26utm_campaign%3Dproduct";
    }
}
