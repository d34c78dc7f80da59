/*
 * A coroutine body that stores data under key in the repository's cache store, first giving it a
 * copy of the cached daily forecast when data has none and the cached first day falls on the same
 * calendar day as date. The day test compares YEAR and DAY_OF_YEAR from Calendar in the default
 * time zone. invoke builds a fresh copy through create and runs invokeSuspend directly with Unit,
 * so the work finishes without suspending.
 */
package app.weather;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import mobi.cylerix.photowheater.data.weather.models.WeatherData;
import mobi.cylerix.photowheater.data.weather.models.WeatherDataCurrent;

import kotlin.ResultKt;

import kotlinx.coroutines.CoroutineScope;

/**
 * Stores the data under the key, first taking over the cached daily forecast when it starts on the given date.
 */
public final class CopyForecastForDate extends SuspendLambda implements Function2<Object, Object, Object> {

    public final String key;
    public final WeatherData data;
    public final WeatherRepository repository;
    public final Date date;

    /**
     * Initializer.
     *
     * @param repository Weather repository.
     * @param key Key.
     * @param data Weather data.
     * @param date Date.
     */
    public CopyForecastForDate(
            WeatherRepository repository, String key, WeatherData data, Date date,
            Continuation completion
    ) {
        super(2, completion);
        this.repository = repository;
        this.key = key;
        this.data = data;
        this.date = date;
    }

    public final Continuation create(Object value, Continuation completion) {
        return new CopyForecastForDate(this.repository, this.key, this.data,
                this.date, completion
        );
    }

    public final Object invoke(Object value, Object completion) {
        return ((CopyForecastForDate)(this.create(((CoroutineScope)value), ((Continuation)completion))))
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
        // A missing cache entry or a missing daily block leaves days null, which skips the merge
        // just like an empty list.
        if(cached != null && (cachedDaily = cached.daily) != null) {
            days = cachedDaily.days;
        } else {
            days = null;
        }
        if(days != null && !days.isEmpty()) {
            Calendar selectedDay = Calendar.getInstance();
            selectedDay.setTimeInMillis(this.date.getTime());
            Calendar firstDay = Calendar.getInstance();
            Long time = days.get(0).localTime;
            // A null localTime falls back to epoch 0, a day in 1970 in the default zone, so it
            // only matches a date on that same day.
            firstDay.setTimeInMillis(time != null ? time.longValue() : 0L);
            // Example: date at 23:30 and first day at 00:10, both on 5 March of the same year in
            // the same zone, give equal YEAR and DAY_OF_YEAR and so match, though their millis
            // differ by over 23 hours.
            if(selectedDay.get(Calendar.YEAR) == firstDay.get(Calendar.YEAR)
                    && selectedDay.get(Calendar.DAY_OF_YEAR) == firstDay.get(Calendar.DAY_OF_YEAR)
                    && this.data.daily == null) {
                // The new Daily holds its own list, but the Day objects in it are the same ones
                // the cached forecast holds.
                WeatherData.Daily daily = new WeatherData.Daily();
                daily.days.addAll(days);
                this.data.daily = daily;
                // Each first-day value is copied only when data has a current block; without one,
                // only daily is set.
                WeatherDataCurrent current = this.data.current;
                if(current != null) {
                    current.setTemperatureHigh(days.get(0).temperatureHigh);
                }

                current = this.data.current;
                if(current != null) {
                    current.setTemperatureLow(days.get(0).temperatureLow);
                }

                current = this.data.current;
                if(current != null) {
                    current.setSunriseTime(days.get(0).sunriseTime);
                }

                current = this.data.current;
                if(current != null) {
                    current.setSunsetTime(days.get(0).sunsetTime);
                }
            }
        }

        // Stored whether or not the merge happened; set at once (this runs on the main thread), so that the
        // daily forecast stored next reads it and keeps it.
        this.repository.getCacheStore().getLiveData(this.key).setValue(this.data);
        return Unit.INSTANCE;
    }
}
