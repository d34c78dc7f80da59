/*
 * Turns the result of a SELECT over media_details into PictureDetailsEntity objects, each carrying
 * an optional WeatherDataCurrentEntity built from the same row. A caller builds it with a bound
 * query and a mode, then invokes call: mode 1 goes to queryFirst for at most one entity, and every
 * other mode walks all rows into a list. Each path runs the query on the holder's database and
 * looks up columns by name. All paths apply the same null and conversion rules. Each path then
 * closes the cursor and releases the query in a finally block, so the query is spent after one
 * call.
 */
package app.room.dao;

import androidx.room.RoomSQLiteQuery;

import android.database.Cursor;

import androidx.room.util.DBUtil;

import entities.PictureDetailsEntity;
import entities.WeatherDataCurrentEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;

import androidx.room.util.CursorUtil;
import mobi.cylerix.photoweather.room.Converters;

/**
 * Raw Callable, so call returns Object and each caller casts to a List or a single entity
 * according to the mode it chose.
 */
public final class RoomQueryCallable implements Callable {

    /**
     * Once passed in, this query belongs to the callable, and whichever branch runs releases it
     * back to Room's pool.
     */
    public final RoomSQLiteQuery query;
    /**
     * Only its database field is read here, to run the query.
     */
    public final DaoHolder holder;
    public final int mode; // 0 -> list of all rows, 1 -> first row only, anything else -> list of all rows

    /**
     * No work happens here, and the query runs only when call is invoked.
     */
    public RoomQueryCallable(DaoHolder holder, RoomSQLiteQuery query, int mode) {
        this.mode = mode;
        this.holder = holder;
        this.query = query;
    }

