/*
 * Holds the latest WorldWeatherOnlineResult. notifyObservers returns at once unless the model is
 * marked changed. Otherwise it copies the observer list and clears the flag under the lock, then
 * calls each observer outside it.
 */
package mobi.cylerix.appdal.providers;

import mobi.cylerix.appdal.model.world_weather_online.WorldWeatherOnlineResult;

public class WorldWeatherOnlineProvider extends Observable<WorldWeatherOnlineProvider.Observer, WorldWeatherOnlineResult>
{
    public interface Observer {
        void update(Observable<Observer, WorldWeatherOnlineResult> sender, WorldWeatherOnlineResult params);
    }

    @Override
    public void notifyObservers(WorldWeatherOnlineResult param) {
        Object[] arrLocal;

        synchronized (this) {
            if (!changed) return;
            arrLocal = obs.toArray();
            clearChanged();
        }

        for (int i = arrLocal.length - 1; i >= 0; i--)
            ((Observer) arrLocal[i]).update(this, param);
    }
}
