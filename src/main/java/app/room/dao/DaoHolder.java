package app.room.dao;

import mobi.cylerix.photoweather.room.AppDatabase_Impl;

/**
 * Shares one database between the PhotoDao and three SharedSqlStatement instances, which differ
 * only by the integer passed in.
 */
public final class DaoHolder {
    public final AppDatabase_Impl database;
    public final PhotoDao photoDao;
    public final com.bumptech.glide.c_2 lock;
    public final SharedSqlStatement statementOne;
    public final SharedSqlStatement statementTwo;
    public final SharedSqlStatement statementThree;

    public DaoHolder(AppDatabase_Impl database) {
        this.lock = new com.bumptech.glide.c_2(0);
        this.database = database;
        // PhotoDao receives this holder before the three statements are assigned, so any statement
        // field it reads during construction is still null.
        this.photoDao = new PhotoDao(this, this.database);
        this.statementOne = new SharedSqlStatement(this.database, 1);
        this.statementTwo = new SharedSqlStatement(this.database, 2);
        this.statementThree = new SharedSqlStatement(this.database, 3);
    }
}
