/*
 * Binds chat-list rows for a Buddy and group rows for a Group, and tints the round background
 * behind profile avatars. bindItemInstant fills a recycled ViewHolder in several stages: VIP
 * crown, name style and shimmer, the VIP badge, the avatar through _bindAvatar, gender, status,
 * and a last-seen line that may carry a distance. Because holders are reused, each branch either
 * sets or clears the properties another branch may have changed. The distance needs the device
 * location from the static TrackingInstant.mMyLocation. bindGroupItemInstant finds its views by
 * child index, and bindProfileAvatarRoundBkg derives a translucent tint from the theme selection
 * color.
 */
package com.velbetro.sayhi.viewhelper;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.bumptech.glide.request.transition.NoTransition;
import com.lordevo.theme.base.R;
import com.melrabex.chatroulette.interfaces.ViewHolder;
import com.melrabex.chatroulette.plugin.ThemeInfoInstant;
import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.Group;
import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.ProtocolInstant;
import com.velbetro.sayhi.TrackingInstant;

import common.customview.LoopTransitionDrawable;
import common.utils.LocationMgrInstant;
import common.utils.UtilInstant;

public class ViewHelperInstant extends ViewHelperBase {


    /**
     * crown, vip and unreadView are optional and skipped when null, but the other holder views are
     * used without checks. currentTime is passed to getLastSeenString so the last-seen text is
     * relative to it.
     */
    public static void bindItemInstant(Activity activity, Buddy buddy, ViewHolder h, long currentTime) {
        if (h.crown != null) {

            if (buddy.isVIP()) {
                // VIP type 2 gets the red crown, a red avatar ring and a running shimmer. Every
                // other VIP type gets the blue look, with the shimmer stopped and hidden.
                if (buddy.getUserTypeVIP() == 2) {
                    h.crown.setBackgroundResource(R.drawable.vip_crown_super);
                    h.iv.setBackgroundResource(R.drawable.bkg_round_vip_red);
                    h.name.setTextColor(activity.getResources().getColor(R.color.vip_red));
                    // Guarded so that rebinding a row that is already animating does not restart
                    // its shimmer.
                    if (!h.shimmer.isShimmerVisible()) {
                        h.shimmer.showShimmer(false);
                    }
                    if (!h.shimmer.isShimmerStarted()) {
                        h.shimmer.startShimmer();
                    }
                } else {
                    h.crown.setBackgroundResource(R.drawable.vip_crown);
                    h.iv.setBackgroundResource(R.drawable.bkg_round_vip_blue);
                    h.name.setTextColor(activity.getResources().getColor(R.color.vip_blue));
                    // Stop Animation
                    h.shimmer.stopShimmer();
                    h.shimmer.hideShimmer();
                }
                h.crown.setVisibility(View.VISIBLE);
                h.name.setTypeface(UtilInstant.getTypeface(activity), Typeface.BOLD);
                h.name.setTextSize(18F);

            } else {
                // Undoes every change the VIP branch makes on a reused holder: clears the ring,
                // hides the crown, and resets the typeface and the 14sp size before the theme
                // recolors the name.
                h.iv.setBackgroundResource(0);
                h.crown.setVisibility(View.GONE);
                h.name.setTypeface(null);
                h.name.setTextSize(14F);
                ThemeInfoInstant.bindName(activity, h.name);
                h.shimmer.stopShimmer();
                h.shimmer.hideShimmer();
            }
        }


        if (h.vip != null) {
            if (buddy.isVIP()) {
                // Here only type 1 gets the static long diamond and every other VIP type gets the
                // looping drawable, while the crown block above treats only type 2 as special.
                if (buddy.getUserTypeVIP() == 1) {
                    h.vip.setBackgroundResource(R.drawable.vip_diamond_normal_long);
                } else {
                    // A new LoopTransitionDrawable is created and started on every bind.
                    LoopTransitionDrawable lt = Buddy.getSuperVIPDrawableLong(activity);
                    h.vip.setBackground(lt);
                    lt.startTransition();
                }
                h.vip.setText(Buddy.getVIPLevel(buddy.getUserType(), buddy.getNearNoti()));
                h.vip.setVisibility(View.VISIBLE);
            } else {
                h.vip.setVisibility(View.GONE);
            }
        }

        _bindAvatar(activity, buddy, h);

        h.name.setText(buddy.getAliasOrName(activity));
        // Runs the same badge binding as above a second time, after the avatar and name are set.
        if (h.vip != null) {
            if (buddy.isVIP()) {
                if (buddy.getUserTypeVIP() == 1) {
                    h.vip.setBackgroundResource(R.drawable.vip_diamond_normal_long);
                } else {
                    LoopTransitionDrawable lt = Buddy.getSuperVIPDrawableLong(activity);
                    h.vip.setBackground(lt);
                    lt.startTransition();
                }
                h.vip.setText(Buddy.getVIPLevel(buddy.getUserType(), buddy.getNearNoti()));
                h.vip.setVisibility(View.VISIBLE);
            } else {
                h.vip.setVisibility(View.GONE);
            }
        }
        Drawable presentDrawable = buddy.getDrawableForAll(activity);

        // Gender 0 selects the male corner background and icon; any other value selects the female
        // ones.
        if (buddy.getGender() == 0) {
            h.gender_age.setBackground(ThemeInfoInstant.getDrawable(activity, R.drawable.profile_gender_corner_male));
            UtilInstant.setSCompoundDrawablesWithIntrinsicBoundsForSubItem(h.gender_age
                    , ThemeInfoInstant.getDefaultDrawable(activity, R.drawable.profile_gender_male)
                    , null, null, null);
        } else {
            h.gender_age.setBackground(ThemeInfoInstant.getDrawable(activity, R.drawable.profile_gender_corner_female));
            UtilInstant.setSCompoundDrawablesWithIntrinsicBoundsForSubItem(h.gender_age
                    , ThemeInfoInstant.getDefaultDrawable(activity, R.drawable.profile_gender_female)
                    , null, null, null);
        }
        // Clears the status line's compound drawables left over from a previous bind.
        UtilInstant.setSCompoundDrawablesWithIntrinsicBoundsForSubItem(h.status, null, null, null, null);

        if (h.unreadView != null) {
            h.unreadView.setBackground(null);
        }
        // The message status shows only the presence drawable at its left, with no text.
        h.msg_status.setText("");
        UtilInstant.setSCompoundDrawablesWithIntrinsicBoundsForSubItem(h.msg_status, presentDrawable, null, null, null);

        //check message center


        String distance = "";

        if (buddy.isMessageCenter()) {
            h.status.setText(R.string.no_new_messages);
        } else {
            h.status.setText(ProtocolInstant.generateStatusShownCompact(activity,buddy.getStrCustomStatus()));
        }


        String last_seen;
        // distance is filled only when the buddy has a non-empty location and the device location
        // is known. Otherwise the row shows last seen alone.
        if (buddy.getLocation() != null) {
            try {
                MyLocation buddyLoc = buddy.getLocation();
                String buddyDistance = "";
                if (!buddyLoc.isEmpty()) {
                    MyLocation myLoc = TrackingInstant.mMyLocation;
                    if (myLoc != null) {
                        buddyDistance = LocationMgrInstant.calculateDistanceStr(activity, buddyLoc.lat, buddyLoc.lon, myLoc.lat, myLoc.lon, false);
                    }
                }
                if (buddyDistance.length() > 0) {
                    distance = buddyDistance;
                }

            } catch (Exception e) {
                // distance stays empty
            }
        }
        // A last-seen value of 0 or below shows the generic "last seen recently" text.
        if (buddy.getLastSeen() > 0) {
            last_seen = buddy.getLastSeenString(activity, currentTime).toString();
        } else {
            last_seen = activity.getText(R.string.last_seen_recently).toString();
        }

        if (distance.length() == 0) {
            h.last_seen.setText(last_seen);
        } else {
            // When there is a distance, both parts go through the dot_split format string,
            // distance first.
            h.last_seen.setText(activity.getString(R.string.dot_split, distance, last_seen));
        }

        h.gender_age.setText(buddy.getAgeStr());

    }

