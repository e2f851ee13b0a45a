/*
 * Drives the request classes against the server StandInBase starts, checking several behaviours.
 * FindMoreTimeInstantReq paging fills its shared merged list and resumes after a page of only pt
 * entries. The result codes for a missing session and unusable replies are checked, along with the
 * codes make passes to callbacks and the immediate offline answers. Answers arrive on pool
 * threads, so each test collects one callback result in mGot and waitFor runs the main looper
 * until it appears. restore puts back the default locale, sTSOffset and sSessionId, which the
 * tests change.
 */
package com.melrabex.chatroulette.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.lordevo.theme.cappuccino.StandInBase;
import com.melrabex.chatroulette.interfaces.ITaskCallbackGroup;
import com.melrabex.chatroulette.interfaces.UpdateListener;
import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.Group;
import com.melrabex.chatroulette.structs.MyLocation;
import com.renlevik.instant.Instant;
import com.velbetro.sayhi.TrackingInstant;

import common.utils.LocationMgrInstant;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class RequestRulesTest extends StandInBase {
    private static final MyLocation TOKYO = new MyLocation(35.658, 139.7016, "JP", "Tokyo", "Shibuya");
    private final Locale mLocale = Locale.getDefault();
    /**
     * Holds the last callback's code and payload. It is cleared before each call so that waitFor
     * sees only the new answer.
     */
    private final AtomicReference<Object[]> mGot = new AtomicReference<>();
    private final UpdateListener mListener = (r, o) -> mGot.set(new Object[]{r, o});
    private Activity mActivity;

    @Before
    public void startActivity() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void restore() {
        Locale.setDefault(mLocale);
        TrackingInstant.sTSOffset = 0;
        IRequest.sSessionId = null;
    }

    @SuppressWarnings("unchecked")
    private List<Buddy> find(boolean init, MyLocation loc) {
        mGot.set(null);
        // The callback stores every result whatever its code, so a failed call still ends the
        // wait, with a null list.
        FindMoreTimeInstantReq.make(mActivity, init, 0, loc, (r, list) -> mGot.set(new Object[]{r, list}));
        waitFor(() -> mGot.get() != null);
        return (List<Buddy>) mGot.get()[1];
    }

    @Test
    public void findPagesByOffsetMergesWithoutDuplicatesAndEndsEmpty() {
        final List<Buddy> first = find(true, TOKYO);
        // The init request leaves LAST_UPDATE_VERSION_CODE at 610, after StandInBase set it to 0.
        assertEquals(610, FindMoreTimeInstantReq.LAST_UPDATE_VERSION_CODE);
        assertEquals(10, first.size());
        assertEquals("30518274", first.get(0).getAddress());
        final List<Buddy> second = find(false, TOKYO);
        assertEquals(10, second.size());
        assertEquals("77281653", second.get(0).getAddress());
        // Pages of 10, 10 and 3 use up the data. Each further call answers code 0 with an empty
        // list rather than an error.
        assertEquals(3, find(false, TOKYO).size());
        assertEquals(0, mGot.get()[0]);
        assertTrue(find(false, TOKYO).isEmpty());
        assertEquals(0, mGot.get()[0]);

        final ArrayList<Buddy> all = FindMoreTimeInstantReq.getFindMoreList();
        final HashSet<String> addresses = new HashSet<>();
        for (Buddy b : all) {
            addresses.add(b.getAddress());
        }
        // Equal counts of entries and distinct addresses show that each of the 23 returned entries
        // sits in the shared list exactly once.
        assertEquals(23, all.size());
        assertEquals(23, addresses.size());

        final long seen = all.get(0).getLastSeen();
        // A fresh init request must update the entry already held rather than append a copy: the
        // list stays at 23 and the altered last-seen time is restored.
        all.get(0).setLastSeen(1);
        assertEquals(10, find(true, TOKYO).size());
        assertEquals(23, all.size());
        assertEquals(seen, all.get(0).getLastSeen());
    }

    @Test
    public void findAfterOnlyRaisedEntriesResumesFromLastRaiseTime() throws Exception {
        TrackingInstant.sTSOffset = 12345;
        final Constructor<FindMoreTimeInstantReq> c = FindMoreTimeInstantReq.class
                .getDeclaredConstructor(boolean.class, int.class, MyLocation.class);
        c.setAccessible(true);
        // The private constructor is reached by reflection so that the raw first page can be
        // fetched and cut down before it is parsed.
        final FindMoreTimeInstantReq req = c.newInstance(true, 0, TOKYO);
        final JSONArray d = req.request.getJSON(req.getRequestURL(), true).getJSONArray("d");
        final JSONArray raised = new JSONArray();
        for (int i = 0; i < d.length(); i++) {
            if (d.getJSONObject(i).has("pt")) {
                raised.put(d.getJSONObject(i));
            }
        }
        // Only entries with a pt field are kept, and the first page has two.
        assertEquals(2, raised.length());
        req.response = new JSONObject().put("r", 0).put("d", raised);
        // Consuming the iterator is what processes the trimmed reply. The next non-init find then
        // opens with 52093318 rather than the second page's 77281653.
        for (Iterator<Buddy> it = req.iterator(); it.hasNext(); ) {
            it.next();
        }

        final List<Buddy> next = find(false, TOKYO);
        assertEquals(10, next.size());
        assertEquals("52093318", next.get(0).getAddress());
    }

    @Test
    public void sessionAndBadReplyCodes() throws Exception {
        IRequest.sSessionId = null;
        // Without a session id, either constructor returns 103. With one set, the server's own
        // code, 1, comes back.
        assertEquals(103, new GroupGetProfileInstantReq("", "g01").getJSONResult());
        final Group g = Group.createFromJSON(new JSONObject("{\"gid\":\"g01\",\"n\":\"x\"}"));
        assertEquals(103, new GroupGetProfileInstantReq("", g).getJSONResult());
        IRequest.sSessionId = "s1";
        assertEquals(1, new GroupGetProfileInstantReq("", "g01").getJSONResult());

        // The ipl reply's d is an object, as parseLocationByIP reads it, so an iterating request
        // gets 888. An unserved path below gives 888 as well.
        final IRequestIter<String> dNotArray = new IRequestIter<String>(false) {
            {
                request.add("gt", "ipl");
            }

            @Override
            protected String getItem(JSONObject curr) {
                return "";
            }

            @Override
            protected String getRequestURL() {
                return Instant.URL_INSTANT + "aq";
            }
        };
        assertEquals(888, dNotArray.getJSONResult());
        final IRequestLine notFound = new IRequestLine(false, true) {
            @Override
            protected String getRequestURL() {
                return Instant.URL_INSTANT + "none";
            }
        };
        assertEquals(888, notFound.getJSONResult());
    }

    @Test
    public void makeReportsExceptionAndServerCodes() {
        // With no location given, the locale decides the outcome. Locale.US gets three entries,
        // while a bare en locale gets code 159 and a null list.
        Locale.setDefault(Locale.US);
        final List<Buddy> us = find(true, null);
        assertEquals(3, us.size());
        assertEquals("91530087", us.get(0).getAddress());

        Locale.setDefault(new Locale("en"));
        assertEquals(null, find(true, null));
        assertEquals(159, mGot.get()[0]);

        mGot.set(null);
        // A non-zero server code reaches the listener with a null payload, here 2.
        GetOthersProfileInstantReq.make(mActivity, "99999999", mListener);
        waitFor(() -> mGot.get() != null);
        assertArrayEquals(new Object[]{2, null}, mGot.get());
    }

    @Test
    public void offlineRequestsReportAtOnce() {
        // With no active network, each make answers 19235 on the test thread before returning, so
        // no waitFor is needed.
        shadowOf((ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        FindMoreTimeInstantReq.make(mActivity, true, 0, TOKYO, (r, list) -> mGot.set(new Object[]{r, list}));
        assertArrayEquals(new Object[]{19235, null}, mGot.getAndSet(null));
        GetOthersProfileInstantReq.make(mActivity, "30518274", mListener);
        assertArrayEquals(new Object[]{19235, null}, mGot.getAndSet(null));
        LocationMgrInstant.parseLocationByIP(mActivity, mListener);
        assertArrayEquals(new Object[]{19235, null}, mGot.getAndSet(null));
        GroupSearchNearbyInstantReq.make(mActivity, 0, TOKYO, new ITaskCallbackGroup() {
            @Override
            public void update(int code, Group g, String error) {
                mGot.set(new Object[]{code, error});
            }

            @Override
            public void updateList(int code, List<Group> list, String error) {
                mGot.set(new Object[]{code, list});
            }
        });
        // Offline, the group search calls update rather than updateList and passes the message as
        // error.
        assertArrayEquals(new Object[]{19235, "No network connection."}, mGot.get());
    }
}
