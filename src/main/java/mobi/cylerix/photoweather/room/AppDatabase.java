package mobi.cylerix.photoweather.room;

import androidx.room.RoomDatabase;

import app.room.dao.DaoHolder;
import app.room.dao.DayInfoDao;
import app.room.dao.SingleDaoHolder;
import app.room.dao.SingleDaoHolderAlt;

/**
 * The app's database ("app_database"): the media details of each shot, and the places and texts the
 * user typed. Built by Room.databaseBuilder, which makes AppDatabase_Impl.
 */
public abstract class AppDatabase extends RoomDatabase {
    public abstract DaoHolder daoHolder();

    public abstract DayInfoDao dayInfoDao();

    public abstract SingleDaoHolder singleDaoHolder();

    public abstract SingleDaoHolderAlt singleDaoHolderAlt();
}