    /**
     * Loads the avatar as a circle with Glide, showing the holder's waitingDrawable until the
     * image arrives, and then sets or clears the verified badge.
     */
    private static void _bindAvatar(Activity activity, Buddy buddy, ViewHolder h) {
        String strPicUrl = buddy.getIconHttpLink();

        Glide.with(activity)
                .load(strPicUrl)
                .circleCrop()
                .placeholder(h.waitingDrawable)
                .transition(DrawableTransitionOptions.with(
                        (dataSource, isFirstResource) -> {
                            // Only images fetched from the network cross-fade. Images from memory,
                            // disk cache or local sources appear at once with no animation.
                            if (dataSource != DataSource.REMOTE) {
                                return NoTransition.get();
                            }
                            return new DrawableCrossFadeFactory.Builder().build().build(dataSource, isFirstResource);
                        }))
                .into(h.iv);
        // Resource 0 removes the badge background for buddies who are not verified.
        h.verified.setBackgroundResource(buddy.isVerified() ? R.drawable.avatar_verified : 0);
    }


    /**
     * Views are read by child index, so the layout must hold an ImageView at index 0 and TextViews
     * at 1 to 3, or the casts throw.
     */
    public static void bindGroupItemInstant(Activity activity, ViewGroup layout, Group g, int position, Drawable defaultDrawable) {
        ImageView iv = (ImageView) layout.getChildAt(0);
        TextView name = (TextView) layout.getChildAt(1);
        TextView member = (TextView) layout.getChildAt(2);
        TextView des = (TextView) layout.getChildAt(3);
        int gender_res;
        // The row position is stored as the avatar view's tag before fillAvatar runs.
        iv.setTag(position);
        g.fillAvatar(activity, iv, 1, defaultDrawable);
        name.setText(g.getName());
        if (g.getOwnerGender() == 0) {
            gender_res = R.drawable.profile_gender_corner_male;
        } else {
            gender_res = R.drawable.profile_gender_corner_female;
        }
        // Shows occupancy as count over limit, for example 12 members with a limit of 50 gives
        // "12/50". The background depends on the owner's gender: 0 is male, anything else female.
        member.setText(g.getGroupMemberCount() + "/" + g.getPeopleLimit());
        member.setBackground(ThemeInfoInstant.getDrawable(activity, gender_res));
        des.setText(g.getDescription());

    }

    /**
     * A null view is ignored. Otherwise the view gets the round avatar background, tinted with a
     * low-opacity version of the theme selection color.
     */
    public static void bindProfileAvatarRoundBkg(Context context, View view) {
        if (view == null) {
            return;
        }


        int tc = ThemeInfoInstant.getSelectionColor();
        if (tc == 0) {
            // A selection color of 0 means none is set, so a dark gray with the same 0x3f alpha
            // cap is used.
            tc = 0x3f303030;
        } else {
            // The alpha byte is capped at 0x3f (about 25%) and RGB kept, e.g. 0xFF2196F3 becomes
            // 0x3F2196F3 and 0x202196F3 stays.
            tc = Math.min(tc >>> 24, 0x3f) << 24 | tc & 0xffffff;
        }

        Drawable d = ContextCompat.getDrawable(context, R.drawable.avatar_bkg_round);
        // SRC_ATOP paints the color only over the drawable's opaque pixels, so the round shape is
        // kept.
        d.setColorFilter(tc, PorterDuff.Mode.SRC_ATOP);
        view.setBackground(d);
    }

}
