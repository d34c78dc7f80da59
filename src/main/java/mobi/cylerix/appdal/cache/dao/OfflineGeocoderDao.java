/*
 * Caches geocoder JSON strings in Realm with the position they belong to and an expiry date seven
 * days after saving, and returns the JSON of the stored row nearest to a queried position. save()
 * writes asynchronously, serializing the string and then gzipping it. request() scans all rows on
 * the calling thread, picks the closest by LocationHelper distance, decodes it and passes it to
 * the Callback. deleteExpired() purges rows past their expiry and clear() purges every row. One
 * shared instance carries the Realm and the callback, so setCallback must come before request for
 * results to be delivered.
 */
package mobi.cylerix.appdal.cache.dao;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.ByteArrayInputStream;
import java.util.Date;

import mobi.cylerix.appdal.cache.base.OfflineDatabase;
import mobi.cylerix.appdal.cache.model.GeocoderRo;
import mobi.cylerix.appdal.common.model.LatLng;
import mobi.cylerix.commonandroid.helper.LocationHelper;
import mobi.cylerix.commonandroid.logger.Logcat;
import mobi.cylerix.commonjava.tools.GZIPTools;
import mobi.cylerix.commonjava.tools.SerializationTools;

import org.apache.commons.lang3.time.DateUtils;

/**
 * Offline database implementation for geocoder json, looked up by position.
 */
public class OfflineGeocoderDao extends OfflineDatabase {

    private static OfflineGeocoderDao instance;

    /**
     * Returns the shared instance, building it on the first call; the Realm argument of any later
     * call is ignored.
     */
    public static OfflineGeocoderDao getInstance(Realm realm) {
        if (instance == null) {
            instance = new OfflineGeocoderDao(realm);
        }
        return instance;
    }

    private OfflineGeocoderDao(Realm realm) {
        super(realm);
    }

    /**
     * Set through setCallback; while null, request() still decodes a match but discards it.
     */
    private Callback callback;

    /**
     * Clear all entries.
     */
    @Override
    public void clear() {
        // Deletes every GeocoderRo row in a synchronous transaction on the calling thread.
        getRealm().beginTransaction();
        getRealm().delete(GeocoderRo.class);
        getRealm().commitTransaction();
    }

    @Override
    public void deleteExpired() {
        super.deleteExpired();

        // Runs synchronously and deletes rows whose "expired" date is before the current time. A
        // row saved on day 0 expires on day 7 and is removed by the first call after that moment.
        // The field string must name the model's expiry field for the query to match.
        getRealm().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.where(GeocoderRo.class).lessThan("expired", new Date())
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

        GeocoderRo nearestGeocoderItem = null;

        RealmResults<GeocoderRo> geocoderList = getRealm().where(GeocoderRo.class).findAll();
        // Keeps the row with the smallest distance to position and replaces it only on a strictly
        // smaller distance, so among equal distances the first row in result order wins. If there
        // are no rows the result stays null and a warning is logged.
        for (GeocoderRo item : geocoderList) {
            if (nearestGeocoderItem == null) {
                nearestGeocoderItem = item;
            } else {
                if (LocationHelper.INSTANCE.distanceBetween(position.getLat(), position.getLng(), nearestGeocoderItem.getLatitude(), nearestGeocoderItem.getLongitude())
                        > LocationHelper.INSTANCE.distanceBetween(position.getLat(), position.getLng(), item.getLatitude(), item.getLongitude())) {
                    nearestGeocoderItem = item;
                }
            }
        }

        if (nearestGeocoderItem != null) {
            Logcat.INFO.log(this, "found");

            // Undoes save()'s encoding in reverse order: gunzip, then deserialize to String.
            byte[] gzippedBytes = nearestGeocoderItem.getCompressedJson();
            byte[] serializedBytes = GZIPTools.decompress(new ByteArrayInputStream(gzippedBytes));
            String json = SerializationTools.deserialize(new ByteArrayInputStream(serializedBytes), String.class);

            if (callback != null) {
                callback.onReceiveGeocoderJson(json);
            }

        } else {
            Logcat.WARN.log(this, "nothing found");
        }
    }

    /**
     * Ask to store geocoder Json by using lat/lng object and geocoder json.
     * @param position latitude and longitude object
     * @param geocoderJson geocoder json
     */
    public void save(final LatLng position, final String geocoderJson) {

        // Asynchronous write on a Realm background thread. The new row may not be visible to an
        // immediate request(), and repeated saves for one position add further rows.
        getRealm().executeTransactionAsync(new Realm.Transaction() {

            @Override
            public void execute(Realm realm) {
                GeocoderRo geocoderRo = realm.createObject(GeocoderRo.class);

                geocoderRo.setLatitude(position.getLat());
                geocoderRo.setLongitude(position.getLng());
                geocoderRo.setCreated(new Date());
                // Expiry is the current time plus TIME_TO_EXPIRED days (7), which deleteExpired()
                // later compares with the time of its own call.
                geocoderRo.setExpired(DateUtils.addDays(new Date(), TIME_TO_EXPIRED));

                byte[] serializedBytes = SerializationTools.serialize(geocoderJson);
                byte[] gzippedBytes = GZIPTools.compress(new ByteArrayInputStream(serializedBytes));
                geocoderRo.setCompressedJson(gzippedBytes);

                Logcat.INFO.log(OfflineGeocoderDao.class, "save()");
            }
        });

    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Invoked synchronously inside request(), only when a nearest row exists.
     */
    public interface Callback {
        void onReceiveGeocoderJson(final String geocoderJson);
    }
}
