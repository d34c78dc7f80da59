/*
 * Gives read and write access to the media_details table through one database object. Inserts are
 * handed to the PhotoDao inside a database transaction. The three count queries share countOf,
 * which reads a single integer. Row queries go to RoomQueryCallable with a mode that picks a list
 * or a single row. The one update borrows a reusable statement from statementOne and hands it back
 * afterwards. Every query object is released after its single use, so none may be run twice.
 */
package app.room.dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import entities.PictureDetailsEntity;

import java.util.Date;
import java.util.List;

import mobi.cylerix.photoweather.room.AppDatabase_Impl;
import mobi.cylerix.photoweather.room.Converters;

public final class DaoHolder {
    public final AppDatabase_Impl database;
    public final PhotoDao photoDao;
    public final Converters converters;
    public final SharedSqlStatement statementOne;
    public final SharedSqlStatement statementTwo;
    public final SharedSqlStatement statementThree;

    public DaoHolder(AppDatabase_Impl database) {
        this.converters = new Converters();
        this.database = database;
        this.photoDao = new PhotoDao(this, this.database);
        this.statementOne = new SharedSqlStatement(this.database, 1);
        this.statementTwo = new SharedSqlStatement(this.database, 2);
        this.statementThree = new SharedSqlStatement(this.database, 3);
    }

    public void insert(PictureDetailsEntity entry) {
        database.runInTransaction(() -> photoDao.insert(entry));
    }

    public void insertAll(List<PictureDetailsEntity> items) {
        // Room's transaction rolls back if the insert throws, so a failure on any item leaves none
        // of the list stored.
        database.runInTransaction(() -> photoDao.insert(items));
    }

    public int count() {
        return countOf(RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM `media_details`", 0));
    }

    public int countByPath(String path) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM `media_details` WHERE `path` = ?", 1);
        query.bindString(1, path);
        return countOf(query);
    }

    public int countExisting(List<PictureDetailsEntity> items) {
        StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM `media_details` WHERE `path` IN (");
        // Builds one placeholder per item, so three items end the SQL in "IN (?,?,?)". IN tests
        // membership, so a path listed twice still counts its row once. The result is a number of
        // matching rows, not of list items.
        for (int i = 0; i < items.size(); i++) {
            sql.append(i == 0 ? "?" : ",?");
        }
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql.append(")").toString(), items.size());
        for (int i = 0; i < items.size(); i++) {
            // Bind indices are 1-based, so item i fills placeholder i + 1.
            query.bindString(i + 1, items.get(i).getPath());
        }
        return countOf(query);
    }

    @SuppressWarnings("unchecked")
    public List<PictureDetailsEntity> getAllDetails() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM `media_details` ORDER BY `timestamp`", 0);
        return (List<PictureDetailsEntity>) new RoomQueryCallable(this, query, 0).call();
    }

    public PictureDetailsEntity getDetailsByPath(String path) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM `media_details` WHERE `path` = ?", 1);
        query.bindString(1, path);
        // Mode 1 reads only the first row, and when no row has this path the result is null.
        return (PictureDetailsEntity) new RoomQueryCallable(this, query, 1).call();
    }

    @SuppressWarnings("unchecked")
    public List<PictureDetailsEntity> getDetailsForDate(Date start, Date end) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT * FROM `media_details` WHERE `timestamp` >= ? AND `timestamp` < ? ORDER BY `timestamp`", 2);
        // Both bounds are bound as epoch milliseconds, giving the half-open range start <=
        // timestamp < end. With start and end one day apart, a row stamped exactly at end belongs
        // to the next range.
        query.bindLong(1, start.getTime());
        query.bindLong(2, end.getTime());
        // Mode 2 falls into the callable's default branch, which returns a list of all matching
        // rows.
        return (List<PictureDetailsEntity>) new RoomQueryCallable(this, query, 2).call();
    }

    /** Moves the row of path to its new location (the path it is found under) and description (mime type). */
    public void updateMediaLocationAndDescription(String path, String location, String description) {
        SupportSQLiteStatement statement = statementOne.acquire();
        statement.bindString(1, location);
        PhotoDao.bindText(statement, 2, description);
        // The indices must match the placeholders of the statement held by statementOne: 1 is
        // location, 2 is description, and 3 is the path that selects the row.
        statement.bindString(3, path);
        try {
            database.runInTransaction(() -> {
                statement.executeUpdateDelete();
            });
        } finally {
            // Released in finally, so the shared statement is handed back even when the update
            // throws.
            statementOne.release(statement);
        }
    }

    private int countOf(RoomSQLiteQuery query) {
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            // COUNT(*) yields one row, so the 0 fallback applies only if the cursor comes back
            // empty.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            // Closing the cursor and releasing the query happen even if reading throws, and the
            // query must not be used after this.
            cursor.close();
            query.release();
        }
    }
}
