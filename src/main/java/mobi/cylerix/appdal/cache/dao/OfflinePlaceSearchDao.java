/*
 * Caches place search JSON in Realm as GooglePlaceRo rows carrying a position, a creation time and
 * an expiry seven days ahead, and returns the JSON of the row nearest to a given position. save()
 * encodes the string by serializing and then gzipping it, and writes it in an asynchronous
 * transaction. request() loads every row on the calling thread, keeps the closest by
 * LocationHelper distance, decodes its bytes and passes the JSON to the Callback. deleteExpired()
 * prunes rows whose expiry has passed and clear() empties the table. A single shared instance
 * holds the Realm and the callback.
 */
package mobi.cylerix.appdal.cache.dao;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.ByteArrayInputStream;
import java.util.Date;

import mobi.cylerix.appdal.cache.base.OfflineDatabase;
import mobi.cylerix.appdal.cache.model.GooglePlaceRo;
import mobi.cylerix.appdal.common.model.LatLng;
import mobi.cylerix.commonandroid.helper.LocationHelper;
import mobi.cylerix.commonandroid.logger.Logcat;
import mobi.cylerix.commonjava.tools.GZIPTools;
import mobi.cylerix.commonjava.tools.SerializationTools;

import org.apache.commons.lang3.time.DateUtils;

/**
 * Offline database implementation for place search json, looked up by position.
 */
public class OfflinePlaceSearchDao extends OfflineDatabase {

    private static OfflinePlaceSearchDao instance;

    /**
     * Returns the shared instance, building it once; later Realm arguments change nothing.
     */
    public static OfflinePlaceSearchDao getInstance(Realm realm) {
        if (instance == null) {
            instance = new OfflinePlaceSearchDao(realm);
        }
        return instance;
    }

    private OfflinePlaceSearchDao(Realm realm) {
        super(realm);
    }

    /**
     * Result receiver for request(); when null, a found row is decoded and then dropped.
     */
    private Callback callback;

    /**
     * Clear all entries.
     */
    @Override
    public void clear() {
        // Empties the GooglePlaceRo table in one synchronous transaction on the calling thread.
        getRealm().beginTransaction();
        getRealm().delete(GooglePlaceRo.class);
        getRealm().commitTransaction();
    }

    @Override
    public void deleteExpired() {
        super.deleteExpired();

        // Blocks until every row with an "expired" date earlier than now is deleted. A row saved
        // on day 0 is kept by calls up to day 7 and removed by the first call after its expiry.
        // The field name string must match the model.
        getRealm().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.where(GooglePlaceRo.class).lessThan("expired", new Date())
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

        GooglePlaceRo nearestGooglePlaceItem = null;

        RealmResults<GooglePlaceRo> googlePlaceList = getRealm().where(GooglePlaceRo.class).findAll();
        // Keeps the nearest row seen so far and replaces it only for a strictly shorter distance,
        // so the earliest of equally near rows is returned. On an empty table the result stays
        // null and a warning is logged.
        for (GooglePlaceRo item : googlePlaceList) {
            if (nearestGooglePlaceItem == null) {
                nearestGooglePlaceItem = item;
            } else {
                if (LocationHelper.INSTANCE.distanceBetween(position.getLat(), position.getLng(), nearestGooglePlaceItem.getLatitude(), nearestGooglePlaceItem.getLongitude())
                        > LocationHelper.INSTANCE.distanceBetween(position.getLat(), position.getLng(), item.getLatitude(), item.getLongitude())) {
                    nearestGooglePlaceItem = item;
                }
            }
        }

        if (nearestGooglePlaceItem != null) {
            Logcat.INFO.log(this, "found");

            // Decoding mirrors save() backwards: decompress, then deserialize as String.
            byte[] gzippedBytes = nearestGooglePlaceItem.getCompressedJson();
            byte[] serializedBytes = GZIPTools.decompress(new ByteArrayInputStream(gzippedBytes));
            String json = SerializationTools.deserialize(new ByteArrayInputStream(serializedBytes), String.class);

            if (callback != null) {
                callback.onReceivePlaceSearchJson(json);
            }

        } else {
            Logcat.WARN.log(this, "nothing found");
        }
    }

    /**
     * Ask to store place search Json by using lat/lng object and place search json.
     * @param position latitude and longitude object
     * @param googlePlaceJson place search json
     */
    public void save(final LatLng position, final String googlePlaceJson) {

        // The transaction is queued on Realm's background thread, so an immediate request() may
        // miss this row. Saving the same position again adds another row rather than replacing the
        // old one.
        getRealm().executeTransactionAsync(new Realm.Transaction() {

            @Override
            public void execute(Realm realm) {
                GooglePlaceRo googlePlaceRo = realm.createObject(GooglePlaceRo.class);

                googlePlaceRo.setLatitude(position.getLat());
                googlePlaceRo.setLongitude(position.getLng());
                googlePlaceRo.setCreated(new Date());
                // Expiry is now plus TIME_TO_EXPIRED days, the value deleteExpired() compares
                // against.
                googlePlaceRo.setExpired(DateUtils.addDays(new Date(), TIME_TO_EXPIRED));

                byte[] serializedBytes = SerializationTools.serialize(googlePlaceJson);
                byte[] gzippedBytes = GZIPTools.compress(new ByteArrayInputStream(serializedBytes));
                googlePlaceRo.setCompressedJson(gzippedBytes);

                Logcat.INFO.log(OfflinePlaceSearchDao.class, "save()");
            }
        });

    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Delivered synchronously from request(), only after a nearest row is found.
     */
    public interface Callback {
        void onReceivePlaceSearchJson(final String googlePlaceJson);
    }
}
