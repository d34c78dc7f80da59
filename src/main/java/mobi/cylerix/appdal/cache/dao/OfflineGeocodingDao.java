/*
 * Stores geocoding JSON in Realm together with the coordinates it was fetched for, a creation time
 * and an expiry TIME_TO_EXPIRED days ahead, and serves the JSON of the stored row closest to a
 * given position. save() serializes and gzips the string inside an asynchronous transaction.
 * request() runs synchronously, finds the nearest row by LocationHelper distance, gunzips and
 * deserializes it, and passes the text to the Callback. deleteExpired() drops rows whose expiry
 * has passed, and clear() drops them all. All callers share one instance, and with it one Realm
 * and one callback.
 */
package mobi.cylerix.appdal.cache.dao;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.ByteArrayInputStream;
import java.util.Date;

import mobi.cylerix.appdal.cache.base.OfflineDatabase;
import mobi.cylerix.appdal.cache.model.GeocodingRo;
import mobi.cylerix.appdal.common.model.LatLng;
import mobi.cylerix.commonandroid.helper.LocationHelper;
import mobi.cylerix.commonandroid.logger.Logcat;
import mobi.cylerix.commonjava.tools.GZIPTools;
import mobi.cylerix.commonjava.tools.SerializationTools;

import org.apache.commons.lang3.time.DateUtils;

/**
 * Offline database implementation for geocoding json, looked up by position.
 */
public class OfflineGeocodingDao extends OfflineDatabase {

    private static OfflineGeocodingDao instance;

    /**
     * The first call fixes the instance and its Realm; any Realm passed later has no effect.
     */
    public static OfflineGeocodingDao getInstance(Realm realm) {
        if (instance == null) {
            instance = new OfflineGeocodingDao(realm);
        }
        return instance;
    }

    private OfflineGeocodingDao(Realm realm) {
        super(realm);
    }

    /**
     * Target of request() results; replaced by each setCallback, and when null, found results are
     * thrown away.
     */
    private Callback callback;

    /**
     * Clear all entries.
     */
    @Override
    public void clear() {
        // Synchronous transaction that empties the GeocodingRo table on the calling thread's
        // Realm.
        getRealm().beginTransaction();
        getRealm().delete(GeocodingRo.class);
        getRealm().commitTransaction();
    }

    @Override
    public void deleteExpired() {
        super.deleteExpired();

        // Blocking transaction that removes every row whose "expired" value is earlier than now.
        // For example, a row saved at noon on day 0 carries expiry noon on day 7 and is deleted by
        // the first call after that. The string has to match the model's expiry field name.
        getRealm().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.where(GeocodingRo.class).lessThan("expired", new Date())
                        .findAll()
                        .deleteAllFromRealm();
            }
        });
    }

    /**
     * Request Offline Database by {@link LatLng}.
     * @param position defines the current geographic position
     */
    public void request(final LatLng position) {
        Logcat.INFO.log(this, "request");

        GeocodingRo nearestGeocodingItem = null;

        RealmResults<GeocodingRo> geocodingList = getRealm().where(GeocodingRo.class).findAll();
        // Scans all rows, replacing the candidate only when the new row is strictly closer. Rows
        // at equal distance therefore keep the one met first, and an empty table yields null.
        for (GeocodingRo item : geocodingList) {
            if (nearestGeocodingItem == null) {
                nearestGeocodingItem = item;
            } else {
                if (LocationHelper.INSTANCE.distanceBetween(position.getLat(), position.getLng(), nearestGeocodingItem.getLatitude(), nearestGeocodingItem.getLongitude())
                        > LocationHelper.INSTANCE.distanceBetween(position.getLat(), position.getLng(), item.getLatitude(), item.getLongitude())) {
                    nearestGeocodingItem = item;
                }
            }
        }

        if (nearestGeocodingItem != null) {
            Logcat.INFO.log(this, "found");

            // Reverses save(): decompress the gzip bytes, then deserialize them as a String; the
            // order has to mirror save().
            byte[] gzippedBytes = nearestGeocodingItem.getCompressedJson();
            byte[] serializedBytes = GZIPTools.decompress(new ByteArrayInputStream(gzippedBytes));
            String json = SerializationTools.deserialize(new ByteArrayInputStream(serializedBytes), String.class);

            if (callback != null) {
                callback.onReceiveGeocodingJson(json);
            }

        } else {
            Logcat.WARN.log(this, "nothing found");
        }
    }

    /**
     * Ask to store geocoding Json by using lat/lng object and geocoding json.
     * @param position latitude and longitude object
     * @param geocodingJson geocoding json
     */
    public void save(final LatLng position, final String geocodingJson) {

        // Queued on Realm's background thread, so the caller returns before the row exists. Saving
        // the same position twice stores two rows, and request() then returns the first of them.
        getRealm().executeTransactionAsync(new Realm.Transaction() {

            @Override
            public void execute(Realm realm) {
                GeocodingRo geocodingRo = realm.createObject(GeocodingRo.class);

                geocodingRo.setLatitude(position.getLat());
                geocodingRo.setLongitude(position.getLng());
                geocodingRo.setCreated(new Date());
                // Seven days from now, the value that deleteExpired() tests against.
                geocodingRo.setExpired(DateUtils.addDays(new Date(), TIME_TO_EXPIRED));

                byte[] serializedBytes = SerializationTools.serialize(geocodingJson);
                byte[] gzippedBytes = GZIPTools.compress(new ByteArrayInputStream(serializedBytes));
                geocodingRo.setCompressedJson(gzippedBytes);

                Logcat.INFO.log(OfflineGeocodingDao.class, "save()");
            }
        });

    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Called on request()'s thread and only after a nearest row was found and decoded.
     */
    public interface Callback {
        void onReceiveGeocodingJson(final String geocodingJson);
    }
}
