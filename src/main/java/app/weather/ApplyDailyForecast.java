/*
 * A coroutine body that reads the WeatherData cached under key in the repository's cache store,
 * installs the given daily forecast on it and posts it back to the same live data entry. invoke
 * builds a fresh copy through create with the given completion and runs invokeSuspend at once with
 * Unit, so nothing suspends and the work finishes in one pass. When nothing is cached yet, a new
 * WeatherData is created, so the posted value is not null.
 */
package app.weather;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import mobi.cylerix.photowheater.data.weather.models.WeatherData;
import mobi.cylerix.photowheater.data.weather.models.WeatherDataCurrent;

import kotlin.ResultKt;

import kotlinx.coroutines.CoroutineScope;

/**
 * Stores the daily forecast under the key and copies the first day's values into the current data.
 */
public final class ApplyDailyForecast extends SuspendLambda implements Function2<Object, Object, Object> {

    public final String key;
    public final WeatherData.Daily daily;
    public final WeatherRepository repository;

    public ApplyDailyForecast(WeatherRepository repository, String key, WeatherData.Daily daily, Continuation completion
    ) {
        // Arity 2 matches the (scope, continuation) pair that invoke receives.
        super(2, completion);
        this.repository = repository;
        this.key = key;
        this.daily = daily;
    }

    public final Continuation create(Object value, Continuation completion) {
        return new ApplyDailyForecast(this.repository, this.key, this.daily, completion);
    }

    public final Object invoke(Object value, Object completion) {
        return ((ApplyDailyForecast)(this.create(((CoroutineScope)value), ((Continuation)completion))))
                .invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(Object value) {
        WeatherDataCurrent weatherData;
        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failure delivered as the resume value is rethrown here, before the cache is touched.
        ResultKt.throwOnFailure(value);
        WeatherData data = this.repository.getCacheStore()
                .getLiveData(this.key)
                .getValue();
        if(data == null) {
            data = new WeatherData();
        }
        WeatherData.Daily daily = this.daily;
        data.daily = daily;
        // An empty days list still replaces data.daily but leaves the current block untouched.
        if(!daily.days.isEmpty()) {
            WeatherData.Daily.Day day = daily.days.get(0);
            weatherData = data.current;
            // A freshly created WeatherData, or one without a current block, skips all four
            // copies.
            if(weatherData != null) {
                weatherData.setTemperatureHigh(day.temperatureHigh);
            }

            if(weatherData != null) {
                weatherData.setTemperatureLow(day.temperatureLow);
            }

            if(weatherData != null) {
                weatherData.setSunriseTime(day.sunriseTime);
            }

            if(weatherData != null) {
                weatherData.setSunsetTime(day.sunsetTime);
            }
        }

        // postValue hands the value over asynchronously, so a getValue right after this may still
        // return the previous object.
        this.repository.getCacheStore().getLiveData(this.key)
                .postValue(data);
        return Unit.INSTANCE;
    }
}