    /**
     * Reads at most the first row of the result and returns its entity, or null when the result is
     * empty; rows after the first are ignored. getDetailsByPath reaches this through mode 1.
     */
    private final Object queryFirst() {
        final RoomSQLiteQuery roomSQLiteQuery = this.query;
        // n to n32 hold the indices of the 32 columns looked up below. n33 and n34 receive width
        // and height, and n29 is reused later for the weather_id value.
        int n;
        int n2;
        int n3;
        int n4;
        int n5;
        int n6;
        int n7;
        int n8;
        int n9;
        int n10;
        int n11;
        int n12;
        int n13;
        int n14;
        int n15;
        int n16;
        int n17;
        int n18;
        int n19;
        int n20;
        int n21;
        int n22;
        int n23;
        int n24;
        int n25;
        int n26;
        int n27;
        int n28;
        int n29;
        int n30;
        int n31;
        int n32;
        int n33;
        int n34;
        // Stays null unless the row has some weather data, and that null is what the picture
        // entity then receives.
        WeatherDataCurrentEntity photoWeatherEntity = null;
        // o2 first takes the windSpeed value when it is present and is then overwritten with the
        // weather entity.
        Object o2 = null;
        Integer n41 = null;
        // The method's result, which remains null when the cursor has no row.
        Object o3 = null;

        // The cursor must be closed and the query released afterwards, and the finally block below
        // does both on every path.
        final Cursor query = DBUtil.query(this.holder.database, roomSQLiteQuery, false, null);
        try {

            // Columns are found by name, so the column order of SELECT * does not matter. A
            // missing column throws here, before any row is read.
            n = CursorUtil.getColumnIndexOrThrow(query, "path");
            n2 = CursorUtil.getColumnIndexOrThrow(query, "width");
            n3 = CursorUtil.getColumnIndexOrThrow(query, "height");
            n4 = CursorUtil.getColumnIndexOrThrow(query, "overlay_id");
            n5 = CursorUtil.getColumnIndexOrThrow(query, "collection_id");
            n6 = CursorUtil.getColumnIndexOrThrow(query, "latitude");
            n7 = CursorUtil.getColumnIndexOrThrow(query, "longitude");
            n8 = CursorUtil.getColumnIndexOrThrow(query, "timestamp");
            n9 = CursorUtil.getColumnIndexOrThrow(query, "displayTemperature");
            n10 = CursorUtil.getColumnIndexOrThrow(query, "places");
            n11 = CursorUtil.getColumnIndexOrThrow(query, "posts");
            n12 = CursorUtil.getColumnIndexOrThrow(query, "originalImageUri");
            n13 = CursorUtil.getColumnIndexOrThrow(query, "mime_type");
            n14 = CursorUtil.getColumnIndexOrThrow(query, "customDate");
            n15 = CursorUtil.getColumnIndexOrThrow(query, "customLocation");
            n16 = CursorUtil.getColumnIndexOrThrow(query, "apparentTemperature");
            n17 = CursorUtil.getColumnIndexOrThrow(query, "humidity");
            n18 = CursorUtil.getColumnIndexOrThrow(query, "icon");
            n19 = CursorUtil.getColumnIndexOrThrow(query, "localTime");
            n20 = CursorUtil.getColumnIndexOrThrow(query, "precip");
            n21 = CursorUtil.getColumnIndexOrThrow(query, "pressure");
            n22 = CursorUtil.getColumnIndexOrThrow(query, "summary");
            n23 = CursorUtil.getColumnIndexOrThrow(query, "sunriseTime");
            n24 = CursorUtil.getColumnIndexOrThrow(query, "sunsetTime");
            n25 = CursorUtil.getColumnIndexOrThrow(query, "temperature");
            n26 = CursorUtil.getColumnIndexOrThrow(query, "temperatureHigh");
            n27 = CursorUtil.getColumnIndexOrThrow(query, "temperatureLow");
            n28 = CursorUtil.getColumnIndexOrThrow(query, "uvIndex");
            n29 = CursorUtil.getColumnIndexOrThrow(query, "windDirection");
            n30 = CursorUtil.getColumnIndexOrThrow(query, "windGust");
            n31 = CursorUtil.getColumnIndexOrThrow(query, "windSpeed");
            n32 = CursorUtil.getColumnIndexOrThrow(query, "weather_id");
            // An empty result makes moveToFirst false, which skips building anything and leaves o3
            // null.
            if (query.moveToFirst()) {
                // path, latitude and longitude are read without isNull checks, and width and
                // height go straight into primitive ints.
                final String string = query.getString(n);
                n33 = query.getInt(n2);
                n34 = query.getInt(n3);
                String string2;
                // overlay_id and collection_id may be NULL and then stay null in the entity.
                if (query.isNull(n4)) {
                    string2 = null;
                } else {
                    string2 = query.getString(n4);
                }
                String string3;
                if (query.isNull(n5)) {
                    string3 = null;
                } else {
                    string3 = query.getString(n5);
                }
                final double double1 = query.getDouble(n6);
                final double double2 = query.getDouble(n7);
                Long value;
                // Read as a boxed Long, so a NULL column reaches the converter as null rather than
                // as 0.
                if (query.isNull(n8)) {
                    value = null;
                } else {
                    value = query.getLong(n8);
                }
                final Date date = Converters.fromTimestamp(value);
                // A row whose timestamp converts to no Date is rejected with an exception instead
                // of being given an empty date. The cursor is still closed by the finally block.
                if (date == null) {
                    throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
                }
                Integer displayTemperature;
                // Kept as a nullable Integer, so a missing value stays distinct from 0.
                if (query.isNull(n9)) {
                    displayTemperature = null;
                } else {
                    displayTemperature = query.getInt(n9);
                }
                ArrayList stringList;
                // places and posts are stored as text and turned into string lists by Converters.
                // The text is passed straight from getString, and a null list from either
                // conversion aborts the whole read.
                if ((stringList = Converters.fromString(query.getString(n10))) == null) {
                    throw new IllegalStateException("Expected NON-NULL 'java.util.List<java.lang.String>', but it was NULL.");
                }
                final ArrayList stringList2 = Converters.fromString(query.getString(n11));
                if (stringList2 == null) {
                    throw new IllegalStateException("Expected NON-NULL 'java.util.List<java.lang.String>', but it was NULL.");
                }
                String string4;
                // originalImageUri and mime_type are both nullable text and pass through as null
                // when absent.
                if (query.isNull(n12)) {
                    string4 = null;
                } else {
                    string4 = query.getString(n12);
                }
                String string5;
                if (query.isNull(n13)) {
                    string5 = null;
                } else {
                    string5 = query.getString(n13);
                }
                // The flags are stored as integers: 0 reads as false, and any other value, such as
                // 1 or 2, reads as true.
                final boolean b = query.getInt(n14) != 0;
                final boolean b2 = query.getInt(n15) != 0;
                // The embedded weather entity is only built when at least one of its columns is set
                if (!query.isNull(n16) || !query.isNull(n17) || !query.isNull(n18) || !query.isNull(n19) || !query.isNull(n20) || !query.isNull(n21) || !query.isNull(n22) || !query.isNull(n23) || !query.isNull(n24) || !query.isNull(n25) || !query.isNull(n26) || !query.isNull(n27) || !query.isNull(n28) || !query.isNull(n29) || !query.isNull(n30) || !query.isNull(n31) || !query.isNull(n32)) {
                    Object value2;
                    // For example, a row with only humidity set to 40 gives a weather entity whose
                    // humidity is 40 and whose other nullable fields are null. With all seventeen
                    // columns NULL, no entity is made.
                    if (query.isNull(n16)) {
                        value2 = null;
                    } else {
                        value2 = query.getInt(n16);
                    }
                    Object value3;
                    if (query.isNull(n17)) {
                        value3 = null;
                    } else {
                        value3 = query.getInt(n17);
                    }
                    // icon is taken straight from getString with no isNull check, unlike the
                    // numeric weather columns; summary below is read the same way.
                    final String string6 = query.getString(n18);
                    Long value4;
                    if (query.isNull(n19)) {
                        value4 = null;
                    } else {
                        // localTime, sunriseTime and sunsetTime are read as Long, and the other
                        // numeric weather columns as Integer.
                        value4 = query.getLong(n19);
                    }
                    Object value5;
                    if (query.isNull(n20)) {
                        value5 = null;
                    } else {
                        value5 = query.getInt(n20);
                    }
                    Object value6;
                    if (query.isNull(n21)) {
                        value6 = null;
                    } else {
                        value6 = query.getInt(n21);
                    }
                    final String string7 = query.getString(n22);
                    Long value7;
                    if (query.isNull(n23)) {
                        value7 = null;
                    } else {
                        value7 = query.getLong(n23);
                    }
                    Long value8;
                    if (query.isNull(n24)) {
                        value8 = null;
                    } else {
                        value8 = query.getLong(n24);
                    }
                    Object value9;
                    if (query.isNull(n25)) {
                        value9 = null;
                    } else {
                        value9 = query.getInt(n25);
                    }
                    Object value10;
                    if (query.isNull(n26)) {
                        value10 = null;
                    } else {
                        value10 = query.getInt(n26);
                    }
                    Object value11;
                    if (query.isNull(n27)) {
                        value11 = null;
                    } else {
                        value11 = query.getInt(n27);
                    }
                    Object value12;
                    if (query.isNull(n28)) {
                        value12 = null;
                    } else {
                        value12 = query.getInt(n28);
                    }
                    Object value13;
                    if (query.isNull(n29)) {
                        value13 = null;
                    } else {
                        value13 = query.getInt(n29);
                    }
                    Object value14;
                    if (query.isNull(n30)) {
                        value14 = null;
                    } else {
                        value14 = query.getInt(n30);
                    }
                    // windSpeed goes through n41 into o2 and is cast back to Integer in the
                    // constructor call. When the column is NULL, o2 keeps its initial null.
                    if (!query.isNull(n31)) {
                        n41 = query.getInt(n31);
                        o2 = n41;
                    }
                    // The windDirection index has had its last use above, so n29 now holds the
                    // weather_id value. That value is read as a primitive int without an isNull
                    // check.
                    n29 = query.getInt(n32);
                    // The seventeen arguments follow the column order looked up as n16 to n32,
                    // with weather_id last.
                    photoWeatherEntity = new WeatherDataCurrentEntity((Integer)value2, (Integer)value3, string6, (Long)value4, (Integer)value5, (Integer)value6, string7, (Long)value7, (Long)value8, (Integer)value9, (Integer)value10, (Integer)value11, (Integer)value12, (Integer)value13, (Integer)value14, (Integer)o2, n29);
                    o2 = photoWeatherEntity;
                }
                // Arguments in order: path, width, height, overlay_id, collection_id, latitude,
                // longitude, date, displayTemperature, places, posts, the weather entity,
                // originalImageUri, mime_type and the two flags.
                o3 = new PictureDetailsEntity(string, n33, n34, string2, string3, double1, double2, date, displayTemperature, stringList, stringList2, photoWeatherEntity, string4, string5, b, b2);
            }
        }
        finally {
            // Runs on success, on an empty result and on any exception thrown above, so the cursor
            // is never left open.
            query.close();
            roomSQLiteQuery.release();
        }
        // Null here means no row matched, which getDetailsByPath passes on to its caller.
        return o3;
    }

