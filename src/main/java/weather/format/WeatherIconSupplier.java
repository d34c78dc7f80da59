/*
 * Picks a weather icon for the current photo session. It reads the repository's latest
 * WeatherData, its session date and its icon resolver, then asks the resolver for an icon, passing
 * a night flag worked out from sunrise and sunset.
 */
package weather.format;

import app.photo.filters.Session;
import app.photo.filters.SessionStore;
import app.photo.filters.WeatherIconRepository;

import java.util.Date;
import java.util.Map;

import core.util.Supplier;

import mobi.cylerix.photowheater.data.weather.models.WeatherData;

import icons.WeatherIconResolver;

import util.MapUtils;

import repository.WeatherRepository;

public final class WeatherIconSupplier implements Supplier {
    public final Map stringResources;
    public final WeatherRepository weatherRepository;

    public WeatherIconSupplier(WeatherRepository repository, Map stringResources) {
        this.weatherRepository = repository;
        this.stringResources = stringResources;
    }

    @Override // core.util.Supplier
    public final Object get() {
        WeatherData weatherData = this.weatherRepository.getWeatherData();
        
        WeatherData.Icon weatherIcon;
        // Missing data, a missing current block or a null from valueOf all fall back to UNKNOWN.
        if (weatherData == null || weatherData.current == null || (weatherIcon = WeatherData.Icon.valueOf(weatherData.current.icon)) == null) {
            weatherIcon = WeatherData.Icon.UNKNOWN;
        }
        
        String stringResource = (String) MapUtils.getValue("weather", this.stringResources);
        // The repository's session is cast to SessionStore, so any other session type fails here
        // with a ClassCastException.
        Date sessionDate = ((SessionStore)((Session) this.weatherRepository.session)).getSessionDate();

        Long val = (weatherData == null || weatherData.current == null) ? null : weatherData.current.sunriseTime;
        // Without a sunrise time, the current time is used in its place.
        long timeInMillis = val != null ? val.longValue() : new Date().getTime();
        Date date = new Date(timeInMillis);

        Long val3 = (weatherData == null || weatherData.current == null) ? null : weatherData.current.sunsetTime;
        // Both bounds are exclusive, so a session exactly at sunrise counts as night. With sunrise
        // at 06:00 and sunset at 20:00, a session at 12:00 gives false and one at 21:00 gives
        // true.
        long timeInMillis3 = val3 != null ? val3.longValue() : new Date().getTime();

        // night when the session date is outside the sunrise-sunset span
        return ((WeatherIconResolver) (WeatherIconRepository) this.weatherRepository.iconRepository).resolveIcon(stringResource, weatherIcon, !(sessionDate.after(date) && sessionDate.before(new Date(timeInMillis3) ) ));

    }
}
