/*
 * Holds a plain coordinate pair; both fields keep the unset marker until a caller fills them.
 */
package qsbk.app.core.location;

public class LocationData {

    /**
     * Minus one thousand lies outside every valid degree range, so a field that still holds it was
     * never set.
     */
    public static final double NON_LOCATION = -1000;

    public double longitude = NON_LOCATION;
    public double latitude = NON_LOCATION;
}
