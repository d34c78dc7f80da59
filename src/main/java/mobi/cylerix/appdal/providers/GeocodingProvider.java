/*
 * Holds the latest GeocodingResult. notifyObservers sends it only when the model is marked
 * changed, clearing the flag under the lock and calling observers outside it, last-registered
 * first.
 */
package mobi.cylerix.appdal.providers;

import androidx.annotation.Nullable;

import mobi.cylerix.appdal.model.GeocodingResult;

public class GeocodingProvider extends Observable<GeocodingProvider.Observer, GeocodingResult>
{
    public interface Observer {
        void update(@Nullable Observable<Observer, GeocodingResult> sender, @Nullable GeocodingResult params);
    }

    @Override
    public void notifyObservers(GeocodingResult param) {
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
