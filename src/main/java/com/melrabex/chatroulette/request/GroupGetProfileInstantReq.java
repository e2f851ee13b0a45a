/*
 * Requests a group's information by id. Two constructors send ggbi, one of them keeping an
 * existing Group to refresh, while the one-argument constructor used by make() sends agg.
 * getGroup() parses the d object when no group was kept, or updates the kept group from the whole
 * response. make() instead passes the raw d object to its listener from a pool thread.
 */
package com.melrabex.chatroulette.request;

import android.content.Context;

import com.melrabex.chatroulette.interfaces.UpdateListener;
import com.melrabex.chatroulette.structs.Group;
import com.renlevik.instant.Instant;
import com.velbetro.sayhi.TrackingInstant;

import common.utils.Log;
import common.utils.UtilInstant;

public class GroupGetProfileInstantReq extends IRequestLine {

    /**
     * Non-null only through the first constructor; it decides which path getGroup takes.
     */
    private final Group mOriGroup;

    public GroupGetProfileInstantReq(
            final String ignoredParameter,
            final Group ori) {
        super(true, true);
        mOriGroup = ori;
        request.add("gt", "ggbi");
        request.add("gid", ori.getGroupId());
        request.add("img", 0);
    }

    public GroupGetProfileInstantReq(
            final String ignoredParameter,
            final String gid) {
        super(true, true);
        mOriGroup = null;
        request.add("gt", "ggbi");
        request.add("gid", gid);
    }

    public GroupGetProfileInstantReq(final String gid) throws Exception {
        super(false, true);
        mOriGroup = null;
        request.add("s", "sayhi");
        request.add("gt", "agg"); // get group info
        request.add("gid", gid);
    }

    @Override
    protected String getRequestURL() {
        return Instant.URL_INSTANT + "sop";
    }

    /**
     * Call after getJSONResult has stored a response; a parse failure or a missing response is
     * logged and yields null.
     */
    public Group getGroup() {
        try {
            if (mOriGroup == null) {
                return Group.createFromJSON(response.getJSONObject("d"));
            } else {
                return Group.refreshGroup(mOriGroup, response);

            }
        } catch (final Exception e) {
            Log.e("IRequest", "ERROR in getMyProfile!!", e);
            return null;
        }

    }

    public static void make(final Context context, final String groupId,
                            final UpdateListener updateListener) {
        if (!UtilInstant.isNetworkAvailable(context)) {
            updateListener.onUpdate(
                    19235, null);
            return;
        }
        TrackingInstant.THREAD_POOL.execute(() -> {

            try {
                final GroupGetProfileInstantReq req = new GroupGetProfileInstantReq(
                        groupId);
                final int result = req.getJSONResult();
                // On success the listener gets the d JSONObject, not a Group; a missing d throws
                // into the catch and is reported as 159.
                if (result == 0) {
                    Log.i("IRequest", "response:" + req.response);
                    updateListener.onUpdate(result,
                            req.response.getJSONObject("d"));
                } else {
                    updateListener.onUpdate(result, null);
                }
            } catch (final Exception e) {
                e.printStackTrace();
                updateListener.onUpdate(159, null);
            }

        });
    }

}
