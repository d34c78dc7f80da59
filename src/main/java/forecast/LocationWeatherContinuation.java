/*
 * Saves coordinates, query, date, collector, callback and service between suspensions of
 * ForecastClient.fetchForecast, and calls that method again with itself whenever a result is
 * delivered.
 */
package forecast;

import kotlin.jvm.functions.Function1;

import org.json.JSONException;

import core.coroutines.ContinuationImpl;

import flow.FlowCollector;

/**
 * Holds saved coordinates, query and callback for resuming fetchForecast on a ForecastClient.
 */
public final class LocationWeatherContinuation extends ContinuationImpl {
    public Object date;
    public double latitude;
    public FlowCollector location;
    public double longitude;
    public Object result;
    public String query;
    public ForecastClient service;
    public int state;
    public Function1 callback;
    public final ForecastClient outer;

    public LocationWeatherContinuation(ForecastClient outer, ContinuationImpl completion) {
        super(completion);
        this.outer = outer;
    }

    @Override // core.coroutines.ContinuationImpl
    public final Object invokeSuspend(Object obj) throws JSONException {
        this.result = obj;
        // The sign bit flags a resumption and keeps the lower bits of state; the zero and null
        // arguments are placeholders, and a JSONException from fetchForecast propagates unchanged.
        this.state |= Integer.MIN_VALUE;
        return this.outer.fetchForecast(null, 0.0d, 0.0d, null, null, null, this);
    }
}
