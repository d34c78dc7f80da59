/*
 * Creates the schema for version 1 and gives Room an open helper whose callbacks create, drop and
 * open the three tables. TABLES is the one list that dropping, clearing and change tracking all
 * walk, so it must name every table that createAllTables makes. Each DAO getter builds its object
 * on the first call and returns that same instance afterwards.
 */
package mobi.cylerix.photoweather.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;

import app.room.dao.DaoHolder;
import app.room.dao.DayInfoDao;
import app.room.dao.SingleDaoHolder;
import app.room.dao.SingleDaoHolderAlt;

/**
 * The implementation Room finds by name for AppDatabase: the schema, written from the columns
 * that RoomQueryCallable and the DAOs read and write, and one DAO of each kind.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Passed as both the identity hash and the legacy hash; Room stores it in the file and
     * compares it on each open, so a file saved under another hash is refused.
     */
    private static final String IDENTITY_HASH = "app_database_1";
    private static final String[] TABLES = {"media_details", "user_locations", "user_texts"};

    private DaoHolder daoHolder;
    private DayInfoDao dayInfoDao;
    private SingleDaoHolder singleDaoHolder;
    private SingleDaoHolderAlt singleDaoHolderAlt;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate(1) sets schema version 1, which Room compares with the file's own version on
        // open.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            protected void createAllTables(SupportSQLiteDatabase db) {
                // path is the primary key, so each path has at most one row; the weather columns
                // may be null, while size, coordinates, timestamp, places, posts, customDate and
                // customLocation must be set.
                db.execSQL("CREATE TABLE IF NOT EXISTS `media_details` (`path` TEXT NOT NULL, `width` INTEGER NOT NULL, "
                        + "`height` INTEGER NOT NULL, `overlay_id` TEXT, `collection_id` TEXT, `latitude` REAL NOT NULL, "
                        + "`longitude` REAL NOT NULL, `timestamp` INTEGER NOT NULL, `displayTemperature` INTEGER, "
                        + "`places` TEXT NOT NULL, `posts` TEXT NOT NULL, `originalImageUri` TEXT, `mime_type` TEXT, "
                        + "`customDate` INTEGER NOT NULL, `customLocation` INTEGER NOT NULL, `apparentTemperature` INTEGER, "
                        + "`humidity` INTEGER, `icon` TEXT, `localTime` INTEGER, `precip` INTEGER, `pressure` INTEGER, "
                        + "`summary` TEXT, `sunriseTime` INTEGER, `sunsetTime` INTEGER, `temperature` INTEGER, "
                        + "`temperatureHigh` INTEGER, `temperatureLow` INTEGER, `uvIndex` INTEGER, `windDirection` INTEGER, "
                        + "`windGust` INTEGER, `windSpeed` INTEGER, `weather_id` INTEGER, PRIMARY KEY(`path`))");
                // Both user tables are keyed by name, so each name can be stored only once;
                // dateAdded is required.
                db.execSQL("CREATE TABLE IF NOT EXISTS `user_locations` (`name` TEXT NOT NULL, `dateAdded` INTEGER NOT NULL, PRIMARY KEY(`name`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `user_texts` (`name` TEXT NOT NULL, `dateAdded` INTEGER NOT NULL, PRIMARY KEY(`name`))");
            }

            @Override
            protected void dropAllTables(SupportSQLiteDatabase db) {
                // No foreign keys are declared, so dropping in TABLES order cannot fail on
                // references.
                for (String table : TABLES) {
                    db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            protected void onOpen(SupportSQLiteDatabase db) {
                // The handle must be stored and the tracker started on open, or observers of these
                // tables are never told of changes.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name).callback(openHelper).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The empty maps mean no shadow tables and no views, so only the names in TABLES are
        // watched.
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), TABLES);
    }

    @Override
    public void clearAllTables() {
        // Opens the writable database if it is not open yet.
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        for (String table : TABLES) {
            // DELETE empties each table but keeps the schema and the stored identity hash.
            db.execSQL("DELETE FROM `" + table + "`");
        }
    }

    @Override
    public synchronized DaoHolder daoHolder() {
        if (daoHolder == null) {
            daoHolder = new DaoHolder(this);
        }
        return daoHolder;
    }

    @Override
    public synchronized DayInfoDao dayInfoDao() {
        if (dayInfoDao == null) {
            dayInfoDao = new DayInfoDao(this);
        }
        return dayInfoDao;
    }

    @Override
    public synchronized SingleDaoHolder singleDaoHolder() {
        if (singleDaoHolder == null) {
            singleDaoHolder = new SingleDaoHolder(this);
        }
        return singleDaoHolder;
    }

    @Override
    public synchronized SingleDaoHolderAlt singleDaoHolderAlt() {
        if (singleDaoHolderAlt == null) {
            singleDaoHolderAlt = new SingleDaoHolderAlt(this);
        }
        return singleDaoHolderAlt;
    }
}
