package com.velbetro.sayhi;

import android.content.Context;

import com.melrabex.chatroulette.structs.MyLocation;

import java.util.Arrays;
import java.util.List;

/**
 * The user's display options. Only the length unit so far.
 */
public class OptionInstant {

    /**
     * Countries whose people measure road distances in miles.
     */
    private static final List<String> MILE_COUNTRIES = Arrays.asList("US", "GB", "LR", "MM");

    private static boolean sUnitMiles;

    /**
     * Chooses miles when the location's country is one of MILE_COUNTRIES, kilometres otherwise
     * (an empty country too).
     */
    public static void refreshUnitLength(Context context, MyLocation loc) {
        sUnitMiles = MILE_COUNTRIES.contains(loc.country);
    }

    /**
     * True when distances are shown in miles (read by LocationMgrInstant).
     */
    public static boolean isUnitMiles() {
        return sUnitMiles;
    }
}
