/*
 * Delivers the nearby-place likelihoods to observers when the changed flag is set. The flag is
 * cleared inside the lock, so a second notify without a new change delivers nothing.
 */
package mobi.cylerix.appdal.providers;

import mobi.cylerix.appdal.model.places.PlaceLikelihoodResult;

public class PlaceLikelihoodProvider extends Observable<PlaceLikelihoodProvider.Observer, PlaceLikelihoodResult> {
    public interface Observer {
        void update(Observable<Observer, PlaceLikelihoodResult> sender, PlaceLikelihoodResult params);
    }

    @Override
    public void notifyObservers(PlaceLikelihoodResult param) {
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
