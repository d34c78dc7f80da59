/*
 * Declares what a weather data source provides: four fetch calls, each taking a city, coordinates,
 * a coroutine object, a DataLambda and a Continuation2 and returning an untyped Object, plus
 * access to the raw response and parsing into WeatherData.
 */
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

public interface WeatherService {
    /**
     * Gives the raw response text, kept apart from the parsed WeatherData.
     */
    String getRawResponse();

    /**
     * fetchCurrentWeather and fetchForecast take units and may throw JSONException. fetchPastForecast and
     * fetchPastWeather take a Date instead.
     */
    Object fetchCurrentWeather(String city, double lat, double lon, String units, PagingLoadCoroutine coroutine, DataLambda dataLambda, Continuation2 continuation) throws JSONException;

    Object fetchForecast(String city, double lat, double lon, String units, SaveDailyWeatherCoroutine coroutine, DataLambda dataLambda, Continuation2 continuation) throws JSONException;

    Object fetchPastForecast(String city, double lat, double lon, Date date, FetchDailyWeatherCoroutine coroutine, DataLambda dataLambda, Continuation2 continuation);

    Object fetchPastWeather(String city, double lat, double lon, Date date, FetchWeatherByDateCoroutine coroutine, DataLambda dataLambda, Continuation2 continuation);

    /**
     * Converts a JSON string, together with the location it belongs to, into the WeatherData
     * model.
     */
    WeatherData parseWeather(String json, GeoCoordinates location);
}
