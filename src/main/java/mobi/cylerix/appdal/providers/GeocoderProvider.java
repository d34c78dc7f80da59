/*
 * Passes a Geocoder address to each observer, but only once for each marked change:
 * notifyObservers returns early while the changed flag is unset.
 */
package mobi.cylerix.appdal.providers;

import mobi.cylerix.appdal.model.geocoder.GeocoderResult;

public class GeocoderProvider extends Observable<GeocoderProvider.Observer, GeocoderResult> {
    public interface Observer {
        void update(Observable<Observer, GeocoderResult> sender, GeocoderResult params);
    }

    @Override
    public void notifyObservers(GeocoderResult param) {
        Object[] arrLocal;

        synchronized (this) {
            if (!changed) return;
            // The snapshot keeps observers added or removed during delivery out of this round.
            arrLocal = obs.toArray();
            clearChanged();
        }

        for (int i = arrLocal.length - 1; i >= 0; i--)
            ((Observer) arrLocal[i]).update(this, param);
    }
}
