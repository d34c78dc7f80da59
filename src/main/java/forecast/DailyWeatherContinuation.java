/*
 * Stores each incoming result and calls DarkSkyDataSource.fetchCurrentWeather again with itself,
 * so the saved location, date and service carry the work forward.
 */
package forecast;

import core.coroutines.ContinuationImpl;

import flow.FlowCollector;

/**
 * Holds saved state for resuming fetchCurrentWeather on a DarkSkyDataSource.
 */
public final class DailyWeatherContinuation extends ContinuationImpl {
   public String location;
   public Object result;
   public DarkSkyDataSource service;
   public int state;
   public FlowCollector date;
   public final DarkSkyDataSource outer;

   public DailyWeatherContinuation(DarkSkyDataSource outer, ContinuationImpl completion) {
      super(completion);
      this.outer = outer;
   }

   @Override
   public final Object invokeSuspend(Object obj) {
      this.result = obj;
      // The top bit of state marks a resumption and its lower bits survive; the arguments passed
      // are placeholders only.
      this.state |= Integer.MIN_VALUE;
      return this.outer.fetchCurrentWeather(null, 0.0D, 0.0D, null, null, null, this);
   }
}
