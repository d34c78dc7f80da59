/*
 * Generic observer registry holding one model value and a changed flag; subclasses implement
 * notifyObservers. updateModel stores the model, sets the flag and notifies at once. setModel only
 * stores and flags, leaving notification to a later notifyObservers call.
 */
package mobi.cylerix.appdal.providers;

import java.util.Vector;

public abstract class Observable<Observer, Model> {
	
    /**
     * Cleared by each subclass's notifyObservers, which returns without notifying while it is
     * false.
     */
    protected boolean changed = false;
    
    protected Model model;

    protected Vector<Observer> obs = new Vector<Observer>();
    
    public Observable() {
    }
    
    public void addObserver(Observer o) {
        synchronized(this) {
            if (o == null) {
            	throw new NullPointerException();
            }
            
            // Duplicates are ignored, so each observer is notified once per change however often
            // it is added.
            if (!obs.contains(o)) {
            	obs.addElement(o);
            }
        }
    }

    protected void clearChanged() {
        synchronized(this) {
            changed = false;
        }
    }

    public int countObservers() {
        synchronized(this) {
            return obs.size();
        }
    }

    public void deleteObserver(Observer o) {
        synchronized(this) {
            obs.removeElement(o);
        }
    }

    public void deleteObservers() {
        synchronized(this) {
            obs.removeAllElements();
        }
    }
    
    public Model getModel()
    {
    	return model;
    }

    public boolean hasChanged() {
        synchronized(this) {
            return changed;
        }
    }

    public abstract void notifyObservers(Model param);

    public void notifyObservers() {
        notifyObservers(model);
    }

    protected void setChanged() {
        synchronized(this) {
            changed = true;
        }
    }
    
    public void setModel(Model model)
    {
    	this.model = model;
    	this.changed = true;
    }
    
    public void updateModel(Model model)
    {
    	this.model = model;
    	this.changed = true;
    	notifyObservers(model);
    }
}
