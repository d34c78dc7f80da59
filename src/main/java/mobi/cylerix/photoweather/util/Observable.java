/*
 * Generic observer list bound to a model value, with typed observers; subclasses decide how each
 * observer is told by implementing notifyObservers(Model). The observer list and the changed flag
 * are guarded by synchronizing on this. setModel stores the model and marks it changed without
 * notifying, while updateModel does the same and then notifies with the new model.
 */
package mobi.cylerix.photoweather.util;

import java.util.Vector;

public abstract class Observable<Observer, Model> {

    protected boolean changed = false;
    protected Model model;
    protected Vector<Observer> obs = new Vector<Observer>();

    public void addObserver(Observer observer) {
        synchronized (this) {
            // Null observers are rejected and an observer already present is not added twice, so
            // it is notified once per call.
            if (observer == null)
                throw new NullPointerException();
            if (!obs.contains(observer)) {
                obs.addElement(observer);
            }
        }
    }

    protected void clearChanged() {
        synchronized (this) {
            changed = false;
        }
    }

    public int countObservers() {
        synchronized (this) {
            return obs.size();
        }
    }

    public void deleteObserver(Observer observer) {
        synchronized (this) {
            obs.removeElement(observer);
        }
    }

    public void deleteObservers() {
        synchronized (this) {
            obs.removeAllElements();
        }
    }

    public Model getModel() {
        return this.model;
    }

    public boolean hasChanged() {
        synchronized (this) {
            return changed;
        }
    }

    /**
     * Notifies all observers with the current model.
     */
    public void notifyObservers() {
        notifyObservers(this.model);
    }

    public abstract void notifyObservers(Model model);

    protected void setChanged() {
        synchronized (this) {
            changed = true;
        }
    }

    public void setModel(Model model) {
        this.model = model;
        changed = true;
    }

    public void updateModel(Model model) {
        this.model = model;
        changed = true;
        notifyObservers(model);
    }
}
