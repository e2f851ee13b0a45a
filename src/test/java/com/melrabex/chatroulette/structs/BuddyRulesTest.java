/*
 * Checks how Buddy turns the server's JSON keys into status flags, VIP labels, social-binding
 * flags and last-seen text. parse builds a complete record from one fixed base and overrides the
 * chosen keys, so each case varies only what it names. A fixed clock makes the last-seen
 * boundaries exact to the millisecond.
 */
package com.melrabex.chatroulette.structs;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lordevo.theme.cappuccino.StandInBase;

import java.util.Iterator;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class BuddyRulesTest extends StandInBase {
    /**
     * The base record's ls is two minutes before this instant, which is why an unchanged record
     * reads "last seen 2 min ago".
     */
    private static final long NOW = 1700000000000L;
    /**
     * Milliseconds per unit: 60000, 3600000 and 86400000.
     */
    private static final long MIN = 60000L, HOUR = 60 * MIN, DAY = 24 * HOUR;

    /** A Buddy object with every key the server sends, the given keys replaced. */
    private static Buddy parse(String keys) throws Exception {
        // Unquoted keys and single-quoted strings are accepted by org.json's lenient parser.
        final JSONObject o = new JSONObject("{h:'60417725',n:'Ren',g:0,ag:33,ls:" + (NOW - 2 * MIN)
                + ",l:{lc:[139.6533,35.6464],c:'JP',a:'Tokyo',i:'Setagaya'},ic:'a04.png',ut:0,nn:0,"
                + "st:'',fv:0,po:0,sc:0,sb:0,fbv:0,twv:0}");
        final JSONObject x = new JSONObject("{" + keys + "}");
        for (Iterator<String> it = x.keys(); it.hasNext(); ) {
            final String k = it.next();
            // put replaces a key already in the base, so "ut:2" overwrites ut:0; keys absent from
            // the base are added.
            o.put(k, x.get(k));
        }
        return Buddy.createFromJSON(o);
    }

    @Test
    public void typeBitsVipLevelAndSocialBindings() throws Exception {
        // With ut 2 and nn 5, the label takes its S prefix from the VIP type and its digit from
        // nn, giving "SVIP5".
        final Buddy svip = parse("ut:2,nn:5");
        assertEquals(2, svip.getUserTypeVIP());
        assertEquals("SVIP5", Buddy.getVIPLevel(svip.getUserType(), svip.getNearNoti()));
        // Level 0 yields the bare label with no digit.
        assertEquals("VIP", Buddy.getVIPLevel(parse("ut:1").getUserType(), 0));
        // 65 is 0x41, the verified bit 0x40 plus VIP type 1, so the VIP type still reads 1 and nn
        // 2 gives "VIP2".
        final Buddy verifiedVip = parse("ut:65,nn:2");
        assertEquals(1, Buddy.getVIPType(verifiedVip.getUserType()));
        assertEquals("VIP2", Buddy.getVIPLevel(verifiedVip.getUserType(), verifiedVip.getNearNoti()));
        // 16 is the banned bit alone, with no VIP type, so the label is empty whatever the level.
        assertEquals("", Buddy.getVIPLevel(16, 3));

        // ut, VIP, banned, removed, verified, invisible
        final int[][] bits = {{0, 0, 0, 0, 0, 0}, {0x10, 0, 1, 0, 0, 0}, {0x20, 0, 0, 1, 0, 0},
                {0x41, 1, 0, 0, 1, 0}, {0x80, 0, 0, 0, 0, 1}, {0xF2, 1, 1, 1, 1, 1}};
        // Columns are ut and then the expected flags; 0xF2 is 0x80|0x40|0x20|0x10|0x02, every
        // status bit plus VIP type 2, so all five read true.
        for (int[] c : bits) {
            final Buddy b = parse("ut:" + c[0]);
            // The message names the ut of a failing row.
            final String at = "ut " + c[0];
            assertEquals(at, c[1] == 1, b.isVIP());
            assertEquals(at, c[2] == 1, b.isBanned());
            // The static form must agree with the instance method on the same raw ut.
            assertEquals(at, c[2] == 1, Buddy.isBanned(b.getUserType()));
            assertEquals(at, c[3] == 1, b.isAccountRemoved());
            assertEquals(at, c[4] == 1, b.isVerified());
            assertEquals(at, c[5] == 1, b.isInvisible());
        }

        // sb, social, facebook, twitter: read from a Buddy that holds nothing but the score
        final int[][] social = {{0, 0, 0, 0}, {1, 1, 1, 0}, {2, 1, 0, 1}, {3, 1, 1, 1}};
        // Rows show sb bit 0 as Facebook and bit 1 as Twitter, and any nonzero sb as a social
        // binding.
        for (int[] c : social) {
            final Buddy b = new Buddy("60417725", "Ren", 0);
            // The parsed Buddy packs sc, sb, fbv and twv into one field, which is copied across as
            // is.
            b.setScoreWithAppendingFields(parse("sc:127,sb:" + c[0] + ",fbv:2,twv:1").mScoreWithAppendingFields);
            assertEquals(c[1] == 1, b.isSocialBinding());
            assertEquals(c[2] == 1, b.isFacebookBinding());
            assertEquals(c[3] == 1, b.isTwitterBinding());
            // The visibilities stay 2 and 1 in every row, so they are read apart from the binding
            // bits.
            assertEquals(2, b.getFacebookPageVisibility());
            assertEquals(1, b.getTwitterPageVisibility());
        }
    }

    @Test
    public void lastSeenTextBoundaries() throws Exception {
        final Context c = RuntimeEnvironment.getApplication();
        assertEquals("last seen 2 min ago", parse("").getLastSeenString(c, NOW).toString());
        // ut 128 is the invisible bit, which hides the two-minute age behind "recently".
        assertEquals("last seen recently", parse("ut:128").getLastSeenString(c, NOW).toString());
        // A last-seen time of 0 also yields "recently".
        assertEquals("last seen recently", Buddy.getLastSeenString(c, 0, NOW, false));

        // Each unit starts exactly one unit back and one millisecond less stays in the smaller
        // unit; for example NOW - HOUR + 1 is 3599999 ms back, read as 59 min. A time in the
        // future reads "just now", and 30 days or more reads "a long time ago".
        final Object[][] cases = {{NOW + 5000, "just now"}, {NOW - MIN + 1, "just now"},
                {NOW - MIN, "1 min ago"}, {NOW - HOUR + 1, "59 min ago"}, {NOW - HOUR, "1 h ago"},
                {NOW - DAY + 1, "23 h ago"}, {NOW - DAY, "1 d ago"}, {NOW - 30 * DAY + 1, "29 d ago"},
                {NOW - 30 * DAY, "a long time ago"}};
        for (Object[] t : cases) {
            // The cast unboxes the long stored in the Object row.
            assertEquals("last seen " + t[1], Buddy.getLastSeenString(c, (Long) t[0], NOW, false));
        }
    }
}
