/*
 * Realm model holding one cached geocoding response as compressed JSON bytes, plus its latitude
 * and longitude and its created and expired dates. The accessors delegate to realmGet$/realmSet$
 * methods. Realm's generated proxy overrides these methods for managed rows, so reads and writes
 * reach the database; for a detached instance they touch only the fields below.
 */
package mobi.cylerix.appdal.cache.model;

import io.realm.GeocodingRoRealmProxyInterface;
import io.realm.RealmModel;
import io.realm.annotations.RealmClass;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

@RealmClass
public class GeocodingRo implements RealmModel, GeocodingRoRealmProxyInterface {

    /**
     * Stored as given; the class adds no encoding of its own.
     */
    private byte[] compressedJson;

    private double latitude;

    private double longitude;

    private Date created;

    /**
     * The expiry timestamp; it is null until set, and nothing in this class acts on it.
     */
    private Date expired;

    /**
     * Only proxy instances created by Realm get an object context injected; new GeocodingRo()
     * builds a detached object.
     */
    public GeocodingRo() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public byte[] getCompressedJson() {
        return realmGet$compressedJson();
    }

    public Date getCreated() {
        return realmGet$created();
    }

    public Date getExpired() {
        return realmGet$expired();
    }

    public double getLatitude() {
        return realmGet$latitude();
    }

    public double getLongitude() {
        return realmGet$longitude();
    }

    @Override
    public byte[] realmGet$compressedJson() {
        return compressedJson;
    }

    @Override
    public Date realmGet$created() {
        return created;
    }

    @Override
    public Date realmGet$expired() {
        return expired;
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
    public void realmSet$compressedJson(byte[] compressedJson) {
        this.compressedJson = compressedJson;
    }

    @Override
    public void realmSet$created(Date created) {
        this.created = created;
    }

    @Override
    public void realmSet$expired(Date expired) {
        this.expired = expired;
    }

    @Override
    public void realmSet$latitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public void realmSet$longitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Setting a value on a managed GeocodingRo must happen inside a Realm write transaction.
     */
    public void setCompressedJson(byte[] compressedJson) {
        realmSet$compressedJson(compressedJson);
    }

    public void setCreated(Date created) {
        realmSet$created(created);
    }

    public void setExpired(Date expired) {
        realmSet$expired(expired);
    }

    public void setLatitude(double latitude) {
        realmSet$latitude(latitude);
    }

    public void setLongitude(double longitude) {
        realmSet$longitude(longitude);
    }

}
