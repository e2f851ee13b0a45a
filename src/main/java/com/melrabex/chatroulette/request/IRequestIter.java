/*
 * Base for requests whose response carries a list under d. getJSONResult() sends the request and
 * reads the result code r. On 0 it walks iterator(), which turns each array element into an item
 * through the subclass's getItem, and appends the non-null items to mListResult. getResultList()
 * and getJSONObjectResult() then expose the collected list and the raw response.
 */
package com.melrabex.chatroulette.request;

import common.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class IRequestIter<T> extends IRequest implements
        Iterable<T> {
    /**
     * Iterator cursor, starting at -1 and pre-incremented in next(); nothing here resets it, so an
     * instance walks its array once.
     */
    protected int k = -1;
    protected static final String TAG = "IRequestIter";
    protected int lastIndex;

    protected JSONObject response;

    protected final ArrayList<T> mListResult = new ArrayList<>();

    public IRequestIter(boolean addSessionId) {
        super(addSessionId);
    }

    protected abstract T getItem(final JSONObject curr)
            throws Exception;

    public int getJSONResult() {

        try {
            // Only requests built with addSessionId true need a session, and this check runs
            // before any network call.
            if (sSessionId == null && mAddSessionId) {
                return 103;// invalid sessionId
            }
            final String url = getRequestURL();

            response = request.getJSON(url, true);

            final int r = response.getInt("r");

            // A non-zero r is returned as is with an empty list; a missing r or a failed request
            // throws and becomes 888.
            if (r == 0) {
                final Iterator<T> iter = iterator();
                if (iter != null) {
                    while (iter.hasNext()) {
                        final T curr = iter.next();
                        if (curr != null) {
                            mListResult.add(curr);
                        }
                    }
                    return 0;
                } else {
                    Log.e(TAG, "server should return more than 1 result here but 0 is returned!!!!");
                    return 888;
                }


            }
            return r;
        } catch (final Exception e) {
            Log.e(this.getClass(), "ERROR in getJSONResult()", e);

            return 888;
        }

    }

    @Override
    public Iterator<T> iterator() {
        try {
            final JSONArray array = this.response.getJSONArray("d");
            if (array == null) {
                return null;
            }
            lastIndex = array.length() - 1;
            return new Iterator<T>() {
                @Override
                public boolean hasNext() {
                    // Example: three elements give lastIndex 2, and next() reads indexes 0, 1 and
                    // 2 before hasNext turns false; an empty array gives -1 and no items.
                    return k < lastIndex;
                }

                @Override
                public T next() {
                    try {
                        return getItem(array.getJSONObject(++k));
                    } catch (final Exception e) {
                        Log.e(TAG, "ERROR in Event.next!!!()", e);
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

    public ArrayList<T> getResultList() {
        return mListResult;
    }

    public JSONObject getJSONObjectResult() {
        return response;
    }
}
