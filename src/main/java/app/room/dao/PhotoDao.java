/*
 * Room insertion adapter that serves three tables from one class. createQuery picks the SQL from
 * the holder's type, and bind fills the placeholders from the entity's type. Media rows take 32
 * parameters: the first 15 come from the details object and the last 17 from its optional weather
 * data. Place and text rows take a name and a millisecond date. The two static helpers turn null
 * text or numbers into SQL NULL, so optional columns can stay empty.
 */
package app.room.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import entities.PictureDetailsEntity;
import entities.UserLocationEntity;
import entities.UserTextEntity;
import entities.WeatherDataCurrentEntity;

import mobi.cylerix.photoweather.room.Converters;

/**
 * Inserts the entities of the holder that owns it: media details for DaoHolder, user places for
 * SingleDaoHolder, user texts for SingleDaoHolderAlt. A row with the same key is replaced.
 */
public final class PhotoDao extends EntityInsertionAdapter<Object> {
    /**
     * Only createQuery reads this. bind ignores it and goes by the entity's class, so the entities
     * inserted must match the holder's table.
     */
    private final Object holder;

    public PhotoDao(Object holder, RoomDatabase database) {
        super(database);
        this.holder = holder;
    }

    @Override
    protected String createQuery() {
        if (holder instanceof DaoHolder) {
            return "INSERT OR REPLACE INTO `media_details` (`path`,`width`,`height`,`overlay_id`,`collection_id`,`latitude`,"
                    + "`longitude`,`timestamp`,`displayTemperature`,`places`,`posts`,`originalImageUri`,`mime_type`,`customDate`,"
                    + "`customLocation`,`apparentTemperature`,`humidity`,`icon`,`localTime`,`precip`,`pressure`,`summary`,"
                    + "`sunriseTime`,`sunsetTime`,`temperature`,`temperatureHigh`,`temperatureLow`,`uvIndex`,`windDirection`,"
                    + "`windGust`,`windSpeed`,`weather_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        }
        // Any holder that is neither DaoHolder nor SingleDaoHolder falls through to user_texts.
        String table = holder instanceof SingleDaoHolder ? "user_locations" : "user_texts";
        return "INSERT OR REPLACE INTO `" + table + "` (`name`,`dateAdded`) VALUES (?,?)";
    }

    @Override
    protected void bind(SupportSQLiteStatement statement, Object entity) {
        // Places and texts share the same two-column shape. The date is stored as epoch
        // milliseconds from Date.getTime().
        if (entity instanceof UserLocationEntity) {
            UserLocationEntity location = (UserLocationEntity) entity;
            statement.bindString(1, location.getName());
            statement.bindLong(2, location.getDateAdded().getTime());
            return;
        }
        if (entity instanceof UserTextEntity) {
            UserTextEntity text = (UserTextEntity) entity;
            statement.bindString(1, text.getName());
            statement.bindLong(2, text.getDateAdded().getTime());
            return;
        }
        // Any other entity is cast to PictureDetailsEntity, so an unexpected type fails here with
        // ClassCastException.
        PictureDetailsEntity details = (PictureDetailsEntity) entity;
        statement.bindString(1, details.getPath());
        statement.bindLong(2, details.getWidth());
        statement.bindLong(3, details.getHeight());
        bindText(statement, 4, details.getOverlayId());
        bindText(statement, 5, details.getCollectionId());
        statement.bindDouble(6, details.getLatitude());
        statement.bindDouble(7, details.getLongitude());
        statement.bindLong(8, Converters.dateToTimestamp(details.getTimestamp()));
        bindNumber(statement, 9, details.getDisplayTemperature());
        statement.bindString(10, Converters.fromList(details.getPlaces()));
        statement.bindString(11, Converters.fromList(details.getPosts()));
        bindText(statement, 12, details.getOriginalImageUri());
        bindText(statement, 13, details.getMimeType());
        // Booleans are stored as 1 or 0.
        statement.bindLong(14, details.getCustomDate() ? 1 : 0);
        statement.bindLong(15, details.getCustomLocation() ? 1 : 0);
        WeatherDataCurrentEntity weather = details.getWeatherData();
        // Without weather data, the 17 weather placeholders (16 through 32 inclusive) are all set
        // to NULL, covering every remaining column of the 32-parameter insert.
        if (weather == null) {
            for (int i = 16; i <= 32; i++) {
                statement.bindNull(i);
            }
            return;
        }
        // Indices 16 to 32 follow the column order of the media query, so reordering one side
        // without the other shifts values into the wrong columns.
        bindNumber(statement, 16, weather.getApparentTemperature());
        bindNumber(statement, 17, weather.getHumidity());
        bindText(statement, 18, weather.getIcon());
        bindNumber(statement, 19, weather.getLocalTime());
        bindNumber(statement, 20, weather.getPrecip());
        bindNumber(statement, 21, weather.getPressure());
        bindText(statement, 22, weather.getSummary());
        bindNumber(statement, 23, weather.getSunriseTime());
        bindNumber(statement, 24, weather.getSunsetTime());
        bindNumber(statement, 25, weather.getTemperature());
        bindNumber(statement, 26, weather.getTemperatureHigh());
        bindNumber(statement, 27, weather.getTemperatureLow());
        bindNumber(statement, 28, weather.getUvIndex());
        bindNumber(statement, 29, weather.getWindDirection());
        bindNumber(statement, 30, weather.getWindGust());
        bindNumber(statement, 31, weather.getWindSpeed());
        statement.bindLong(32, weather.getId());
    }

    /**
     * Binds NULL for a null string instead of calling bindString, so optional text columns can
     * stay empty.
     */
    static void bindText(SupportSQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    /**
     * Any Number subtype is written through longValue() as an integer, and null becomes SQL NULL.
     */
    private static void bindNumber(SupportSQLiteStatement statement, int index, Number value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindLong(index, value.longValue());
        }
    }
}
