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
public final class StoreDailyForecast extends SuspendLambda implements Function2<Object, Object, Object> {

    public final String key;
    public final WeatherData.Daily daily;
    public final WeatherRepository repository;

    public StoreDailyForecast(
            WeatherRepository repository, String key, WeatherData.Daily daily, Continuation completion
    ) {
        super(2, completion);
        this.repository = repository;
        this.key = key;
        this.daily = daily;
    }

    public final Continuation create(Object value, Continuation completion) {
        return new StoreDailyForecast(this.repository, this.key, this.daily, completion);
    }

    public final Object invoke(Object value, Object completion) {
        return ((StoreDailyForecast)(this.create(((CoroutineScope)value), ((Continuation)completion))))
                .invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(Object value) {
        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(value);
        // Starts from the cached value so its other fields survive; a missing entry becomes an
        // empty WeatherData.
        WeatherData data = this.repository.getCacheStore()
                .getLiveData(this.key)
                .getValue();
        if(data == null) {
            data = new WeatherData();
        }
        WeatherData.Daily daily = this.daily;
        // The daily forecast is always replaced, even when it is empty. this.daily must be
        // non-null.
        data.daily = daily;
        // An empty day list leaves the current values unchanged.
        if(!daily.days.isEmpty()) {
            WeatherData.Daily.Day firstDay = daily.days.get(0);
            // currently is read once; if it is null, the first day's values are not copied
            // anywhere.
            WeatherDataCurrent current = data.current;
            if(current != null) {
                current.setTemperatureHigh(firstDay.temperatureHigh);
            }

            if(current != null) {
                current.setTemperatureLow(firstDay.temperatureLow);
            }

            if(current != null) {
                current.setSunriseTime(firstDay.sunriseTime);
            }

            if(current != null) {
                current.setSunsetTime(firstDay.sunsetTime);
            }
        }

        // Sets the merged object back under the key it was read from, at once (this runs on the main thread), so
        // that the weather of the day stored next reads it and keeps it.
        this.repository.getCacheStore().getLiveData(this.key).setValue(data);
        return Unit.INSTANCE;
    }
}
