package mobi.cylerix.photoweather.data.repository;

import java.util.Date;

/** The older version's session: the date and place a photo is shown for, and whether the user chose them. */
public interface Session {
    Date getDate();

    double getLatitude();

    double getLongitude();

    boolean isDateFromUser();

    boolean isLocationFromUser();

    void restart();

    void setDateFromUser(Date date);

    void setLocationFromUser(double latitude, double longitude);
}
