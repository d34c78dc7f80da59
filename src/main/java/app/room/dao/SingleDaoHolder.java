package app.room.dao;

import mobi.cylerix.photoweather.room.AppDatabase_Impl;

public final class SingleDaoHolder {
    public final AppDatabase_Impl database;
    public final com.bumptech.glide.c_2 lock;
    public final PhotoDao dao;

    public SingleDaoHolder(AppDatabase_Impl database) {
        this.lock = new com.bumptech.glide.c_2(0);
        this.database = database;
        // Created last, so database and lock are already set when the dao receives this holder.
        this.dao = new PhotoDao(this, this.database);
    }
}
