/*
 * Stores and lists saved location entries. Inserts go through the PhotoDao inside a database
 * transaction. Reading builds its own query and maps each row by column position into a
 * UserLocationEntity. The cursor is closed and the query released in finally before returning.
 */
package app.room.dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import entities.UserLocationEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mobi.cylerix.photoweather.room.AppDatabase_Impl;
import mobi.cylerix.photoweather.room.Converters;

public final class SingleDaoHolder {
    public final AppDatabase_Impl database;
    public final Converters converters;
    public final PhotoDao dao;

    public SingleDaoHolder(AppDatabase_Impl database) {
        this.converters = new Converters();
        this.database = database;
        // Created last, so database and converters are already set when the dao receives this holder.
        this.dao = new PhotoDao(this, this.database);
    }

    /**
     * Room rolls the transaction back if the dao's insert throws.
     */
    public void insert(UserLocationEntity entry) {
        database.runInTransaction(() -> dao.insert(entry));
    }

    /** The saved entries, the latest first. */
    public List<UserLocationEntity> getRecentLocations() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT `name`, `dateAdded` FROM `user_locations` ORDER BY `dateAdded` DESC", 0);
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            // Presized to the row count, and an empty table yields an empty list.
            List<UserLocationEntity> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // Column 0 is name and column 1 is dateAdded, by the order in the SELECT.
                // dateAdded is passed to Date as milliseconds since the epoch.
                list.add(new UserLocationEntity(cursor.getString(0), new Date(cursor.getLong(1))));
            }
            return list;
        } finally {
            // Runs even if mapping a row throws, and the query is not reused afterwards.
            cursor.close();
            query.release();
        }
    }
}
