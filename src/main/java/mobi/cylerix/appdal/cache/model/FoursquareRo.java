/*
 * Realm model for one cached Foursquare payload: compressed JSON bytes, the latitude and longitude
 * it belongs to, and created and expiry timestamps. The public getters and setters do not touch
 * the fields directly. They call the realmGet$/realmSet$ accessors, which a Realm proxy subclass
 * overrides, so a managed instance reads and writes the database while an unmanaged one just uses
 * these fields.
 */
package mobi.cylerix.appdal.cache.model;

import io.realm.FoursquareRoRealmProxyInterface;
import io.realm.RealmModel;
import io.realm.annotations.RealmClass;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

@RealmClass
public class FoursquareRo implements RealmModel, FoursquareRoRealmProxyInterface {

    /**
     * The stored payload, in whatever encoding the caller chose; this class neither compresses nor
     * decompresses it.
     */
    private byte[] compressedJson;

    private double latitude;

    private double longitude;

    private Date created;

    /**
     * The instant after which the row counts as stale. Nothing here sets a default, so it stays
     * null until setExpired is called.
     */
    private Date expired;

    /**
     * Only a Realm-generated proxy instance gets its object context injected; a plain new
     * FoursquareRo() skips this and stays unmanaged.
     */
    public FoursquareRo() {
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
     * On a managed instance, Realm requires setters to run inside a write transaction.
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
