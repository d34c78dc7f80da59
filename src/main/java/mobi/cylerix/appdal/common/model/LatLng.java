/*
 * An immutable latitude and longitude.
 */
package mobi.cylerix.appdal.common.model;

/**
 * A point on the earth in degrees.
 */
public class LatLng {
    private final double lat;
    private final double lng;

    public LatLng(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    @Override
    public String toString() {
        // Doubles print through Double.toString, so (48.1, 11.5) gives "48.1,11.5", the lat,lng
        // form the services send.
        return lat + "," + lng;
    }
}
