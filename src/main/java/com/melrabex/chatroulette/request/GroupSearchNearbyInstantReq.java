/*
 * Pages through nearby groups, serving a page from a static cache when the cache already covers
 * the requested offset and otherwise asking the instant service. make() uses a volatile flag to
 * keep searches from overlapping and runs the request on TrackingInstant's thread pool. Each
 * returned page is appended to the cache and passed to the callback. The server's k value is kept
 * between requests and sent back with the next one.
 */
package com.melrabex.chatroulette.request;

import android.content.Context;

import com.melrabex.chatroulette.interfaces.ITaskCallbackGroup;
import com.melrabex.chatroulette.structs.Group;
import com.melrabex.chatroulette.structs.MyLocation;
import com.renlevik.instant.Instant;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.TrackingInstant;

import common.utils.Log;
import common.utils.UtilInstant;

import java.util.ArrayList;

import org.json.JSONObject;

public class GroupSearchNearbyInstantReq extends IRequestIter<Group> {
    /**
     * Cleared by the worker on success and on exception so a later make() can search again;
     * volatile makes that reset visible to the caller's thread.
     */
    private static volatile boolean mIsGroupSearching;

    /**
     * Grows with every successful page and nothing in this class empties it, so offsets index into
     * all pages fetched so far.
     */
    private static ArrayList<Group> mGroupListNearby;
    /**
     * Cursor from the last successful response's k field, echoed in the next request.
     */
    private static int sKOffset;

    public static int DMAX_ANY = -1;

    public GroupSearchNearbyInstantReq(
            final int offset, final int dmax,
            final String country,
            final MyLocation loc) {
        super(false);
        request.add("gt", "fgn"); // find groups nearby

        request.add("of", offset);
        request.add("k", sKOffset);

        request.add("c", country);
        // lc is sent only for a non-empty location; make() passes TrackingInstant.mMyLocation here
        // while the country comes from its own loc argument.
        if (loc != null && !loc.isEmpty()) {
            request.add("lc", loc.toLatLonString());
        }
        request.add("dmax", "0.45");
    }

    @Override
    protected Group getItem(JSONObject curr) throws Exception {
        return Group.createFromJSON(curr);
    }

    @Override
    protected String getRequestURL() {
        return Instant.URL_INSTANT + "aq";
    }

    @Override
    public int getJSONResult() {
        final int ret = super.getJSONResult();
        if (ret == 0) {
            try {
                // Only a successful response updates the cursor; a missing k is logged and the
                // previous value stays.
                sKOffset = response.getInt("k");
            } catch (final Exception e) {
                Log.e("GrpSerNearbyReq", "ERROR in grpSearchNearby", e);
            }
        }
        return ret;
    }

    @Override
    public ArrayList<Group> getResultList() {
        return super.getResultList();
    }

    public static void make(final Context context, final int offset,
                            final MyLocation loc,
                            final ITaskCallbackGroup callback) {
        // Example: with 40 cached groups, offset 10 returns a subList view of items 10 to 24,
        // offset 30 returns 30 to 39, and offset 40 goes to the network.
        if (mGroupListNearby != null
                && mGroupListNearby.size() > offset) {
            // serve the page from the cached results
            callback.updateList(
                    0,
                    mGroupListNearby.subList(offset, Math.min(offset + 15,
                            mGroupListNearby.size())),
                    null);
            return;
        } else {
            if (mIsGroupSearching) {
                Log.i("IRequestIter", "isSearching return!");
                // While a search runs, a cache miss returns without calling the callback at all.
                return;
            }
        }
        // A country is needed before any network work; without one, 153 is reported at once on the
        // caller's thread.
        if (loc == null || loc.country == null || loc.country.length() == 0) {
            callback.update(
                    153, null,
                    context.getString(R.string.title_location_not_found));

        } else {
            Log.i("IRequestIter", "will search nearby!");
            if (UtilInstant.isNetworkAvailable(context)) {
                // Set before the worker starts, so a second call made meanwhile is dropped.
                mIsGroupSearching = true;
                TrackingInstant.THREAD_POOL.execute(
                        new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    final GroupSearchNearbyInstantReq req = new GroupSearchNearbyInstantReq(
                                            offset, DMAX_ANY,
                                            loc.country,
                                            TrackingInstant.mMyLocation);
                                    // Any non-zero result, including the base's 888, is reported
                                    // as 195; callbacks from here on run on the pool thread.
                                    if (req.getJSONResult() != 0) {
                                        callback.update(
                                                195, null,
                                                context.getString(R.string.error_invalid));
                                    } else {
                                        final ArrayList<Group> list = req
                                                .getResultList();
                                        if (mGroupListNearby == null) {
                                            mGroupListNearby = new ArrayList<>();
                                        }
                                        if (list != null) {
                                            mGroupListNearby.addAll(list);
                                        }
                                        callback.updateList(0, list, null);
                                    }
                                    mIsGroupSearching = false;

                                } catch (final Exception e) {
                                    Log.e("IRequestIter", "ERROR in GrpCreat",
                                            e);
                                    mIsGroupSearching = false;
                                }

                            }
                        });
            } else {
                callback.update(
                        19235, null,
                        context.getString(R.string.error_network_not_available));
            }
        }

    }
}
