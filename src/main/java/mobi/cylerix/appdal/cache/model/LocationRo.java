/*
 * Realm model that stores a snapshot of an Android Location fix: provider, fix time, latitude,
 * longitude and accuracy. from turns a Location into a row, toLocation turns a row back into a
 * Location, and set copies fix data from another row. Every accessor goes through
 * realmGet$/realmSet$, which a Realm proxy subclass overrides, so a managed row reads and writes
 * the database and an unmanaged one uses the fields.
 */
package mobi.cylerix.appdal.cache.model;

import android.location.Location;

import io.realm.LocationRoRealmProxyInterface;
import io.realm.RealmModel;
import io.realm.annotations.RealmClass;
import io.realm.internal.RealmObjectProxy;

@RealmClass
public class LocationRo implements RealmModel, LocationRoRealmProxyInterface {

    /**
     * Copied from Location.getTime, which is milliseconds since the Unix epoch.
     */
    private long time;

    private String provider;

    private double latitude;

    private double longitude;

    /**
     * Copied from Location.getAccuracy, which is in meters.
     */
    private float accuracy;

    /**
     * Returns null for a null input rather than throwing. Otherwise it copies five values through
     * the full constructor, so the result is an unmanaged object.
     */
    public static LocationRo from(Location location) {

        if (location == null) {
            return null;
        }

        return new LocationRo(
                location.getProvider(),
                location.getTime(),
                location.getLatitude(),
                location.getLongitude(),
                location.getAccuracy()
        );

    }

    public LocationRo() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * The context is injected before any value is set. The values go through realmSet$ rather than
     * straight into the fields, so a proxy built with this constructor stores them through its
     * overrides.
     */
    public LocationRo(String provider, long time, double latitude, double longitude,
            float accuracy) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$provider(provider);
        realmSet$time(time);
        realmSet$latitude(latitude);
        realmSet$longitude(longitude);
        realmSet$accuracy(accuracy);
    }

    public float getAccuracy() {
        return realmGet$accuracy();
    }

    public double getLatitude() {
        return realmGet$latitude();
    }

    public double getLongitude() {
        return realmGet$longitude();
    }

    public String getProvider() {
        return realmGet$provider();
    }

    public long getTime() {
        return realmGet$time();
    }

    @Override
    public float realmGet$accuracy() {
        return accuracy;
    }

    @Override
    public double realmGet$latitude() {
        return latitude;
    }

    @Override
    public double realmGet$longitude() {
        return longitude;
    }

    @Override
    public String realmGet$provider() {
        return provider;
    }

    @Override
    public long realmGet$time() {
        return time;
    }

    @Override
    public void realmSet$accuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    @Override
    public void realmSet$latitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public void realmSet$longitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public void realmSet$provider(String provider) {
        this.provider = provider;
    }

    @Override
    public void realmSet$time(long time) {
        this.time = time;
    }

    /**
     * Copies time, accuracy, latitude and longitude, but not provider, so the target keeps its own
     * provider: a "gps" row set from a "network" row still reads "gps". other must not be null.
     */
    public void set(LocationRo other) {
        setTime(other.getTime());
        setAccuracy(other.getAccuracy());
        setLatitude(other.getLatitude());
        setLongitude(other.getLongitude());
    }

    public void setAccuracy(float accuracy) {
        this.realmSet$accuracy(accuracy);
    }

    public void setLatitude(double latitude) {
        this.realmSet$latitude(latitude);
    }

    public void setLongitude(double longitude) {
        this.realmSet$longitude(longitude);
    }

    public void setProvider(String provider) {
        this.realmSet$provider(provider);
    }

    public void setTime(long time) {
        this.realmSet$time(time);
    }

    /**
     * Builds a new Location on each call, holding only these five values; fields such as altitude
     * or speed are not stored and stay unset. Changes to the returned Location are not written
     * back to this row.
     */
    public Location toLocation() {
        Location location = new Location(realmGet$provider());
        location.setTime(realmGet$time());
        location.setLatitude(realmGet$latitude());
        location.setLongitude(realmGet$longitude());
        location.setAccuracy(realmGet$accuracy());
        return location;
    }

    /**
     * Reads through the accessors, so a managed row prints its database values rather than the
     * unused plain fields.
     */
    @Override
    public String toString() {
        return "LocationRo{"
                + "provider='" + realmGet$provider() + '\''
                + ", time=" + realmGet$time()
                + ", latitude=" + realmGet$latitude()
                + ", longitude=" + realmGet$longitude()
                + ", accuracy=" + realmGet$accuracy()
                + '}';
    }

}
