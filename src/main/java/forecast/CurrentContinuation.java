/*
 * Stores each incoming result and enters WeatherSource.fetchPastWeather again, passing itself so
 * that the call resumes from the saved fields.
 */
package forecast;

import core.coroutines.ContinuationImpl;

import flow.FlowCollector;

/**
 * Holds saved state for resuming fetchPastWeather on a WeatherSource.
 */
public final class CurrentContinuation extends ContinuationImpl {
   public String location;
   public Object result;
   public WeatherSource service;
   public int state;
   public FlowCollector date;
   public final WeatherSource outer;

   public CurrentContinuation(WeatherSource outer, ContinuationImpl completion) {
      super(completion);
      this.outer = outer;
   }

   @Override
   public final Object invokeSuspend(Object obj) {
      this.result = obj;
      // Setting the sign bit marks state as a resumption and keeps its lower bits; the zero
      // coordinates and nulls are placeholders.
      this.state |= Integer.MIN_VALUE;
      return this.outer.fetchPastWeather(null, 0.0D, 0.0D, null, null, null, this);
   }
}
