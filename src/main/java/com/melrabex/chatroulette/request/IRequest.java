package com.melrabex.chatroulette.request;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Base of every request to the chat server. Subclasses add their parameters to {@link #request}
 * in the constructor and name the endpoint in {@link #getRequestURL()}.
 */
public abstract class IRequest {

    /**
     * The session of the signed-in user, null while there is none. Requests built with
     * addSessionId carry it as "sid".
     */
    public static String sSessionId;

    protected boolean mAddSessionId;

    protected final ParamList request = new ParamList();

    public IRequest(boolean addSessionId) {
        mAddSessionId = addSessionId;
        if (mAddSessionId && sSessionId != null) {
            request.add("sid", sSessionId);
        }
    }

    protected abstract String getRequestURL();

    /**
     * The parameters of one request, kept in the order added. Values go out as given, so callers
     * URL-encode the ones that need it.
     */
    public static class ParamList {
        private static final int CONNECT_TIMEOUT_MS = 15000;
        private static final int READ_TIMEOUT_MS = 20000;

        private final StringBuilder mBody = new StringBuilder();

        public void add(String key, String value) {
            if (mBody.length() > 0) {
                mBody.append('&');
            }
            mBody.append(key).append('=').append(value);
        }

        public void add(String key, int value) {
            add(key, String.valueOf(value));
        }

        public void add(String key, long value) {
            add(key, String.valueOf(value));
        }

        /**
         * Sends the parameters to url, as a form body when post is true and in the query string
         * otherwise, and parses the reply body as one JSON object. An HTTP error status, a
         * timeout or a body that is not JSON throws.
         */
        public JSONObject getJSON(String url, boolean post) throws Exception {
            final String params = mBody.toString();
            String target = url;
            if (!post && params.length() > 0) {
                target = url + (url.indexOf('?') < 0 ? '?' : '&') + params;
            }
            final HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
            try {
                conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
                conn.setReadTimeout(READ_TIMEOUT_MS);
                conn.setUseCaches(false);
                if (post) {
                    final byte[] body = params.getBytes(StandardCharsets.UTF_8);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded; charset=UTF-8");
                    conn.setFixedLengthStreamingMode(body.length);
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body);
                    }
                }
                try (InputStream in = conn.getInputStream()) {
                    final ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    final byte[] chunk = new byte[4096];
                    int n;
                    while ((n = in.read(chunk)) != -1) {
                        buf.write(chunk, 0, n);
                    }
                    return new JSONObject(buf.toString("UTF-8"));
                }
            } finally {
                conn.disconnect();
            }
        }
    }
}
