/*
 * Saves location, units, index, date and repository between suspensions of
 * AerisWeatherDataSource.fetchCurrentWeather, and calls that method again with itself once a
 * result arrives.
 */
package forecast;

import core.coroutines.ContinuationImpl;

import flow.FlowCollector;

/**
 * Holds saved state, including units and index, for resuming fetchCurrentWeather on an
 * AerisWeatherDataSource.
 */
public final class HourlyWeatherContinuation extends ContinuationImpl {
    public String location;
    public String units;
    public int index;
    public Object result;
    public AerisWeatherDataSource repository;
    public int state;
    public FlowCollector date;
    public final AerisWeatherDataSource outer;

    public HourlyWeatherContinuation(AerisWeatherDataSource outer, ContinuationImpl completion) {
        super(completion);
        this.outer = outer;
    }

    @Override // core.coroutines.ContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // OR-ing in Integer.MIN_VALUE marks a resumption and keeps the lower bits of state; every
        // argument except this object is a placeholder.
        this.state |= Integer.MIN_VALUE;
        return this.outer.fetchCurrentWeather(null, 0.0d, 0.0d, null, null, null, this);
    }
}