    /**
     * Dispatches on mode. Both list branches and queryFirst consume and release the query, so call
     * runs once per instance.
     */
    @Override
    public final Object call() {
        switch (this.mode) {
            // getAllDetails uses this branch.
            case 0:
                final RoomSQLiteQuery roomSQLiteQuery = this.query;
                final Cursor query = DBUtil.query(this.holder.database, roomSQLiteQuery, false, null);
                try {
                    // The same 32 lookups by name as in queryFirst, and a missing column throws
                    // before the loop starts.
                    final int n = CursorUtil.getColumnIndexOrThrow(query, "path");
                    final int n2 = CursorUtil.getColumnIndexOrThrow(query, "width");
                    final int n3 = CursorUtil.getColumnIndexOrThrow(query, "height");
                    final int n4 = CursorUtil.getColumnIndexOrThrow(query, "overlay_id");
                    final int n5 = CursorUtil.getColumnIndexOrThrow(query, "collection_id");
                    final int n6 = CursorUtil.getColumnIndexOrThrow(query, "latitude");
                    final int n7 = CursorUtil.getColumnIndexOrThrow(query, "longitude");
                    final int n8 = CursorUtil.getColumnIndexOrThrow(query, "timestamp");
                    final int n9 = CursorUtil.getColumnIndexOrThrow(query, "displayTemperature");
                    final int n10 = CursorUtil.getColumnIndexOrThrow(query, "places");
                    final int n11 = CursorUtil.getColumnIndexOrThrow(query, "posts");
                    final int n12 = CursorUtil.getColumnIndexOrThrow(query, "originalImageUri");
                    final int n13 = CursorUtil.getColumnIndexOrThrow(query, "mime_type");
                    final int n14 = CursorUtil.getColumnIndexOrThrow(query, "customDate");
                    final int n15 = CursorUtil.getColumnIndexOrThrow(query, "customLocation");
                    final int n16 = CursorUtil.getColumnIndexOrThrow(query, "apparentTemperature");
                    final int n17 = CursorUtil.getColumnIndexOrThrow(query, "humidity");
                    final int n18 = CursorUtil.getColumnIndexOrThrow(query, "icon");
                    final int n19 = CursorUtil.getColumnIndexOrThrow(query, "localTime");
                    final int n20 = CursorUtil.getColumnIndexOrThrow(query, "precip");
                    final int n21 = CursorUtil.getColumnIndexOrThrow(query, "pressure");
                    final int n22 = CursorUtil.getColumnIndexOrThrow(query, "summary");
                    final int n23 = CursorUtil.getColumnIndexOrThrow(query, "sunriseTime");
                    final int n24 = CursorUtil.getColumnIndexOrThrow(query, "sunsetTime");
                    final int n25 = CursorUtil.getColumnIndexOrThrow(query, "temperature");
                    final int n26 = CursorUtil.getColumnIndexOrThrow(query, "temperatureHigh");
                    final int n27 = CursorUtil.getColumnIndexOrThrow(query, "temperatureLow");
                    final int n28 = CursorUtil.getColumnIndexOrThrow(query, "uvIndex");
                    final int n29 = CursorUtil.getColumnIndexOrThrow(query, "windDirection");
                    final int n30 = CursorUtil.getColumnIndexOrThrow(query, "windGust");
                    final int n31 = CursorUtil.getColumnIndexOrThrow(query, "windSpeed");
                    final int n32 = CursorUtil.getColumnIndexOrThrow(query, "weather_id");
                    // Presized to the cursor's row count, which is also the final size when no row
                    // throws.
                    final ArrayList list = new ArrayList(query.getCount());
                    // The cursor starts before the first row, so moveToNext visits every row once.
                    // An empty result returns an empty list rather than null.
                    while (query.moveToNext()) {
                        final String string = query.getString(n);
                        final int int1 = query.getInt(n2);
                        final int int2 = query.getInt(n3);
                        // Here string3 holds overlay_id and string2 holds collection_id, the
                        // reverse of queryFirst's names. The constructor call below passes them in
                        // the same positions as there.
                        final boolean overlayIdNull = query.isNull(n4);
                        String string2 = null;
                        String string3;
                        if (overlayIdNull) {
                            string3 = null;
                        }
                        else {
                            string3 = query.getString(n4);
                        }
                        if (!query.isNull(n5)) {
                            string2 = query.getString(n5);
                        }
                        final double double1 = query.getDouble(n6);
                        final double double2 = query.getDouble(n7);
                        // Same timestamp rule as queryFirst: NULL reaches the converter as null,
                        // and a null Date throws, abandoning the whole list.
                        final Long value = (query.isNull(n8) ? null : Long.valueOf(query.getLong(n8)));
                        final Date date = Converters.fromTimestamp(value);
                        if (date == null) {
                            throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
                        }
                        // Held as Object and cast to Integer at the constructor call, and null
                        // when the column is NULL.
                        final Object value2 = (query.isNull(n9) ? null : Integer.valueOf(query.getInt(n9)));
                        final ArrayList stringList = Converters.fromString(query.getString(n10));
                        if (stringList == null) {
                            throw new IllegalStateException("Expected NON-NULL 'java.util.List<java.lang.String>', but it was NULL.");
                        }
                        final ArrayList stringList2 = Converters.fromString(query.getString(n11));
                        // posts is tested here, and its failure sits in the else branch at the end
                        // of the loop body. The outcome matches queryFirst: a null list throws.
                        if (stringList2 != null) {
                            final String s = query.isNull(n12) ? null : query.getString(n12);
                            String string4;
                            if (query.isNull(n13)) {
                                string4 = null;
                            }
                            else {
                                string4 = query.getString(n13);
                            }
                            final boolean b = query.getInt(n14) != 0;
                            final boolean b2 = query.getInt(n15) != 0;
                            Object o2 = null;
                            // The labeled block lets the non-empty weather case set o2 and leave
                            // with break. That break skips the null assignment that follows.
                            readWeather: {
                                // The embedded weather entity is only built when at least one of its columns is set
                                if (!query.isNull(n16) || !query.isNull(n17) || !query.isNull(n18) || !query.isNull(n19) || !query.isNull(n20) || !query.isNull(n21) || !query.isNull(n22) || !query.isNull(n23) || !query.isNull(n24) || !query.isNull(n25) || !query.isNull(n26) || !query.isNull(n27) || !query.isNull(n28) || !query.isNull(n29) || !query.isNull(n30) || !query.isNull(n31) || !query.isNull(n32)) {
                                    final Object value3 = query.isNull(n16) ? null : Integer.valueOf(query.getInt(n16));
                                    final Object value4 = query.isNull(n17) ? null : Integer.valueOf(query.getInt(n17));
                                    final String string5 = query.getString(n18);
                                    final Object value5 = query.isNull(n19) ? null : Long.valueOf(query.getLong(n19));
                                    final Object value6 = query.isNull(n20) ? null : Integer.valueOf(query.getInt(n20));
                                    final Object value7 = query.isNull(n21) ? null : Integer.valueOf(query.getInt(n21));
                                    final String string6 = query.getString(n22);
                                    final Object value8 = query.isNull(n23) ? null : Long.valueOf(query.getLong(n23));
                                    final Object value9 = query.isNull(n24) ? null : Long.valueOf(query.getLong(n24));
                                    final Object value10 = query.isNull(n25) ? null : Integer.valueOf(query.getInt(n25));
                                    final Object value11 = query.isNull(n26) ? null : Integer.valueOf(query.getInt(n26));
                                    final Object value12 = query.isNull(n27) ? null : Integer.valueOf(query.getInt(n27));
                                    final Object value13 = query.isNull(n28) ? null : Integer.valueOf(query.getInt(n28));
                                    final Object value14 = query.isNull(n29) ? null : Integer.valueOf(query.getInt(n29));
                                    final Object value15 = query.isNull(n30) ? null : Integer.valueOf(query.getInt(n30));
                                    final Object value16 = query.isNull(n31) ? null : Integer.valueOf(query.getInt(n31));
                                    // As in queryFirst, weather_id is read as a primitive int
                                    // without an isNull check.
                                    final int int3 = query.getInt(n32);
                                    o2 = new WeatherDataCurrentEntity((Integer)value3, (Integer)value4, string5, (Long)value5, (Integer)value6, (Integer)value7, string6, (Long)value8, (Long)value9, (Integer)value10, (Integer)value11, (Integer)value12, (Integer)value13, (Integer)value14, (Integer)value15, (Integer)value16, int3);
                                    break readWeather;
                                }
                                // Reached only when all seventeen weather columns are NULL.
                                o2 = null;
                            }
                            // A single failing row throws out of the loop. The caller therefore
                            // receives either every row or an exception, never part of the list.
                            list.add(new PictureDetailsEntity(string, int1, int2, string3, string2, double1, double2, date, (Integer)value2, stringList, stringList2, (WeatherDataCurrentEntity)o2, s, string4, b, b2));
                        }
                        else {
                            throw new IllegalStateException("Expected NON-NULL 'java.util.List<java.lang.String>', but it was NULL.");
                        }
                    }
                    // The finally block still runs before the list reaches the caller, closing the
                    // cursor and releasing the query.
                    return list;
                }
                finally {
                    query.close();
                    roomSQLiteQuery.release();
                }

            case 1:
                // Mode 1 returns a single entity or null instead of a list.
                return queryFirst();

            default:
                // Every mode other than 0 and 1, such as the 2 passed by getDetailsForDate, reads
                // all rows exactly as case 0 does.
                final RoomSQLiteQuery roomSQLiteQuery3 = this.query;
                final Cursor query3 = DBUtil.query(this.holder.database, roomSQLiteQuery3, false, null);
                try {
                    final int n = CursorUtil.getColumnIndexOrThrow(query3, "path");
                    final int n2 = CursorUtil.getColumnIndexOrThrow(query3, "width");
                    final int n3 = CursorUtil.getColumnIndexOrThrow(query3, "height");
                    final int n4 = CursorUtil.getColumnIndexOrThrow(query3, "overlay_id");
                    final int n5 = CursorUtil.getColumnIndexOrThrow(query3, "collection_id");
                    final int n6 = CursorUtil.getColumnIndexOrThrow(query3, "latitude");
                    final int n7 = CursorUtil.getColumnIndexOrThrow(query3, "longitude");
                    final int n8 = CursorUtil.getColumnIndexOrThrow(query3, "timestamp");
                    final int n9 = CursorUtil.getColumnIndexOrThrow(query3, "displayTemperature");
                    final int n10 = CursorUtil.getColumnIndexOrThrow(query3, "places");
                    final int n11 = CursorUtil.getColumnIndexOrThrow(query3, "posts");
                    final int n12 = CursorUtil.getColumnIndexOrThrow(query3, "originalImageUri");
                    final int n13 = CursorUtil.getColumnIndexOrThrow(query3, "mime_type");
                    final int n14 = CursorUtil.getColumnIndexOrThrow(query3, "customDate");
                    final int n15 = CursorUtil.getColumnIndexOrThrow(query3, "customLocation");
                    final int n16 = CursorUtil.getColumnIndexOrThrow(query3, "apparentTemperature");
                    final int n17 = CursorUtil.getColumnIndexOrThrow(query3, "humidity");
                    final int n18 = CursorUtil.getColumnIndexOrThrow(query3, "icon");
                    final int n19 = CursorUtil.getColumnIndexOrThrow(query3, "localTime");
                    final int n20 = CursorUtil.getColumnIndexOrThrow(query3, "precip");
                    final int n21 = CursorUtil.getColumnIndexOrThrow(query3, "pressure");
                    final int n22 = CursorUtil.getColumnIndexOrThrow(query3, "summary");
                    final int n23 = CursorUtil.getColumnIndexOrThrow(query3, "sunriseTime");
                    final int n24 = CursorUtil.getColumnIndexOrThrow(query3, "sunsetTime");
                    final int n25 = CursorUtil.getColumnIndexOrThrow(query3, "temperature");
                    final int n26 = CursorUtil.getColumnIndexOrThrow(query3, "temperatureHigh");
                    final int n27 = CursorUtil.getColumnIndexOrThrow(query3, "temperatureLow");
                    final int n28 = CursorUtil.getColumnIndexOrThrow(query3, "uvIndex");
                    final int n29 = CursorUtil.getColumnIndexOrThrow(query3, "windDirection");
                    final int n30 = CursorUtil.getColumnIndexOrThrow(query3, "windGust");
                    final int n31 = CursorUtil.getColumnIndexOrThrow(query3, "windSpeed");
                    final int n32 = CursorUtil.getColumnIndexOrThrow(query3, "weather_id");
                    // Rows are added in the order the SQL returns them, so the timestamp ordering
                    // of the date query is kept in the list.
                    final ArrayList list = new ArrayList(query3.getCount());
                    while (query3.moveToNext()) {
                        final String string = query3.getString(n);
                        final int int1 = query3.getInt(n2);
                        final int int2 = query3.getInt(n3);
                        final boolean overlayIdNull = query3.isNull(n4);
                        String string2 = null;
                        String string3;
                        if (overlayIdNull) {
                            string3 = null;
                        }
                        else {
                            string3 = query3.getString(n4);
                        }
                        if (!query3.isNull(n5)) {
                            string2 = query3.getString(n5);
                        }
                        final double double1 = query3.getDouble(n6);
                        final double double2 = query3.getDouble(n7);
                        final Long value = (query3.isNull(n8) ? null : Long.valueOf(query3.getLong(n8)));
                        final Date date = Converters.fromTimestamp(value);
                        // A row without a convertible timestamp ends the whole date query with an
                        // exception.
                        if (date == null) {
                            throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
                        }
                        final Object value2 = (query3.isNull(n9) ? null : Integer.valueOf(query3.getInt(n9)));
                        final ArrayList stringList = Converters.fromString(query3.getString(n10));
                        if (stringList == null) {
                            throw new IllegalStateException("Expected NON-NULL 'java.util.List<java.lang.String>', but it was NULL.");
                        }
                        final ArrayList stringList2 = Converters.fromString(query3.getString(n11));
                        // As in case 0, a null posts list sends control to the throwing else
                        // branch.
                        if (stringList2 != null) {
                            final String s = query3.isNull(n12) ? null : query3.getString(n12);
                            String string4;
                            if (query3.isNull(n13)) {
                                string4 = null;
                            }
                            else {
                                string4 = query3.getString(n13);
                            }
                            final boolean b = query3.getInt(n14) != 0;
                            final boolean b2 = query3.getInt(n15) != 0;
                            Object o2 = null;
                            readWeather: {
                                // The embedded weather entity is only built when at least one of its columns is set
                                if (!query3.isNull(n16) || !query3.isNull(n17) || !query3.isNull(n18) || !query3.isNull(n19) || !query3.isNull(n20) || !query3.isNull(n21) || !query3.isNull(n22) || !query3.isNull(n23) || !query3.isNull(n24) || !query3.isNull(n25) || !query3.isNull(n26) || !query3.isNull(n27) || !query3.isNull(n28) || !query3.isNull(n29) || !query3.isNull(n30) || !query3.isNull(n31) || !query3.isNull(n32)) {
                                    final Object value3 = query3.isNull(n16) ? null : Integer.valueOf(query3.getInt(n16));
                                    final Object value4 = query3.isNull(n17) ? null : Integer.valueOf(query3.getInt(n17));
                                    final String string5 = query3.getString(n18);
                                    final Object value5 = query3.isNull(n19) ? null : Long.valueOf(query3.getLong(n19));
                                    final Object value6 = query3.isNull(n20) ? null : Integer.valueOf(query3.getInt(n20));
                                    final Object value7 = query3.isNull(n21) ? null : Integer.valueOf(query3.getInt(n21));
                                    final String string6 = query3.getString(n22);
                                    final Object value8 = query3.isNull(n23) ? null : Long.valueOf(query3.getLong(n23));
                                    final Object value9 = query3.isNull(n24) ? null : Long.valueOf(query3.getLong(n24));
                                    final Object value10 = query3.isNull(n25) ? null : Integer.valueOf(query3.getInt(n25));
                                    final Object value11 = query3.isNull(n26) ? null : Integer.valueOf(query3.getInt(n26));
                                    final Object value12 = query3.isNull(n27) ? null : Integer.valueOf(query3.getInt(n27));
                                    final Object value13 = query3.isNull(n28) ? null : Integer.valueOf(query3.getInt(n28));
                                    final Object value14 = query3.isNull(n29) ? null : Integer.valueOf(query3.getInt(n29));
                                    final Object value15 = query3.isNull(n30) ? null : Integer.valueOf(query3.getInt(n30));
                                    final Object value16 = query3.isNull(n31) ? null : Integer.valueOf(query3.getInt(n31));
                                    final int int3 = query3.getInt(n32);
                                    o2 = new WeatherDataCurrentEntity((Integer)value3, (Integer)value4, string5, (Long)value5, (Integer)value6, (Integer)value7, string6, (Long)value8, (Long)value9, (Integer)value10, (Integer)value11, (Integer)value12, (Integer)value13, (Integer)value14, (Integer)value15, (Integer)value16, int3);
                                    break readWeather;
                                }
                                // Reached only when all seventeen weather columns are NULL, so the
                                // entity receives no weather object.
                                o2 = null;
                            }
                            // Same argument order as case 0 and queryFirst, with overlay_id before
                            // collection_id.
                            list.add(new PictureDetailsEntity(string, int1, int2, string3, string2, double1, double2, date, (Integer)value2, stringList, stringList2, (WeatherDataCurrentEntity)o2, s, string4, b, b2));
                        }
                        else {
                            throw new IllegalStateException("Expected NON-NULL 'java.util.List<java.lang.String>', but it was NULL.");
                        }
                    }
                    // An empty date range yields an empty list, not null.
                    return list;
                }
                finally {
                    // Releases the query even when a row throws, so the date query is also spent
                    // after one call.
                    query3.close();
                    roomSQLiteQuery3.release();
                }
        }
    }


}
