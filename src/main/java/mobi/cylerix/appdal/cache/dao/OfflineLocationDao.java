/*
 * Keeps the most recent Android Location in Realm and hands it back on request. save() updates the
 * first LocationRo row if one exists and otherwise creates it, inside an asynchronous transaction,
 * so writes through this class leave at most one row. request() reads that row on the calling
 * thread and passes it, converted by toLocation, to the Callback. One shared instance holds the
 * Realm and the callback.
 */
package mobi.cylerix.appdal.cache.dao;

import android.location.Location;

import io.realm.Realm;

import mobi.cylerix.appdal.cache.base.OfflineDatabase;
import mobi.cylerix.appdal.cache.model.LocationRo;
import mobi.cylerix.commonandroid.logger.Logcat;

/**
 * Offline database implementation for store the latest location.
 */
public class OfflineLocationDao extends OfflineDatabase {

    private static OfflineLocationDao instance;

    /**
     * Builds the shared instance on the first call; Realm arguments of later calls are ignored.
     */
    public static OfflineLocationDao getInstance(Realm realm) {
        if (instance == null) {
            instance = new OfflineLocationDao(realm);
        }
        return instance;
    }

    private OfflineLocationDao(Realm realm) {
        super(realm);
    }

    /**
     * Receives request() results; while null, a found location is not delivered.
     */
    private Callback callback;

    /**
     * Request simply any stored last location.
     */
    public void request() {
        Logcat.INFO.log(this, "request");

        // findFirst gives null on an empty table, and then only a warning is logged and the
        // callback is not called.
        LocationRo location = getRealm().where(LocationRo.class).findFirst();
        if (location != null) {
            Logcat.INFO.log(this, "found");
            if (callback != null) {
                callback.onReceiveLocation(location.toLocation());
            }

        } else {
            Logcat.WARN.log(this, "nothing found");
        }
    }

    /**
     * Ask to store the latest received location.
     * @param location2save that you want to store as latest location
     */
    public void save(final Location location2save) {

        // Asynchronous write, so a request() issued right after save() may still return the
        // previous location.
        getRealm().executeTransactionAsync(new Realm.Transaction() {

            @Override
            public void execute(Realm realm) {
                // Updates the existing row in place rather than adding one, so the findFirst in
                // request() reads the most recently saved values.
                LocationRo locationDB = realm.where(LocationRo.class).findFirst();
                if (locationDB != null) {
                    locationDB.setLatitude(location2save.getLatitude());
                    locationDB.setLongitude(location2save.getLongitude());
                    locationDB.setAccuracy(location2save.getAccuracy());
                    locationDB.setTime(location2save.getTime());
                    locationDB.setProvider(location2save.getProvider());

                    Logcat.INFO.log(OfflineLocationDao.class, "update location in realm");

                } else {
                    // First save only: creates the row that later saves overwrite.
                    LocationRo locationNew = realm.createObject(LocationRo.class);
                    locationNew.setLatitude(location2save.getLatitude());
                    locationNew.setLongitude(location2save.getLongitude());
                    locationNew.setAccuracy(location2save.getAccuracy());
                    locationNew.setTime(location2save.getTime());
                    locationNew.setProvider(location2save.getProvider());

                    Logcat.INFO.log(OfflineLocationDao.class, "save()");
                }
            }
        });

    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onReceiveLocation(final Location location);
    }
}
