package com.melrabex.chatroulette.request;

import common.utils.Log;

import org.json.JSONObject;

/**
 * A request whose reply is one object: {@link #response} holds the whole reply after
 * {@link #getJSONResult()}.
 */
public abstract class IRequestLine extends IRequest {

    public JSONObject response;

    private final boolean mPost;

    public IRequestLine(boolean addSessionId, boolean post) {
        super(addSessionId);
        mPost = post;
    }

    /**
     * Returns 103 without any network call when a session is needed and none is set, the
     * reply's "r" otherwise, and 888 when the call or the reply fails (no "r" included).
     */
    public int getJSONResult() {
        try {
            if (sSessionId == null && mAddSessionId) {
                return 103;// invalid sessionId
            }
            response = request.getJSON(getRequestURL(), mPost);
            return response.getInt("r");
        } catch (final Exception e) {
            Log.e(this.getClass(), "ERROR in getJSONResult()", e);
            return 888;
        }
    }
}
