package com.velbetro.sayhi.viewhelper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.lordevo.theme.base.R;
import com.melrabex.chatroulette.interfaces.ViewHolder;
import com.melrabex.chatroulette.plugin.ThemeInfoInstant;

/**
 * Finds the views of list rows once, for the binders of ViewHelperInstant.
 */
public class ViewHelperBase {

    /**
     * Finds the views of a sub_select_child_new row. showUnread: the row belongs to a chat list
     * and keeps its unread counter; rows of the find list (false) hide it.
     */
    public static ViewHolder initItem(Activity activity, ViewGroup row, boolean showUnread) {
        final ViewHolder h = new ViewHolder();
        h.iv = row.findViewById(R.id.iv_avatar);
        h.verified = row.findViewById(R.id.iv_verified);
        h.crown = row.findViewById(R.id.iv_crown);
        h.shimmer = row.findViewById(R.id.shimmer);
        h.name = row.findViewById(R.id.tv_name);
        h.vip = row.findViewById(R.id.tv_vip);
        h.gender_age = row.findViewById(R.id.tv_gender_age);
        h.status = row.findViewById(R.id.tv_status);
        h.msg_status = row.findViewById(R.id.tv_msg_status);
        h.last_seen = row.findViewById(R.id.tv_last_seen);
        h.unreadView = row.findViewById(R.id.unread_view);
        if (!showUnread) {
            h.unreadView.setVisibility(View.GONE);
        }
        h.waitingDrawable = ThemeInfoInstant.getAvatarLoadingDrawable(activity);
        return h;
    }
}
