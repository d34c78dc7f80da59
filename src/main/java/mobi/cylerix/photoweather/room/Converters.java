/*
 * Converts between the stored forms and the app's types in both directions, and each method maps
 * null to null.
 */
package mobi.cylerix.photoweather.room;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The database's type converters: a Date is stored as its epoch milliseconds, a list of strings as
 * a JSON array.
 */
public final class Converters {

    public static Date fromTimestamp(Long value) {
        // 0 becomes the epoch instant, and negative values give dates before it.
        return value == null ? null : new Date(value);
    }

    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }

    public static ArrayList<String> fromString(String value) {
        if (value == null) {
            return null;
        }
        try {
            // For example ["a","b"] gives [a, b].
            JSONArray array = new JSONArray(value);
            ArrayList<String> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
            return list;
        } catch (JSONException e) {
            // Text that is not a JSON array gives null, not an empty list.
            return null;
        }
    }

    public static String fromList(List<String> list) {
        // An empty list is stored as [], which fromString reads back as an empty list.
        return list == null ? null : new JSONArray(list).toString();
    }
}
