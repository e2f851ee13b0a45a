package com.melrabex.chatroulette.interfaces;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.shimmer.ShimmerFrameLayout;

/**
 * The views of a buddy row (layout sub_select_child_new), found once by ViewHelperBase.initItem.
 */
public class ViewHolder {
    public ImageView iv;
    public View crown;
    public TextView name;
    /** Wraps name; shimmers for super VIPs. */
    public ShimmerFrameLayout shimmer;
    public TextView vip;
    public TextView gender_age;
    public TextView status;
    public View unreadView;
    public TextView msg_status;
    public TextView last_seen;
    public View verified;
    /** Shown in iv while the avatar loads. */
    public Drawable waitingDrawable;
}
