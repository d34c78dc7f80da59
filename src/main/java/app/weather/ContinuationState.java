/*
 * Holds the resumption state of WeatherRepository.restoreFromDisk: result takes the resumed value,
 * label tracks progress, and invokeSuspend re-enters that method with this object.
 */
package app.weather;

import core.coroutines.ContinuationImpl;

/**
 * Continuation of {@link WeatherRepository#restoreFromDisk}.
 */
public final class ContinuationState extends ContinuationImpl {

    public Object result;
    public int label;
    /**
     * Not set here; left for restoreFromDisk to fill.
     */
    public WeatherRepository repository;
    public final WeatherRepository repository2;

    public ContinuationState(WeatherRepository repo, ContinuationImpl completion) {
        super(completion);
        this.repository2 = repo;
    }

    public final Object invokeSuspend(Object value) {
        this.result = value;
        // The high bit marks the call as a resumption.
        this.label |= Integer.MIN_VALUE;
        return this.repository2.restoreFromDisk(this);
    }
}
