/*
 * Persists the current session's chosen date and location in a private SharedPreferences file
 * named "session", with flags recording whether each was set by the user. Setters write the value
 * and its flag together, and getters fall back to defaults when a key is absent. restart() clears
 * all five keys.
 */
package mobi.cylerix.photoweather.data.repository;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class SessionImpl implements Session {
    private final static String NAME = "session";
    private final static String KEY_DATE = "session_date";
    private final static String KEY_LATITUDE = "session_latitude";
    private final static String KEY_LONGITUDE = "session_longitude";
    private final static String KEY_LOCATION_FROM_USER = "session_location_from_user";
    private final static String KEY_DATE_FROM_USER = "session_date_from_user";
    private final SharedPreferences preferences;

    public SessionImpl(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public Date getDate() {
        Date date = new Date();
        // With no stored date the default is the current time, so an unset session reports the
        // moment of each call.
        date.setTime(preferences.getLong(KEY_DATE, date.getTime()));
        return date;
    }

    public double getLatitude() {
        // Doubles are stored as their 64-bit long pattern because SharedPreferences has no double
        // type; with nothing stored the result is 0.0. A latitude of 48.5 written by
        // setLocationFromUser comes back exactly as 48.5.
        return Double.longBitsToDouble(preferences.getLong(KEY_LATITUDE, Double.doubleToLongBits(0D)));
    }

    public double getLongitude() {
        return Double.longBitsToDouble(preferences.getLong(KEY_LONGITUDE, Double.doubleToLongBits(0D)));
    }

    public boolean isDateFromUser() {
        return preferences.getBoolean(KEY_DATE_FROM_USER, false);
    }

    public boolean isLocationFromUser() {
        return preferences.getBoolean(KEY_LOCATION_FROM_USER, false);
    }

    public void restart() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(KEY_LOCATION_FROM_USER);
        editor.remove(KEY_DATE_FROM_USER);
        editor.remove(KEY_LATITUDE);
        editor.remove(KEY_LONGITUDE);
        editor.remove(KEY_DATE);
        // apply() updates the in-memory values at once and writes to disk in the background, so
        // getters called right after restart already see the defaults.
        editor.apply();
    }

    public void setDateFromUser(Date date) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_DATE_FROM_USER, true);
        // A null date throws NullPointerException at getTime, before anything is applied.
        editor.putLong(KEY_DATE, date.getTime());
        editor.apply();
    }

    public void setLocationFromUser(double latitude, double longitude) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_LOCATION_FROM_USER, true);
        editor.putLong(KEY_LATITUDE, Double.doubleToRawLongBits(latitude));
        editor.putLong(KEY_LONGITUDE, Double.doubleToRawLongBits(longitude));
        editor.apply();
    }
}
