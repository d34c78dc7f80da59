/*
 * Stores each incoming result and calls AerisWeatherDataSource.fetchPastForecast again with itself
 * as the continuation, so its saved location, date and service are reused.
 */
package forecast;

import core.coroutines.ContinuationImpl;

import flow.FlowCollector;

/**
 * Holds saved state for resuming fetchPastForecast on an AerisWeatherDataSource.
 */
public final class ForecastContinuation extends ContinuationImpl {
    public String location;
    public Object result;
    public AerisWeatherDataSource service;
    public int state;
    public FlowCollector date;
    public final AerisWeatherDataSource outer;

    public ForecastContinuation(AerisWeatherDataSource outer, ContinuationImpl completion) {
        super(completion);
        this.outer = outer;
    }

    @Override // core.coroutines.ContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // OR-ing in the sign bit flags a resumption and keeps the lower bits of state; the zero
        // coordinates and nulls are placeholders.
        this.state |= Integer.MIN_VALUE;
        return this.outer.fetchPastForecast(null, 0.0d, 0.0d, null, null, null, this);
    }
}
