package mobi.cylerix.appdal.common.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Dates as WorldWeatherOnline's past-weather API takes them (yyyy-MM-dd). */
public class WorldWeatherOnlineDate {

    public static String from(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }
}
