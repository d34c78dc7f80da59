/*
 * Holds the latest WundergroundResult and sends it to observers only when the model is marked
 * changed.
 */
package mobi.cylerix.appdal.providers;

import mobi.cylerix.appdal.model.wunderground.WundergroundResult;

public class WundergroundProvider extends Observable<WundergroundProvider.Observer, WundergroundResult> {
    public interface Observer {
        void update(Observable<Observer, WundergroundResult> sender, WundergroundResult params);
    }

    @Override
    public void notifyObservers(WundergroundResult param) {
        Object[] arrLocal;

        synchronized (this) {
            if (!changed) return;
            arrLocal = obs.toArray();
            clearChanged();
        }

        // Iterates from the end of the snapshot, so the most recently added observer is notified
        // first.
        for (int i = arrLocal.length - 1; i >= 0; i--)
            ((Observer) arrLocal[i]).update(this, param);
    }
}
