package common.utils;

import android.content.Context;

import com.lordevo.theme.base.R;
import com.melrabex.chatroulette.interfaces.UpdateListener;
import com.melrabex.chatroulette.request.IRequestLine;
import com.melrabex.chatroulette.structs.MyLocation;
import com.renlevik.instant.Instant;
import com.velbetro.sayhi.OptionInstant;
import com.velbetro.sayhi.TrackingInstant;

import java.text.NumberFormat;

public class LocationMgrInstant {

    private static final double EARTH_RADIUS_KM = 6371.0088;
    private static final double KM_PER_MILE = 1.609344;

    public static String calculateDistanceStr(Context context, double lat1, double lon1,
                                              double lat2, double lon2) {
        return calculateDistanceStr(context, lat1, lon1, lat2, lon2, true);
    }

    /**
     * The great-circle distance in the unit OptionInstant chose. In kilometres, a distance that
     * rounds to less than 1000 m is whole metres rounded to tens (at least 10 m). Otherwise it has
     * one decimal below 10 units and none from 10 on, miles at least 0.1: "850 m", "1.2 km",
     * "12 km", "0.4 mi", "37 mi". The long form adds "away": "1.2 km away".
     */
    public static String calculateDistanceStr(Context context, double lat1, double lon1,
                                              double lat2, double lon2, boolean longForm) {
        final double km = distanceKm(lat1, lon1, lat2, lon2);
        final long tensOfMetres = Math.round(km * 100);
        final NumberFormat nf = NumberFormat.getNumberInstance();
        final String text;
        if (OptionInstant.isUnitMiles()) {
            final double miles = km / KM_PER_MILE;
            nf.setMaximumFractionDigits(miles < 10 ? 1 : 0);
            text = context.getString(R.string.distance_mi, nf.format(Math.max(miles, 0.1)));
        } else if (tensOfMetres < 100) {
            final long metres = Math.max(10, tensOfMetres * 10);
            nf.setMaximumFractionDigits(0);
            text = context.getString(R.string.distance_m, nf.format(metres));
        } else {
            nf.setMaximumFractionDigits(km < 10 ? 1 : 0);
            text = context.getString(R.string.distance_km, nf.format(km));
        }
        return longForm ? context.getString(R.string.distance_away, text) : text;
    }

    /**
     * Haversine distance in kilometres.
     */
    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        final double dLat = Math.toRadians(lat2 - lat1);
        final double dLon = Math.toRadians(lon2 - lon1);
        final double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /**
     * Asks the server where this device's IP address is. Offline, the listener gets 19235 at
     * once on the caller's thread. Otherwise it is called on the pool thread: 0 with a
     * MyLocation, the server's code (or 888 for a bad reply) with null, or 159 with null on any
     * other exception.
     */
    public static void parseLocationByIP(Context context, UpdateListener listener) {
        if (!UtilInstant.isNetworkAvailable(context)) {
            listener.onUpdate(19235, null);
            return;
        }
        TrackingInstant.THREAD_POOL.execute(() -> {
            try {
                final IRequestLine req = new IRequestLine(false, true) {
                    {
                        request.add("gt", "ipl"); // location by ip
                    }

                    @Override
                    protected String getRequestURL() {
                        return Instant.URL_INSTANT + "aq";
                    }
                };
                final int result = req.getJSONResult();
                if (result == 0) {
                    listener.onUpdate(0, MyLocation.createFromJSON(req.response.getJSONObject("d")));
                } else {
                    listener.onUpdate(result, null);
                }
            } catch (final Exception e) {
                Log.e("LocationMgr", "ERROR in parseLocationByIP", e);
                listener.onUpdate(159, null);
            }
        });
    }
}
