package forecast;

import java.util.Date;

import mobi.cylerix.photowheater.data.weather.models.WeatherData;

import org.json.JSONException;

import location.GeoCoordinates;

import app.viewmodel.data.DataLambda;

import app.weather.FetchDailyWeatherCoroutine;
import app.weather.FetchWeatherByDateCoroutine;
import app.weather.PagingLoadCoroutine;
import app.weather.SaveDailyWeatherCoroutine;

import coroutines.Continuation2;

/**
 * A weather provider. Each fetch method takes a continuation as its last argument and returns
 * Object.
 */
public interface WeatherService {
    String getProviderName();

    /**
     * fetchAirQuality and fetchAlerts take units and may throw JSONException. fetchDaily and
     * fetchHourly take a Date instead.
     */
    Object fetchAirQuality(String city, double lat, double lon, String units, PagingLoadCoroutine coroutine, DataLambda dataLambda, Continuation2 continuation) throws JSONException;

    Object fetchAlerts(String city, double lat, double lon, String units, SaveDailyWeatherCoroutine coroutine, DataLambda dataLambda, Continuation2 continuation) throws JSONException;

    Object fetchDaily(String city, double lat, double lon, Date date, FetchDailyWeatherCoroutine coroutine, DataLambda dataLambda, Continuation2 continuation);

    Object fetchHourly(String city, double lat, double lon, Date date, FetchWeatherByDateCoroutine coroutine, DataLambda dataLambda, Continuation2 continuation);

    /**
     * Builds WeatherData from a JSON string for the given coordinates.
     */
    WeatherData parseWeather(String json, GeoCoordinates location);
}
