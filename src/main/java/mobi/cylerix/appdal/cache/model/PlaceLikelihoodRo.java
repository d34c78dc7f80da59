/*
 * Realm model for one cached place-likelihood payload: compressed JSON bytes, the coordinate they
 * belong to, and created and expiry dates. Public getters and setters call the realmGet$/realmSet$
 * pair, not the fields directly. Realm's proxy subclass overrides that pair, so a managed instance
 * works on database storage and an unmanaged one keeps its values locally.
 */
package mobi.cylerix.appdal.cache.model;

import io.realm.PlaceLikelihoodRoRealmProxyInterface;
import io.realm.RealmModel;
import io.realm.annotations.RealmClass;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

@RealmClass
public class PlaceLikelihoodRo implements RealmModel, PlaceLikelihoodRoRealmProxyInterface {

    /**
     * Holds the bytes exactly as set; decoding them is up to the caller.
     */
    private byte[] compressedJson;

    private double latitude;

    private double longitude;

    private Date created;

    /**
     * The expiry date; it is null unless assigned, and this class does no expiry checks itself.
     */
    private Date expired;

    /**
     * Only proxy objects get the Realm context injected; plain construction yields an unmanaged
     * instance.
     */
    public PlaceLikelihoodRo() {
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
     * Realm requires an open write transaction to call this on a managed row.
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
