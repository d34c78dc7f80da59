/*
 * A coroutine body that posts data to the repository's cache store under key, replacing whatever
 * the entry held, without merging any cached values. invoke builds a fresh copy through create
 * with the given completion and runs invokeSuspend straight away with Unit.
 */
package app.weather;

import continuation.Continuation2;

import core.coroutines.SuspendLambda;

import intrinsics.CoroutineSingletons;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import mobi.cylerix.photowheater.data.weather.models.WeatherData;

import result.ResultUtils;

import scope.CoroutineScope;

/**
 * Stores the data under the key.
 */
public final class SaveWeatherData extends SuspendLambda implements Function2 {

    public final String key;
    public final WeatherData data;
    public final WeatherRepository repository;

    public SaveWeatherData(
            WeatherRepository repository, String key, WeatherData data, Continuation2 completion
    ) {
        super(2, completion);
        this.repository = repository;
        this.key = key;
        this.data = data;
    }

    public final Continuation2 create(Object value, Continuation2 field) {
        return new SaveWeatherData(this.repository, this.key, this.data, field);
    }

    public final Object invoke(Object value, Object field) {
        return ((SaveWeatherData)(this.create(((CoroutineScope)value), ((Continuation2)field))))
                .invokeSuspend(Unit.INSTANCE);

    }

    public final Object invokeSuspend(Object value) {
        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failure passed in as the resume value is rethrown here, before anything is posted.
        ResultUtils.throwOnFailure(value);
        // postValue queues the change, so readers of the entry see it only after the main thread
        // handles it.
        this.repository.getCacheStore()
                .getLiveData(this.key)
                .postValue(this.data);
        return Unit.INSTANCE;
    }
}
