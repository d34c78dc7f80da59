/*
 * Sends Places search answers to observers in reverse list order, and only when a change was
 * marked. Observers run on the calling thread after the lock is released.
 */
package mobi.cylerix.appdal.providers;

import mobi.cylerix.appdal.model.googleplacesapi.PlaceSearchResponse;

public class PlaceSearchProvider extends Observable<PlaceSearchProvider.Observer, PlaceSearchResponse> {
    public interface Observer {
        void update(Observable<Observer, PlaceSearchResponse> sender, PlaceSearchResponse params);
    }

    @Override
    public void notifyObservers(PlaceSearchResponse param) {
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
