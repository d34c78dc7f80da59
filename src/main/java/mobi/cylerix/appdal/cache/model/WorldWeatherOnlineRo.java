/*
 * Realm model for one cached World Weather Online response: compressed JSON bytes, the latitude
 * and longitude queried, and created and expiry dates. Each public accessor forwards to its
 * realmGet$/realmSet$ method. Realm's generated proxy overrides those methods, so on a managed
 * object reads and writes reach the database, while on an unmanaged one they only change the
 * fields here.
 */
package mobi.cylerix.appdal.cache.model;

import io.realm.RealmModel;
import io.realm.WorldWeatherOnlineRoRealmProxyInterface;
import io.realm.annotations.RealmClass;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

@RealmClass
public class WorldWeatherOnlineRo implements RealmModel, WorldWeatherOnlineRoRealmProxyInterface {

    /**
     * The payload as supplied by the caller; this model does not compress or decompress it.
     */
    private byte[] compressedJson;

    private double latitude;

    private double longitude;

    private Date created;

    /**
     * The expiry instant. It is null until a caller sets it, since the class assigns no default
     * and never checks it.
     */
    private Date expired;

    /**
     * Context injection applies only to Realm proxy instances; new WorldWeatherOnlineRo() builds a
     * detached object.
     */
    public WorldWeatherOnlineRo() {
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
     * On a managed row this must run inside a Realm write transaction.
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
