/*
 * Runs one Room query over media_details. Each row in the inclusive timestamp range, taken in time
 * order, becomes a DayInfoEntity. The cursor and the pooled query are released once mapping ends.
 */
package app.room.dao;

import android.database.Cursor;
import android.text.TextUtils;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import entities.DayInfoEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mobi.cylerix.photoweather.room.Converters;

/**
 * Reads each saved shot of a date range as a day's info: when, where (its place names) and how
 * warm (the shown temperature, else the recorded one).
 */
public final class DayInfoDao {
    private final RoomDatabase database;

    public DayInfoDao(RoomDatabase database) {
        this.database = database;
    }

    public List<DayInfoEntity> findBetween(Date startDate, Date endDate) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT `timestamp`, `places`, COALESCE(`displayTemperature`, `temperature`) "
                + "FROM `media_details` WHERE `timestamp` BETWEEN ? AND ? ORDER BY `timestamp`", 2);
        // Both bounds are epoch milliseconds, and BETWEEN includes rows lying exactly on either
        // bound.
        query.bindLong(1, startDate.getTime());
        query.bindLong(2, endDate.getTime());
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            List<DayInfoEntity> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                List<String> places = Converters.fromString(cursor.getString(1));
                // A null or empty list gives a null location, and a list of A and B gives "A, B".
                String location = places == null || places.isEmpty() ? null : TextUtils.join(", ", places);
                // The null check keeps a row with neither temperature as null rather than a
                // number.
                Integer temperature = cursor.isNull(2) ? null : cursor.getInt(2);
                list.add(new DayInfoEntity(new Date(cursor.getLong(0)), location, temperature));
            }
            return list;
        } finally {
            cursor.close();
            // Done after the cursor is closed, returning the query to Room's pool.
            query.release();
        }
    }
}
