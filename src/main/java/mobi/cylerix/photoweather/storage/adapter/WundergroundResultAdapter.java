/*
 * Turns a parsed Wunderground weather response into the display strings and numbers that the
 * WeatherData interface exposes. Each getter first checks that the section it needs exists
 * (current observation, forecast or sun phase) and returns "-", zero, the current time or null
 * when it is missing. Otherwise it reads the Celsius/Fahrenheit or metric/imperial field chosen by
 * the Settings, truncates the value to an int and appends a unit suffix. Text fields are parsed
 * with Math2 helpers that fall back to zero. The wrapped result and the settings are assigned only
 * in the constructors and are only read afterwards.
 */
package mobi.cylerix.photoweather.storage.adapter;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import mobi.cylerix.appdal.model.wunderground.Forecastday;
import mobi.cylerix.appdal.model.wunderground.Forecastday_;
import mobi.cylerix.appdal.model.wunderground.High;
import mobi.cylerix.appdal.model.wunderground.Low;
import mobi.cylerix.appdal.model.wunderground.Sunrise_;
import mobi.cylerix.appdal.model.wunderground.Sunset_;
import mobi.cylerix.appdal.model.wunderground.WundergroundResult;
import mobi.cylerix.commonjava.math.Math2;
import mobi.cylerix.photoweather.data.repository.Settings;
import units.DegreeStyle;
import mobi.cylerix.photoweather.domain.model.TemperatureUnit;

public class WundergroundResultAdapter extends WeatherBaseAdapter implements WeatherData {

    /**
     * Subtracted from the forecast date's month because Calendar.MONTH counts from 0; a month
     * value of 3 becomes 2, which is Calendar.MARCH.
     */
    private static final int WUNDERGROUND_MONTH_OFFSET = 1;

    /**
     * May be null; every getter reaches it only through one of the isXNotNull helpers at the
     * bottom of the class.
     */
    private WundergroundResult data;

    /**
     * Queried on each call for the temperature unit or system units rather than cached, so each
     * result follows whatever Settings reports at that moment.
     */
    private Settings settings;

    /**
     * Sets only the wrapped result; settings stays null with this constructor.
     */
    @Deprecated
    public WundergroundResultAdapter(WundergroundResult data) {
        this.data = data;
    }

    public WundergroundResultAdapter(WundergroundResult data, Settings settings) {
        this.data = data;
        this.settings = settings;
    }

    /**
     * Starts from Calendar.getInstance(), so hour, minute, second and millisecond keep the current
     * clock values and only the date fields come from the forecast day.
     */
    private Calendar calendarFromForecastDay(Forecastday_ forecastDay) {
        int day = forecastDay.getDate().getDay();
        int month = forecastDay.getDate().getMonth() - WUNDERGROUND_MONTH_OFFSET;
        int year = forecastDay.getDate().getYear();

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.YEAR, year);

