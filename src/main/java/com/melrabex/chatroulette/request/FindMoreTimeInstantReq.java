/*
 * Fetches pages of nearby strangers from the instant service and merges them into a process-wide
 * list. make() checks the network and then, on TrackingInstant's thread pool, builds the request
 * and runs getJSONResult, which fills the result list through the overridden iterator and the
 * three-argument getItem. Along the way static cursors are recorded (last raised time, last normal
 * time, server offset), and the next constructor call reads them to choose its paging parameters.
 * Successful results are merged into mFindMoreList and mStrangerCache on the UI thread before the
 * callback runs, and clear() resets the list and cursors.
 */
package com.melrabex.chatroulette.request;

import android.app.Activity;
import android.content.Context;

import com.melrabex.chatroulette.interfaces.ICallbackListBuddyInstant;
import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.MyLocation;
import com.renlevik.instant.Instant;
import com.renlevik.instant.InstantFindFragment;
import com.velbetro.sayhi.TrackingInstant;

import common.utils.Log;
import common.utils.UtilInstant;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Normal Find: if 'of' was returned, then use 'of' in next query. if no 'of' is found, use ts.
 */
public class FindMoreTimeInstantReq extends
        IRequestIter<Buddy> {
    private static final String TAG = "FindNewest";

    /**
     * Holds every buddy returned across requests, with duplicates detected by Buddy.equals; make()
     * adds to it only on the UI thread and clear() empties it.
     */
    private static final ArrayList<Buddy> mFindMoreList =
            new ArrayList<>();

    private static long mLastFindTS;

    /**
     * Set to true by getItem when it sees a buddy without pt; only clear() sets it back to false,
     * so after one normal buddy every later non-init request uses the offset or normal-time
     * branch.
     */
    private static boolean mHasNormalBuddyInLast;

    private static long mFindTS;
    private static long mFindLatestTS;

    /**
     * pt of the last array element with TrackingInstant.sTSOffset added; the constructor subtracts
     * the offset again before sending.
     */
    private static long mFindLastRaise;

    private static long mFindLastNormal;

    /**
     * Latest of value from a response; a positive value makes the next normal request page by
     * offset instead of by time.
     */
    private static long mLastReturnedOffset;

    public static int LAST_UPDATE_VERSION_CODE;


    /**
     * Keyed by buddy address; a later buddy with the same address replaces the earlier one, and
     * clear() leaves this map untouched.
     */
    public static final ConcurrentHashMap<String, Buddy> mStrangerCache = new ConcurrentHashMap<>();

    private FindMoreTimeInstantReq(final boolean init, final int instanceIndex,
                                   final MyLocation loc) throws Exception {
        super(false);
        request.add("gt", "ft"); // gt=findTime
        request.add("ii", instanceIndex);

        MyLocation workingLoc = loc;
        // With no location or an empty country, the default locale's country is used; if that is
        // empty too, the exception reaches make(), which reports 159.
        if (workingLoc == null || workingLoc.country == null || workingLoc.country.length() == 0) {
            String cc = Locale.getDefault().getCountry();
            if (cc == null || cc.length() == 0) {
                throw new Exception();
            } else {
                workingLoc = new MyLocation(-1, -1, cc, "", "");
            }
        }

        request.add("c", workingLoc.country);
        if (workingLoc.adminArea != null && workingLoc.adminArea.length() > 0) {
            request.add("a", URLEncoder.encode(workingLoc.adminArea, "UTF-8"));
        }

        if (workingLoc.locality != null && workingLoc.locality.length() > 0) {
            request.add("i", URLEncoder.encode(workingLoc.locality, "UTF-8"));
        }

        // A first load sends ts and of as 0; until a normal buddy has been seen, paging uses the
        // last raised time; after that it uses the server offset when positive, else the last
        // normal time, and only that final case omits lc.
        if (init) {
            // from first load
            request.add("ts", 0);
            request.add("of", 0);
            request.add("lc", workingLoc.toLatLonString());
        } else if (!mHasNormalBuddyInLast) {
            // Example: pt 5000 stored with sTSOffset 200 is held as 5200, and subtracting 200
            // sends 5000 again if the offset is unchanged; a zero cursor is sent as 0, just like a
            // first load.
            long ts = mFindLastRaise;
            if (ts > 0) {
                ts = ts - TrackingInstant.sTSOffset;
            }

            request.add("ts", ts); // 必须加上时差
            request.add("of", 0);
            request.add("lc", workingLoc.toLatLonString());
        } else {
            if (mLastReturnedOffset > 0) {
                request.add("of", mLastReturnedOffset);
                request.add("ts", 0);
                request.add("lc", workingLoc.toLatLonString());
            } else {
                long ts = mFindLastNormal;
                if (ts > 0) {
                    ts = ts - TrackingInstant.sTSOffset;
                }

                request.add("ts", ts);
            }
        }
    }

    @Override
    public int getJSONResult() {
        // The base call has already run getItem over every element, so the time cursors are
        // updated before of and vn are read here.
        final int ret = super.getJSONResult();
        try {
            // If no response was stored, this access throws and is only logged; ret is still
            // returned unchanged.
            if (response.has("of")) {
                mLastReturnedOffset = response.getLong("of");
            }

            if (response.has("vn")) {
                LAST_UPDATE_VERSION_CODE = response.getInt("vn");
            }
        } catch (final Exception e) {
            Log.e(TAG, e);
        }

        return ret;
    }

    @Override
    public Iterator<Buddy> iterator() {
        try {
            // getJSONArray throws when d is missing, which lands in the catch and returns null, so
            // the base getJSONResult reports 888.
            final JSONArray array = this.response.getJSONArray("d");

            if (array == null) {
                return null;
            }

            lastIndex = array.length() - 1;

            return new Iterator<Buddy>() {
                @Override
                public boolean hasNext() {
                    return k < lastIndex;
                }

                @Override
                public Buddy next() {
                    try {
                        // Passes the position and last index so getItem can recognise the final
                        // element; a failing element becomes null, which the base loop skips.
                        return getItem(array.getJSONObject(++k), k, lastIndex);
                    } catch (final Exception ignored) {
                        return null;
                    }
                }

                @Override
                public void remove() {
                }
            };
        } catch (final Exception e) {
            Log.e(this.getClass(), "ERROR in iterator()", e);
            return null;
        }
    }

    protected Buddy getItem(JSONObject json, int currentCount, int lastIndex) throws Exception {
        Buddy buddy = Buddy.createFromJSON(json);
        long ts = buddy.getLastSeen();
        // A zero last-seen time returns the buddy without touching any state, even for the last
        // element, so the cursors keep their previous values.
        if (ts == 0) {
            return buddy;
        }

        if (!json.has("pt")) {
            // normal friend
            mHasNormalBuddyInLast = true;

            // check if it is last
            if (currentCount == lastIndex) {
                mFindLastNormal = ts;
            }
        } else {
            // priority, or offset found, will handle separately
            if (currentCount == lastIndex) {
                mFindLastRaise = json.getLong("pt") + TrackingInstant.sTSOffset;
            }

        }

        return buddy;
    }

    @Override
    protected String getRequestURL() {
        return Instant.URL_INSTANT + "aq";
    }

    public static void make(final Activity activity, final boolean init, final int instanceIndex,
                            final MyLocation loc, final ICallbackListBuddyInstant callback) {
        // No thread is used; the callback runs on the caller's thread with 19235.
        if (!UtilInstant.isNetworkAvailable(activity)) {
            callback.updateList(19235, null);
            return;
        }

        if (init) {
            InstantFindFragment.sLastFindMoreReadTime = System
                    .currentTimeMillis();
        }
        TrackingInstant.THREAD_POOL.execute(() -> {

            try {
                final FindMoreTimeInstantReq req = new FindMoreTimeInstantReq(
                        init, instanceIndex, loc);
                final int result = req.getJSONResult();
                if (result == 0) {
                    mLastFindTS = System.currentTimeMillis();
                    final ArrayList<Buddy> list = req.getResultList();
                    // The merge runs on the UI thread, so mFindMoreList is changed only there; the
                    // callback receives just this response's list, not the merged one.
                    activity.runOnUiThread(() -> {
                        try {
                            try {

                                for (Buddy buddy : list) {
                                    mStrangerCache.put(buddy.getAddress(), buddy);
                                    // On a match the existing object is kept and only its
                                    // last-seen time is refreshed.
                                    int index = mFindMoreList.indexOf(buddy);
                                    if (index == -1) {
                                        mFindMoreList.add(buddy);
                                    } else {
                                        // exists
                                        Buddy oneInList = mFindMoreList.get(index);
                                        if (oneInList != null) {
                                            // refresh time
                                            oneInList.setLastSeen(buddy.getLastSeen());
                                        }
                                    }
                                }

                            } catch (final Exception e) {
                                // ignored
                            }

                        } catch (final ConcurrentModificationException e) {
                            Log.e(TAG,
                                    "got concurrent exception in findMoreTime!!!(Should be fixed in future");

                        }
                        callback.updateList(result, list);
                    });
                } else {
                    callback.updateList(result, null);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including the constructor's missing-country one, is reported as
                // 159 from the pool thread, as are non-zero results above.
                callback.updateList(159, null);
            }

        });
    }

    public static ArrayList<Buddy> getFindMoreList() {
        // Returns the live static list, so callers see, and can change, the shared collection.
        return mFindMoreList;
    }

    /**
     * Afterwards the next non-init request takes the no-normal-buddy branch with ts 0 and of 0,
     * the same as a first load; mStrangerCache, mLastFindTS and LAST_UPDATE_VERSION_CODE are kept.
     */
    public static void clear() {
        mFindMoreList.clear();
        mFindTS = 0;
        mFindLatestTS = 0;
        mHasNormalBuddyInLast = false;
        mFindLastRaise = mFindLastNormal = 0;
        mLastReturnedOffset = 0;

    }

    private static long mLastFindClearTS = 0;

    /**
     * True when more than an hour has passed since the stamp, which restarts it; otherwise true
     * only while the merged list is empty. The stamp starts at 0, so the first call returns true.
     */
    public static boolean shouldClearLastFindResultIfNecessary() {
        final long currTime = System.currentTimeMillis();
        // one hour
        if ((currTime - mLastFindClearTS) > 3600000) {
            mLastFindClearTS = currTime;
            return true;
        }
        return getFindMoreList().size() == 0;
    }

    public static void setLastFindResultTS() {
        mLastFindClearTS = System.currentTimeMillis();
    }

    /**
     * get Buddies from local cache
     */
    public static void findMoreTimeLocally(final Context context,
                                           final ICallbackListBuddyInstant callback) {
        try {
            if (getFindMoreList().size() > 0) {
                callback.updateList(0, null);
            } else {
                callback.updateList(0, null);

            }
        } catch (final Exception e) {
            Log.e(TAG, "ERROR in findMoreTimeLocally!!", e);
        }

    }

    /**
     * Required by the base class; this class's iterator calls the three-argument getItem instead.
     */
    @Override
    protected Buddy getItem(JSONObject curr) throws Exception {
        return null;
    }


}
