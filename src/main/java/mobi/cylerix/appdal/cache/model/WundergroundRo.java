/*
 * Realm model for one cached Wunderground response. OfflineWundergroundDao fills it with
 * serialized, gzipped JSON, the requested coordinate, the save time and an expiry seven days
 * later. The DAO then picks the nearest row by latitude and longitude, and deletes rows by the
 * expired field. Accessors forward to realmGet$/realmSet$, which Realm's proxy overrides, so
 * managed rows read and write the database.
 */
package mobi.cylerix.appdal.cache.model;

import io.realm.RealmModel;
import io.realm.WundergroundRoRealmProxyInterface;
import io.realm.annotations.RealmClass;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

@RealmClass
public class WundergroundRo implements RealmModel, WundergroundRoRealmProxyInterface {

    /**
     * Gzipped serialized String bytes as written by OfflineWundergroundDao.save; read back in
     * reverse order by request.
     */
    private byte[] compressedJson;

    private double latitude;

    private double longitude;

    private Date created;

    /**
     * The field name "expired" is used as a string in OfflineWundergroundDao.deleteExpired, so
     * renaming it here breaks that query.
     */
    private Date expired;

    /**
     * Only proxy instances have their Realm context injected; rows made by realm.createObject in
     * the DAO are proxies.
     */
    public WundergroundRo() {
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
     * The DAO calls these setters inside executeTransactionAsync, because writes to a managed row
     * need a write transaction.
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
