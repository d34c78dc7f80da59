/*
 * A coroutine body that stores data under key in the repository's cache store after copying over
 * the cached daily forecast when data has none and the cached first day is today. Today is read
 * from Calendar.getInstance() at the moment invokeSuspend runs, so it follows the device clock and
 * default time zone. invoke builds a fresh copy through create and runs invokeSuspend at once with
 * Unit, so nothing suspends.
 */
package app.weather;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import java.util.Calendar;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import mobi.cylerix.photowheater.data.weather.models.WeatherData;
import mobi.cylerix.photowheater.data.weather.models.WeatherDataCurrent;

import kotlin.ResultKt;

import kotlinx.coroutines.CoroutineScope;

/**
 * Stores the data under the key, first taking over the cached daily forecast when it starts today.
 */
public final class CopyTodayForecast extends SuspendLambda implements Function2<Object, Object, Object> {

    public final String key;
    public final WeatherData data;
    public final WeatherRepository repository;

    public CopyTodayForecast(
            WeatherRepository repository, String key, WeatherData data, Continuation completion
    ) {
        super(2, completion);
        this.repository = repository;
        this.key = key;
        this.data = data;
    }

    public final Continuation create(Object value, Continuation completion) {
        return new CopyTodayForecast(this.repository, this.key, this.data, completion);
    }

    public final Object invoke(Object value, Object completion) {
        return ((CopyTodayForecast)(this.create(((CoroutineScope)value), ((Continuation)completion))))
                .invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(Object value) {
        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(value);
        WeatherData cached = this.repository.getCacheStore()
                .getLiveData(this.key)
                .getValue();
        WeatherData.Daily cachedDaily;
        List<WeatherData.Daily.Day> days;
        // No cached entry or no daily block leaves days null and skips the merge.
        if(cached != null && (cachedDaily = cached.daily) != null) {
            days = cachedDaily.days;
        } else {
            days = null;
        }
        if(days != null && !days.isEmpty()) {
            Calendar today = Calendar.getInstance();
            Calendar firstDay = Calendar.getInstance();
            Long time = days.get(0).localTime;
            // A null localTime becomes epoch 0, a day in 1970 that does not match a present-day
            // clock.
            firstDay.setTimeInMillis(time != null ? time.longValue() : 0L);
            if(today.get(Calendar.YEAR) == firstDay.get(Calendar.YEAR)
                    && today.get(Calendar.DAY_OF_YEAR) == firstDay.get(Calendar.DAY_OF_YEAR)
                    && this.data.daily == null) {
                WeatherData.Daily daily = new WeatherData.Daily();
                // The list is new, but its Day objects are shared with the cached forecast.
                daily.days.addAll(days);
                this.data.daily = daily;
                // Each value is unboxed only when present, so a null high, low, sunrise or sunset
                // leaves the matching current field as it was; intValue truncates, so a Double
                // 21.7 would give 21.
                Number high = days.get(0).temperatureHigh;
                if(high != null) {
                    int intValue = high.intValue();
                    WeatherDataCurrent current = this.data.current;
                    if(current != null) {
                        current.setTemperatureHigh(intValue);
                    }
                }

                Number low = days.get(0).temperatureLow;
                if(low != null) {
                    int intValue = low.intValue();
                    WeatherDataCurrent current = this.data.current;
                    if(current != null) {
                        current.setTemperatureLow(intValue);
                    }
                }

                Number sunrise = days.get(0).sunriseTime;
                if(sunrise != null) {
                    long longValue = sunrise.longValue();
                    WeatherDataCurrent current = this.data.current;
                    if(current != null) {
                        current.setSunriseTime(longValue);
                    }
                }

                Number sunset = days.get(0).sunsetTime;
                if(sunset != null) {
                    long longValue = sunset.longValue();
                    WeatherDataCurrent current = this.data.current;
                    if(current != null) {
                        current.setSunsetTime(longValue);
                    }
                }
            }
        }

        // Posted whether or not the merge ran; postValue delivers later on the main thread, so the
        // entry may not yet hold data when this returns.
        this.repository.getCacheStore().getLiveData(this.key).postValue(this.data);
        return Unit.INSTANCE;
    }
}
