package com.velbetro.sayhi;

import android.app.Activity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lordevo.theme.base.R;
import com.melrabex.chatroulette.structs.MyLocation;

/**
 * Pieces of the profile screen that the theme shares with the chat app's own screens.
 */
public final class CrossingInstant {

    private CrossingInstant() {
    }

    /**
     * Fills the profile header. A non-empty link is loaded into iv, cropped to fill it, with the
     * plain default background shown while it loads or when it fails; "" shows that default at
     * once. Returns the link it applied ("" for the default), which the profile keeps so that the
     * same picture is not loaded twice. This theme's header does not depend on the location or
     * on the last flag: both are taken for the callers' sake and not read.
     */
    public static String fillImageBkg(Activity activity, String link, MyLocation location,
                                      ImageView iv, boolean unused) {
        if (link.length() == 0) {
            // Drops a load still running for an earlier link, so it cannot replace the default.
            Glide.with(activity).clear(iv);
            iv.setImageResource(R.drawable.profile_bkg_default);
            return "";
        }
        Glide.with(activity)
                .load(link)
                .centerCrop()
                .placeholder(R.drawable.profile_bkg_default)
                .into(iv);
        return link;
    }

    /**
     * Shows the profile's bottom chat bar, which the layout keeps hidden until then. With animate
     * it slides up from below its place while fading in; without, it appears at once.
     */
    public static void startProfileBottomAnimation(Activity activity, View bottom, boolean animate) {
        bottom.setVisibility(View.VISIBLE);
        if (!animate) {
            return;
        }
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f));
        set.addAnimation(new AlphaAnimation(0f, 1f));
        set.setInterpolator(new DecelerateInterpolator());
        set.setDuration(activity.getResources().getInteger(android.R.integer.config_mediumAnimTime));
        bottom.startAnimation(set);
    }
}
