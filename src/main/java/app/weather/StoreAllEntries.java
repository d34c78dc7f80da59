/*
 * A coroutine body that posts each value of entries to the cache-store live data named by its key,
 * one post per entry in the map's iteration order. invoke builds a fresh copy through create and
 * runs invokeSuspend at once with Unit, so all posts are issued in one pass. An empty map posts
 * nothing.
 */
package app.weather;

import continuation.Continuation2;

import core.coroutines.SuspendLambda;

import intrinsics.CoroutineSingletons;

import java.util.Iterator;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import result.ResultUtils;

import scope.CoroutineScope;

/**
 * Stores every map entry under its key.
 */
public final class StoreAllEntries extends SuspendLambda implements Function2 {

    public final Map entries;
    public final WeatherRepository repository;

    public StoreAllEntries(
            Map entries, WeatherRepository repository, Continuation2 completion) {
        super(2, completion);
        this.entries = entries;
        this.repository = repository;
    }

    public final Continuation2 create(Object value, Continuation2 field) {
        return new StoreAllEntries(this.entries, this.repository, field);
    }

    public final Object invoke(Object value, Object field) {
        return ((StoreAllEntries)(this.create(((CoroutineScope)value), ((Continuation2)field))))
                .invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(Object value) {
        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultUtils.throwOnFailure(value);
        Iterator iterator = this.entries.entrySet()
                .iterator();

        while(iterator.hasNext()) {
            // Keys are cast to String; a key of any other type throws ClassCastException partway
            // through, after the earlier entries have already been posted.
            Map.Entry entry = (Map.Entry)iterator.next();
            this.repository.getCacheStore()
                    .getLiveData((String)entry.getKey())
                    .postValue(entry.getValue());
        }

        return Unit.INSTANCE;
    }
}
