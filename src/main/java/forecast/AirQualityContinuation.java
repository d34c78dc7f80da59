/*
 * Keeps the saved callback, language, location, service and result for resuming
 * ForecastClient.fetchForecastResponse, which it enters again with itself as the continuation.
 */
package forecast;

import kotlin.jvm.functions.Function1;

import org.json.JSONException;

import core.coroutines.ContinuationImpl;

public final class AirQualityContinuation extends ContinuationImpl {
    public Function1 callback;
    public Object result;
    public ForecastClient service;
    public int state;
    public String language;
    public String location;
    public final ForecastClient outer;

    public AirQualityContinuation(ForecastClient outer, ContinuationImpl completion) {
        super(completion);
        this.outer = outer;
    }

    @Override // core.coroutines.ContinuationImpl
    public final Object invokeSuspend(Object obj) throws JSONException {
        this.result = obj;
        // Sets the top bit of state and keeps its lower bits; the nulls passed below are
        // placeholders, since this object carries the saved values.
        this.state |= Integer.MIN_VALUE;
        return this.outer.fetchForecastResponse(null, null, null, null, this);
    }
}
