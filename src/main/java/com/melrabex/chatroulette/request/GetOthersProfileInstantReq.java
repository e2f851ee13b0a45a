/*
 * Fetches another user's profile by address from the instant service and hands the parsed
 * OthersProfile, or null with an error code, to an UpdateListener. make() checks the network
 * first, then builds and runs the request on TrackingInstant's thread pool.
 */
package com.melrabex.chatroulette.request;

import android.content.Context;

import com.melrabex.chatroulette.interfaces.UpdateListener;
import com.melrabex.chatroulette.structs.OthersProfile;
import com.renlevik.instant.Instant;
import com.velbetro.sayhi.TrackingInstant;

import common.utils.UtilInstant;

public class GetOthersProfileInstantReq extends IRequestLine {
    private GetOthersProfileInstantReq(final String address) throws Exception {
        super(false, true);
        request.add("gt", "agp"); // get profile info
        request.add("d", address);
        request.add("s", "sayhi");
        request.add("a", "a");
    }

    @Override
    protected String getRequestURL() {
        return Instant.URL_INSTANT + "sop";
    }

    public static void make(final Context context, final String address,
                            final UpdateListener updateListener) {
        if (!UtilInstant.isNetworkAvailable(context)) {
            updateListener.onUpdate(
                    19235, null);
            return;
        }
        TrackingInstant.THREAD_POOL.execute(() -> {

            try {
                final GetOthersProfileInstantReq req = new GetOthersProfileInstantReq(
                        address);
                final int result = req.getJSONResult();

                if (result == 0) {
                    final OthersProfile profile = OthersProfile.createFromJSON(req.response);
                    // onUpdate runs on the pool thread, not the UI thread; a parse failure falls
                    // into the catch and is reported as 159.
                    updateListener.onUpdate(result, profile);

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
