/*
 * Checks the distance text for points around a Tokyo origin in two units: a US location set
 * through OptionInstant yields miles, and a Japanese one yields kilometres. It also checks
 * UtilInstant's length, digit and leading-zero rules for hiNos.
 */
package com.melrabex.chatroulette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lordevo.theme.cappuccino.StandInBase;
import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.OptionInstant;

import common.utils.LocationMgrInstant;
import common.utils.UtilInstant;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UtilRulesTest extends StandInBase {
    private static final double LAT = 35.658, LON = 139.7016;

    private static String dist(Context c, double lat, double lon, boolean longForm) {
        return LocationMgrInstant.calculateDistanceStr(c, LAT, LON, lat, lon, longForm);
    }

    @Test
    public void distanceTextInTheCountrysUnit() {
        final Context c = RuntimeEnvironment.getApplication();
        final MyLocation jp = new MyLocation(LAT, LON, "JP", "Tokyo", "Shibuya");
        try {
            OptionInstant.refreshUnitLength(c, new MyLocation(34.05, -118.24, "US", "California", ""));
            // A zero distance still reads 0.1 mi, because miles are floored at 0.1.
            assertEquals("0.1 mi", dist(c, LAT, LON, false));
            assertEquals("0.8 mi away", dist(c, 35.6702, 139.7026, true));
            assertEquals("2.5 mi", dist(c, 35.6938, 139.7036, false));
            assertEquals("15 mi", dist(c, 35.4437, 139.638, false));

            OptionInstant.refreshUnitLength(c, jp);
            // Zero metres is raised to the 10 m floor.
            assertEquals("10 m", dist(c, LAT, LON, false));
            // 0.00894 degrees of latitude is about 0.9941 km, which is 99 tens of metres, so the
            // text is 990 m. 0.00899 degrees is about 0.9996 km, which rounds to 100 tens, takes
            // the km branch and prints with at most one decimal as 1.
            assertEquals("990 m away", dist(c, LAT + 0.00894, LON, true));
            assertEquals("1 km", dist(c, LAT + 0.00899, LON, false));
            assertEquals("1.4 km away", LocationMgrInstant.calculateDistanceStr(c, LAT, LON, 35.6702, 139.7026));
            assertEquals("25 km", dist(c, 35.4437, 139.638, false));
        } finally {
            // Leaves the unit on kilometres even when an assertion above fails.
            OptionInstant.refreshUnitLength(c, jp);
        }
    }

    @Test
    public void hiNoRules() {
        for (String ok : new String[]{"1234", "30518274", "987654321012"}) {
            assertTrue(ok, UtilInstant.isValidHiNo(ok));
        }
        // The lengths 0, 3 and 13 fail, and so do a leading zero, a letter and a leading space.
        for (String bad : new String[]{null, "", "123", "9876543210123", "0123", "12a4", "p", " 1234"}) {
            assertFalse(bad, UtilInstant.isValidHiNo(bad));
        }
        assertTrue(UtilInstant.isSupportHiNo("1234"));
        assertTrue(UtilInstant.isSupportHiNo("99999"));
        assertFalse(UtilInstant.isSupportHiNo("123456"));
        // A support number must first be a valid hiNo, so a leading zero fails even at 5 digits.
        assertFalse(UtilInstant.isSupportHiNo("01234"));
        assertFalse(UtilInstant.isSupportHiNo("123"));
    }
}
