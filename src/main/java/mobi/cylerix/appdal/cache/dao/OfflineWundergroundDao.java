/*
 * Caches Wunderground JSON strings in Realm, each stored with the coordinate it was fetched for.
 * save serializes the string, gzips the bytes and writes one WundergroundRo row with an expiry
 * seven days ahead, in an asynchronous transaction. request scans every stored row, keeps the one
 * nearest the given coordinate, reverses that pipeline and hands the string to the registered
 * Callback. deleteExpired drops rows whose expiry has passed, and clear drops all of them. One
 * shared instance and its single callback serve all callers, so setCallback must run before
 * request for a result to be delivered.
 */
package mobi.cylerix.appdal.cache.dao;

import io.realm.Realm;

import java.io.ByteArrayInputStream;
import java.util.Date;

import mobi.cylerix.appdal.cache.base.OfflineDatabase;
import mobi.cylerix.appdal.cache.model.WundergroundRo;
import mobi.cylerix.appdal.common.model.LatLng;
import mobi.cylerix.commonandroid.helper.LocationHelper;
import mobi.cylerix.commonandroid.logger.Logcat;
import mobi.cylerix.commonjava.tools.GZIPTools;
import mobi.cylerix.commonjava.tools.SerializationTools;

import org.apache.commons.lang3.time.DateUtils;

public class OfflineWundergroundDao extends OfflineDatabase {

    public interface Callback {

        void onReceiveWundergroundJson(String wundergroundJson);

    }

    private Callback callback;

    /**
     * Created on the first getInstance call with that call's Realm; later calls return the same
     * object and ignore the Realm they pass.
     */
    private static OfflineWundergroundDao instance;

    public static OfflineWundergroundDao getInstance(Realm realm) {
        if (instance == null) {
            instance = new OfflineWundergroundDao(realm);
        }
        return instance;
    }

    private OfflineWundergroundDao(Realm realm) {
        super(realm);
    }

    @Override
    public void clear() {
        getRealm().beginTransaction();
        getRealm().delete(WundergroundRo.class);
        getRealm().commitTransaction();
    }

    @Override
    public void deleteExpired() {
        // Runs the base class cleanup first. It then removes rows whose expired date is earlier
        // than the current time, so an entry saved now survives about seven days.
        super.deleteExpired();
        getRealm().executeTransaction(new Realm.Transaction() {

            @Override
            public void execute(Realm realm) {
                realm.where(WundergroundRo.class)
                        .lessThan("expired", new Date())
                        .findAll()
                        .deleteAllFromRealm();
            }

        });
    }

    /**
     * Works synchronously on the calling thread and reports through the callback, not a return
     * value. It does not check expiry or distance, so the nearest row wins however far away or old
     * it is, until deleteExpired removes it.
     */
    public void request(LatLng coordinate) {
        Logcat.INFO.log(this, "request");
        // Pick the cached entry nearest to the requested coordinate
        WundergroundRo resultWundergroundRo = null;
        for (WundergroundRo wundergroundRo : getRealm().where(WundergroundRo.class).findAll()) {
            // A candidate replaces the current best only when it is strictly closer. With
            // distances 5, 2 and 2 in scan order, the second row is kept, because a tie does not
            // replace it.
            if (resultWundergroundRo == null
                    || LocationHelper.INSTANCE.distanceBetween(coordinate.getLat(),
                    coordinate.getLng(), resultWundergroundRo.getLatitude(),
                    resultWundergroundRo.getLongitude())
                    > LocationHelper.INSTANCE.distanceBetween(coordinate.getLat(),
                    coordinate.getLng(), wundergroundRo.getLatitude(),
                    wundergroundRo.getLongitude())) {
                resultWundergroundRo = wundergroundRo;
            }
        }
        if (resultWundergroundRo != null) {
            Logcat.INFO.log(this, "found");
            byte[] compressedBytes = resultWundergroundRo.getCompressedJson();
            // Undoes save in reverse order: gunzip first, then deserialize the bytes back into the
            // String.
            byte[] bytes = GZIPTools.decompress(
                    new ByteArrayInputStream(compressedBytes));
            String wundergroundJson =
                    SerializationTools.deserialize(new ByteArrayInputStream(bytes), String.class);
            // With no callback set, the decoded string is dropped and nothing else signals a hit.
            if (callback != null) {
                callback.onReceiveWundergroundJson(wundergroundJson);
            }
        } else {
            Logcat.WARN.log(this, "nothing found");
        }
    }

    public void save(final LatLng coordinate, final String wundergroundJson) {
        // The write runs asynchronously, so this returns before the row exists, and a request made
        // right after may not see it. Each call adds a new row, so saving the same coordinate
        // twice leaves two rows until they expire or are cleared.
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                WundergroundRo wundergroundRo = realm.createObject(WundergroundRo.class);
                wundergroundRo.setLatitude(coordinate.getLat());
                wundergroundRo.setLongitude(coordinate.getLng());
                wundergroundRo.setCreated(new Date());
                // The expiry is computed from the save moment. For example, a row saved at noon on
                // the 1st gets an expiry of noon on the 8th.
                wundergroundRo.setExpired(DateUtils.addDays(new Date(), 7));
                // Serialize then compress; request depends on this order when it decompresses and
                // then deserializes.
                byte[] bytes = SerializationTools.serialize(wundergroundJson);
                byte[] compressedBytes = GZIPTools.compress(new ByteArrayInputStream(bytes));
                wundergroundRo.setCompressedJson(compressedBytes);
                Logcat.INFO.log(OfflineWundergroundDao.class, "save()");
            }
        });
    }

    /**
     * Holds one listener only: a new call replaces the previous one, and null turns delivery off.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

}
