package com.velbetro.sayhi;

import android.content.Context;

/**
 * The text shown as a buddy's custom status.
 */
public class ProtocolInstant {

    /**
     * Longest compact status, in characters, before the ellipsis.
     */
    private static final int COMPACT_MAX_LENGTH = 40;

    /**
     * The status trimmed; null gives "".
     */
    public static String generateStatusShown(Context context, String customStatus) {
        return customStatus == null ? "" : customStatus.trim();
    }

    /**
     * The first line of the shown status, cut to COMPACT_MAX_LENGTH characters with an ellipsis
     * when longer: a 50-character line shows its first 40 and "…".
     */
    public static String generateStatusShownCompact(Context context, String customStatus) {
        String status = generateStatusShown(context, customStatus);
        final int newline = status.indexOf('\n');
        if (newline >= 0) {
            status = status.substring(0, newline).trim();
        }
        if (status.length() > COMPACT_MAX_LENGTH) {
            status = status.substring(0, COMPACT_MAX_LENGTH) + "\u2026";
        }
        return status;
    }
}
