/*
 * Caches Foursquare JSON strings in Realm under the latitude and longitude they were fetched for,
 * and answers a position with the JSON of the stored row nearest to it. save() adds a row
 * asynchronously, serializing the string and then gzipping it. request() scans every row on the
 * calling thread, picks the closest by LocationHelper distance, reverses the encoding and hands
 * the string to the registered Callback. The one shared instance holds both the Realm and the
 * callback, so setCallback has to run before request for a result to arrive. Rows here get no
 * expiry date, and deleteExpired is the inherited empty method, so only clear() removes them.
 */
package mobi.cylerix.appdal.cache.dao;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.ByteArrayInputStream;
import java.util.Date;

import mobi.cylerix.appdal.cache.base.OfflineDatabase;
import mobi.cylerix.appdal.cache.model.FoursquareRo;
import mobi.cylerix.appdal.common.model.LatLng;
import mobi.cylerix.commonandroid.helper.LocationHelper;
import mobi.cylerix.commonandroid.logger.Logcat;
import mobi.cylerix.commonjava.tools.GZIPTools;
import mobi.cylerix.commonjava.tools.SerializationTools;

/**
 * Offline database implementation for Foursquare json, looked up by position.
 */
public class OfflineFoursquarePlaceDao extends OfflineDatabase {

    private static OfflineFoursquarePlaceDao instance;

    /**
     * Creates the shared instance on the first call; later calls return that instance and ignore
     * the Realm they pass.
     */
    public static OfflineFoursquarePlaceDao getInstance(Realm realm) {
        if (instance == null) {
            instance = new OfflineFoursquarePlaceDao(realm);
        }
        return instance;
    }

    private OfflineFoursquarePlaceDao(Realm realm) {
        super(realm);
    }

    /**
     * Receiver for request() results; while it is null a lookup still runs, but its decoded JSON
     * is dropped.
     */
    private Callback callback;

    /**
     * Clear all entries.
     */
    @Override
    public void clear() {
        // Removes every FoursquareRo row in one synchronous write transaction on the calling
        // thread's Realm.
        getRealm().beginTransaction();
        getRealm().delete(FoursquareRo.class);
        getRealm().commitTransaction();
    }

    /**
     * Request Offline Database by {@link LatLng}.
     * @param position defines the current geographic position
     */
    public void request(final LatLng position) {
        Logcat.INFO.log(this, "request");

        FoursquareRo nearestFoursquareItem = null;

        RealmResults<FoursquareRo> foursquareList = getRealm().where(FoursquareRo.class).findAll();
        // Nearest-row search over all rows, computing both distances on each step. The test is
        // strictly greater-than, so a tie keeps the earlier row: with distances 500, 200 and 200 m
        // the first 200 m row wins. An empty table leaves the result null.
        for (FoursquareRo item : foursquareList) {
            if (nearestFoursquareItem == null) {
                nearestFoursquareItem = item;
            } else {
                if (LocationHelper.INSTANCE.distanceBetween(position.getLat(), position.getLng(), nearestFoursquareItem.getLatitude(), nearestFoursquareItem.getLongitude())
                        > LocationHelper.INSTANCE.distanceBetween(position.getLat(), position.getLng(), item.getLatitude(), item.getLongitude())) {
                    nearestFoursquareItem = item;
                }
            }
        }

        if (nearestFoursquareItem != null) {
            Logcat.INFO.log(this, "found");

            // Decoding undoes save() in reverse order, gunzip first and then deserialize to
            // String; swapping the steps would leave bytes that do not parse.
            byte[] gzippedBytes = nearestFoursquareItem.getCompressedJson();
            byte[] serializedBytes = GZIPTools.decompress(new ByteArrayInputStream(gzippedBytes));
            String json = SerializationTools.deserialize(new ByteArrayInputStream(serializedBytes), String.class);

            if (callback != null) {
                callback.onReceiveFoursquareJson(json);
            }

        } else {
            Logcat.WARN.log(this, "nothing found");
        }
    }

    /**
     * Ask to store Foursquare Json by using lat/lng object and Foursquare json.
     * @param position latitude and longitude object
     * @param foursquareJson Foursquare json
     */
    public void save(final LatLng position, final String foursquareJson) {

        // The write runs on Realm's background thread, so a request() made straight after save()
        // may not see the new row yet. Each call adds a new row, even for a position already
        // stored.
        getRealm().executeTransactionAsync(new Realm.Transaction() {

            @Override
            public void execute(Realm realm) {
                FoursquareRo foursquareRo = realm.createObject(FoursquareRo.class);

                foursquareRo.setLatitude(position.getLat());
                foursquareRo.setLongitude(position.getLng());
                foursquareRo.setCreated(new Date());

                byte[] serializedBytes = SerializationTools.serialize(foursquareJson);
                byte[] gzippedBytes = GZIPTools.compress(new ByteArrayInputStream(serializedBytes));
                foursquareRo.setCompressedJson(gzippedBytes);

                Logcat.INFO.log(OfflineFoursquarePlaceDao.class, "save()");
            }
        });

    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Called synchronously from request() on the caller's thread, once for each lookup that finds
     * a row.
     */
    public interface Callback {
        void onReceiveFoursquareJson(final String foursquareJson);
    }
}
