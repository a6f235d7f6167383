/*
 * Reads the last stored position back from preferences and turns it into a coordinate object.
 * Anything it cannot parse yields null.
 */
package qsbk.app.core.location;

import android.text.TextUtils;

import qsbk.app.core.utils.PrefUtils;

public class LocationUtils {

    /**
     * The location saved in the pref "last_location" as "lat,lng"; null when none is saved.
     */
    public static LocationData getLastSavedLocation(boolean allowExpired) {
        String saved = PrefUtils.instance().getString("last_location", null);
        if (TextUtils.isEmpty(saved)) {
            return null;
        }
        // Exactly one comma is needed: "39.9,116.4" gives two parts, while "1,2,3" or a value with
        // no comma is rejected.
        String[] parts = saved.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            LocationData data = new LocationData();
            // Spaces around each number are trimmed, so "39.9, 116.4" also parses; the first part
            // is the latitude.
            data.latitude = Double.parseDouble(parts[0].trim());
            data.longitude = Double.parseDouble(parts[1].trim());
            return data;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
