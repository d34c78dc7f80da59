/*
 * Passes Foursquare venue results to its observers. A notify made while the changed flag is unset
 * does nothing, and the flag is cleared before delivery, so one change is sent once.
 */
package mobi.cylerix.appdal.providers;

import mobi.cylerix.appdal.model.FoursquarePlaceSearchResult;

public class FoursquareProvider extends Observable<FoursquareProvider.Observer, FoursquarePlaceSearchResult[]> {
    public interface Observer {
        void update(Observable<Observer, FoursquarePlaceSearchResult[]> sender, FoursquarePlaceSearchResult[] params);
    }

    @Override
    public void notifyObservers(FoursquarePlaceSearchResult[] param) {
        Object[] arrLocal;

        synchronized (this) {
            if (!changed) return;
            arrLocal = obs.toArray();
            clearChanged();
        }

        // Runs outside the lock, from the last observer in the list to the first.
        for (int i = arrLocal.length - 1; i >= 0; i--)
            ((Observer) arrLocal[i]).update(this, param);
    }
}