        return calendar;
    }

    @Override
    public String getAltitude() {
        // The elevation is appended as given with a fixed "m" suffix; no unit conversion happens,
        // whatever the system units are.
        return isCurrentObservationNotNull() ? data.getCurrentObservation().getDisplayLocation().getElevation() + "m" : "-";
    }

    @Override
    public String getCurrentTemperature(DegreeStyle degreeStyle) {
        // Stays "-" when there is no observation, and also when the unit matches neither switch
        // case, because the switch has no default.
        String temperature = "-";

        // The int cast truncates toward zero: 21.7 gives "21" and -3.8 gives "-3", before the
        // suffix for the DegreeStyle is added.
        if(isCurrentObservationNotNull()) {
            switch (settings.getTemperatureUnit()) {
                case CELSIUS:
                    temperature = String.valueOf((int) data.getCurrentObservation().getTempC()) +
                            getTemperatureSuffix(degreeStyle, settings.getTemperatureUnit());
                    break;
                case FAHRENHEIT:
                    temperature = String.valueOf((int) data.getCurrentObservation().getTempF()) +
                            getTemperatureSuffix(degreeStyle, settings.getTemperatureUnit());
                    break;
            }
        }

        return temperature;
    }

    @Override
    public double getCurrentTemperatureInCelsius() {
        // Returns 0.0 when the observation is missing, which callers cannot tell apart from a real
        // reading of zero.
        return isCurrentObservationNotNull() ? data.getCurrentObservation().getTempC() : 0.0d;
    }

    @Override
    public double getCurrentTemperatureInFahrenheit() {
        return isCurrentObservationNotNull() ? data.getCurrentObservation().getTempF() : 0.0d;
    }

    @Override
    public String getCurrentWeather() {
        return isCurrentObservationNotNull() ? data.getCurrentObservation().getWeather() : "-";
    }

    @Override
    public String getFctText() {
        String txtForecast = "-";

        if(isForecastNotNull()) {
            // Only the first text forecast entry is used; an empty list leaves the result at "-".
            List<Forecastday> txtForecastDay = data.getForecast().getTxtForecast().getForecastday();

            if(txtForecastDay.size() > 0) {
                Forecastday forecastDay = txtForecastDay.get(0);

                // METRIC picks the metric text and IMPERIAL the plain text; String.valueOf turns a
                // null text into the string "null".
                switch (settings.getSystemUnits()) {
                    case METRIC:
                        txtForecast = String.valueOf(forecastDay.getFcttextMetric());
                        break;
                    case IMPERIAL:
                        txtForecast = String.valueOf(forecastDay.getFcttext());
                        break;
                }
            }
        }

        return txtForecast;
    }

    @Override
    public String getFeelsLike(DegreeStyle degreeStyle) {
        String feelsLikeTemperature = "-";

        if(isCurrentObservationNotNull()) {
            switch (settings.getTemperatureUnit()) {
                case CELSIUS:
                    // The feels-like value arrives as text; an unparsable value becomes 0, and a
                    // parsed value is truncated, so "-2.6" gives "-2".
                    feelsLikeTemperature = String.valueOf((int) Math2.parseDoubleOrDefault(data.getCurrentObservation().getFeelslikeC(), 0d)) +
                            getTemperatureSuffix(degreeStyle, settings.getTemperatureUnit());
                    break;
                case FAHRENHEIT:
                    feelsLikeTemperature = String.valueOf((int) Math2.parseDoubleOrDefault(data.getCurrentObservation().getFeelslikeF(), 0d)) +
                            getTemperatureSuffix(degreeStyle, settings.getTemperatureUnit());
                    break;
            }
        }

        return feelsLikeTemperature;
    }

    @Override
    public String getForecastTemperature(int day, DegreeStyle degreeStyle) {
        String forecastTemperature = "-";

        if(isForecastNotNull()) {
            List<Forecastday_> forecastdayList = data.getForecast().getSimpleforecast().getForecastday();

            if(forecastdayList.size() > 0) {
                // day is a 0-based index into the simple forecast list, 0 being the first entry.
                Forecastday_ forecastday = forecastdayList.get(day);

                High high = forecastday.getHigh();
                Low low = forecastday.getLow();

                int temperatureHigh = 0;
                int temperatureLow = 0;

                switch (settings.getTemperatureUnit()) {
                    case CELSIUS:
                        // High and low arrive as text and are parsed as ints; anything unparsable
                        // counts as 0 in the average below.
                        temperatureHigh = Math2.parseIntOrDefault(high.getCelsius(), 0);
                        temperatureLow = Math2.parseIntOrDefault(low.getCelsius(), 0);
                        break;
                    case FAHRENHEIT:
                        temperatureHigh = Math2.parseIntOrDefault(high.getFahrenheit(), 0);
                        temperatureLow = Math2.parseIntOrDefault(low.getFahrenheit(), 0);
                        break;
                }

                // Integer division truncates toward zero: high 25 and low 18 give 43 / 2 = 21, and
                // high -1 with low -4 gives -5 / 2 = -2.
                forecastTemperature = String.valueOf((temperatureHigh + temperatureLow) / 2) +
                        getTemperatureSuffix(degreeStyle, settings.getTemperatureUnit());
            }
        }

        return forecastTemperature;
    }

    @Override
    public String getForecastWeatherIcon(int day) {
        String weatherIcon = "-";

        if(isForecastNotNull()) {
            List<Forecastday_> forecastdayList = data.getForecast().getSimpleforecast().getForecastday();

            if(forecastdayList.size() > 0) {
                Forecastday_ forecastday = forecastdayList.get(day);

                // The icon name is passed through as given; a null icon becomes the string "null".
                weatherIcon = String.valueOf(forecastday.getIcon());
            }
        }

        return weatherIcon;
    }

    @Override
    public String getHighLowTemperature(int day) {
        String highLowTemperature = "-";

        if(isForecastNotNull()) {
            List<Forecastday_> forecastdayList = data.getForecast().getSimpleforecast().getForecastday();

            if(forecastdayList.size() > 0) {
                Forecastday_ forecastday = forecastdayList.get(day);

                High high = forecastday.getHigh();
                Low low = forecastday.getLow();

                // Unlike the other temperature getters, this ignores DegreeStyle and always uses
                // the single-character ℃ or ℉ symbols.
                switch (settings.getTemperatureUnit()) {
                    case CELSIUS:
                        // The raw high and low strings are joined unparsed, e.g. high "25" and low
                        // "18" give "25℃/18℃".
                        highLowTemperature = high.getCelsius() + "\u2103" + "/" + low.getCelsius() + "\u2103";
                        break;
                    case FAHRENHEIT:
                        highLowTemperature = high.getFahrenheit() + "\u2109" + "/" + low.getFahrenheit() + "\u2109";
                        break;
                }
            }
        }

        return highLowTemperature;
    }

    @Override
    public String getMaxTemperature(int day, DegreeStyle degreeStyle) {
        String maxTemperature = "-";

        if(isForecastNotNull()) {
            List<Forecastday_> forecastdayList = data.getForecast().getSimpleforecast().getForecastday();

            if(forecastdayList.size() > 0) {
                Forecastday_ forecastday = forecastdayList.get(day);

                High high = forecastday.getHigh();

                switch (settings.getTemperatureUnit()) {
                    case CELSIUS:
                        // Parsed as a double and then truncated, so a text value such as "25.9"
                        // still yields "25" rather than falling back to 0.
                        maxTemperature = String.valueOf((int) Math2.parseDoubleOrDefault(high.getCelsius(), 0d)) +
                                getTemperatureSuffix(degreeStyle, TemperatureUnit.CELSIUS);
                        break;
                    case FAHRENHEIT:
                        maxTemperature = String.valueOf((int) Math2.parseDoubleOrDefault(high.getFahrenheit(), 0d)) +
                                getTemperatureSuffix(degreeStyle, TemperatureUnit.FAHRENHEIT);
                        break;
                }
            }
        }

        return maxTemperature;
    }

    @Override
    public String getMinTemperature(int day, DegreeStyle degreeStyle) {
        String minTemperature = "-";

        if(isForecastNotNull()) {
            List<Forecastday_> forecastdayList = data.getForecast().getSimpleforecast().getForecastday();

            if(forecastdayList.size() > 0) {
                Forecastday_ forecastday = forecastdayList.get(day);

                Low low = forecastday.getLow();

                switch (settings.getTemperatureUnit()) {
                    case CELSIUS:
                        // Same parsing as the maximum: unparsable text yields 0 and a decimal such
                        // as "-4.5" truncates to "-4".
                        minTemperature = String.valueOf((int) Math2.parseDoubleOrDefault(low.getCelsius(), 0d)) +
                                getTemperatureSuffix(degreeStyle, TemperatureUnit.CELSIUS);
                        break;
                    case FAHRENHEIT:
                        minTemperature = String.valueOf((int) Math2.parseDoubleOrDefault(low.getFahrenheit(), 0d)) +
                                getTemperatureSuffix(degreeStyle, TemperatureUnit.FAHRENHEIT);
                        break;
                }
            }
        }

        return minTemperature;
    }

    @Override
    public String getPrecip() {
        String precipitation = "-";

        if(isCurrentObservationNotNull()) {
            switch (settings.getSystemUnits()) {
                case METRIC:
                    // Truncated to whole units: 12.9 gives "12mm", and 0.8 inches gives "0in".
                    precipitation = (int) Math2.parseDoubleOrDefault(data.getCurrentObservation().getPrecipTodayMetric(), 0d) + "mm";
                    break;
                case IMPERIAL:
                    precipitation = (int) Math2.parseDoubleOrDefault(data.getCurrentObservation().getPrecipTodayIn(), 0d) + "in";
                    break;
            }

            return precipitation;
        }
        return precipitation;
    }

    @Override
    public String getPressure() {
        String pressure = "-";

        if(isCurrentObservationNotNull()) {
            switch (settings.getSystemUnits()) {
                case METRIC:
                    // The pressure fields are appended as given, with only the suffix chosen by
                    // the system units.
                    pressure = data.getCurrentObservation().getPressureMb() + "hPa";
                    break;
                case IMPERIAL:
                    pressure = data.getCurrentObservation().getPressureIn() + "in";
                    break;
            }
        }

        return pressure;
    }

    @Override
    public String getRelativeHumidity() {
        return isCurrentObservationNotNull() ? String.valueOf(data.getCurrentObservation().getRelativeHumidity()) : "-";
    }

    @Override
    public String getSunrise() {
        String sunrise = "-";

        if(isSunPhaseNotNull()) {
            Sunrise_ sunrise_ = data.getSunPhase().getSunrise();

            // %s inserts the hour and minute exactly as given with no padding added, so hour "6"
            // and minute "5" would give "6:5".
            sunrise = String.format("%s:%s", sunrise_.getHour(), sunrise_.getMinute());
        }

        return sunrise;
    }

    @Override
    public Date getSunriseDate() {
        // Without a sun phase the current moment is returned; with one, today's date keeps the
        // current seconds and milliseconds and only hour and minute are replaced.
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();

        if(isSunPhaseNotNull()) {
            Sunrise_ sunrise = data.getSunPhase().getSunrise();

            // HOUR_OF_DAY takes a 24-hour value; an unparsable hour or minute becomes 0.
            calendar.set(Calendar.HOUR_OF_DAY, Math2.parseIntOrDefault(sunrise.getHour(), 0));
            calendar.set(Calendar.MINUTE, Math2.parseIntOrDefault(sunrise.getMinute(), 0));

            date = calendar.getTime();
        }

        return date;
    }

    @Override
    public String getSunset() {
        String sunset = "-";

        if(isSunPhaseNotNull()) {
            Sunset_ sunset_ = data.getSunPhase().getSunset();

            sunset = String.format("%s:%s", sunset_.getHour(), sunset_.getMinute());
        }

        return sunset;
    }

    @Override
    public Date getSunsetDate() {
        // Works the same way as getSunriseDate, using the sunset hour and minute instead.
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();

        if(isSunPhaseNotNull()) {
            Sunset_ sunset = data.getSunPhase().getSunset();

            calendar.set(Calendar.HOUR_OF_DAY, Math2.parseIntOrDefault(sunset.getHour(), 0));
            calendar.set(Calendar.MINUTE, Math2.parseIntOrDefault(sunset.getMinute(), 0));

            date = calendar.getTime();
        }

        return date;
    }
    
    @Override
    public int getTemperature() {
        // Truncates the reading toward zero; a missing observation gives 0.
        if(isCurrentObservationNotNull()) {
            switch (settings.getTemperatureUnit()) {
                case CELSIUS:
                    return (int) data.getCurrentObservation().getTempC();
                case FAHRENHEIT:
                    return (int) data.getCurrentObservation().getTempF();
            }
        }

        return 0;
    }

    /**
     * Same as getTemperature() but takes the unit from the argument, so it does not read settings.
     */
    public int getTemperature(TemperatureUnit temperatureUnit) {
        if(isCurrentObservationNotNull()) {
            switch (temperatureUnit) {
                case CELSIUS:
                    return (int) data.getCurrentObservation().getTempC();
                case FAHRENHEIT:
                    return (int) data.getCurrentObservation().getTempF();
            }
        }

        return 0;
    }

    @Override
    public String getTodayMaxTemperature(DegreeStyle degreeStyle) {
        // Day 0 is the first entry of the simple forecast list.
        return getMaxTemperature(0, degreeStyle);
    }

    @Override
    public String getTodayMinTemperature(DegreeStyle degreeStyle) {
        return getMinTemperature(0, degreeStyle);
    }

    @Override
    public String getUV() {
        // The UV value is appended with a fixed "UV" suffix and no space, e.g. "5UV".
        return isCurrentObservationNotNull() ? data.getCurrentObservation().getUV() + "UV" : "-";
    }

    @Override
    public String getWeatherIcon() {
        // Returns null rather than "-" when the observation is missing.
        return isCurrentObservationNotNull() ? String.valueOf(data.getCurrentObservation().getIcon()) : null;
    }

    @Override
    public String getWindDir16Point() {
        // A missing observation is mapped as 0 degrees, so it shows as "N".
        return getWindDir16Point(isCurrentObservationNotNull() ? data.getCurrentObservation().getWindDegrees() : 0);
    }

    @Override
    public int getWindDirDegree() {
        return isCurrentObservationNotNull() ? data.getCurrentObservation().getWindDegrees() : 0;
    }

    @Override
    public int getWindGustSpeedValue() {
        // The gust value arrives as text in km/h; it is parsed, truncated, and reported in km/h
        // regardless of the system units.
        return isCurrentObservationNotNull() ? (int) Math2.parseDoubleOrDefault(data.getCurrentObservation().getWindGustKph(), 0d) : 0;
    }

    @Override
    public int getWindSpeedValue() {
        // Wind speed is always taken from the km/h field and truncated, e.g. 14.8 gives 14.
        return isCurrentObservationNotNull() ? (int) data.getCurrentObservation().getWindKph() : 0;
    }

    /**
     * Maps degrees to eight compass points. Ranges are tested in order, so a boundary shared by
     * two ranges goes to the earlier one. For int input, 22 gives "N", 23 gives "NE", 200 gives
     * "S", 337 gives "NW" and 338 gives "N". Values below 0 or above 360 match no range and return
     * "".
     */
    private String getWindDir16Point(int deg) {
        String wind = "";

        if((337.5 <= deg && deg <= 360) || (deg >= 0 && deg <= 22.5)) {
            wind = "N";
        }
        else if(22.5 <= deg && deg <= 67.5) {
            wind = "NE";
        }
        else if(67.5 <= deg && deg <= 112.5) {
            wind = "E";
        }
        else if(112.5 <= deg && deg <= 157.5) {
            wind = "SE";
        }
        else if(157.5 <= deg && deg <= 202.5) {
            wind = "S";
        }
        else if(202.5 <= deg && deg <= 247.5) {
            wind = "SW";
        }
        else if(247.5 <= deg && deg <= 292.5) {
            wind = "W";
        }
        else if(292.5 <= deg && deg <= 337) {
            wind = "NW";
        }

        return wind;
    }

    /**
     * Checks data before the section, so a null result never has a getter called on it.
     */
    private boolean isCurrentObservationNotNull() {
        return isNotNull(data) && isNotNull(data.getCurrentObservation());
    }

    private boolean isForecastNotNull() {
        return isNotNull(data) && isNotNull(data.getForecast());
    }

    private boolean isHourlyForecastNotNull() {
        return isNotNull(data) && isNotNull(data.getHourlyForecast());
    }

    private boolean isMoonPhaseNotNull() {
        return isNotNull(data) && isNotNull(data.getMoonPhase());
    }

    private boolean isNotNull(Object object) {
        return object != null;
    }

    private boolean isSunPhaseNotNull() {
        return isNotNull(data) && isNotNull(data.getSunPhase());
    }
}
