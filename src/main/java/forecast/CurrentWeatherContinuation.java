/*
 * Stores each incoming result and calls AerisWeatherDataSource.fetchPastWeather again with itself,
 * so the saved location, date and service carry the call forward.
 */
package forecast;

import core.coroutines.ContinuationImpl;

import flow.FlowCollector;

/**
 * Holds saved state for resuming fetchPastWeather on an AerisWeatherDataSource.
 */
public final class CurrentWeatherContinuation extends ContinuationImpl {
   public String location;
   public Object result;
   public AerisWeatherDataSource service;
   public int state;
   public FlowCollector date;
   public final AerisWeatherDataSource outer;

   public CurrentWeatherContinuation(AerisWeatherDataSource outer, ContinuationImpl completion) {
      super(completion);
      this.outer = outer;
   }

   @Override
   public final Object invokeSuspend(Object obj) {
      this.result = obj;
      // The sign bit flags a resumption and leaves the lower bits of state unchanged; the zero and
      // null arguments only fill the signature.
      this.state |= Integer.MIN_VALUE;
      return this.outer.fetchPastWeather(null, 0.0D, 0.0D, null, null, null, this);
   }
}
