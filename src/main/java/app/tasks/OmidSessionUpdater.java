/*
 * Sends one named float event for the session identified by sessionKey. If the key matches the
 * handler's current manager's adSessionId, that manager receives it; otherwise the manager is
 * looked up through the ServiceLocator registry's entries, and the event is dropped when no holder
 * or manager exists for the key.
 */
package app.tasks;

import java.util.Map;

import app.services.ServiceLocator;

public final class OmidSessionUpdater implements Runnable {
    public final String name;
    public final float value;
    public final OmidEventHandler session;
    public final String sessionKey;

    public OmidSessionUpdater(OmidEventHandler session, String sessionKey, String name, float value) {
        this.session = session;
        this.sessionKey = sessionKey;
        this.name = name;
        this.value = value;
    }


    @Override
    public final void run() {

        OmidEventHandler handler = this.session;
        if (this.sessionKey.equals(handler.omidManager.adSessionId)) {
            handler.omidManager.sendEvent(this.name, this.value);
        } else {
            Map entries = (Map) ServiceLocator.getInstance().getRegistry().entries;
            ComponentHolder holder = (ComponentHolder)entries.get(this.sessionKey);
            OmidManager omidManager = holder != null ? holder.getOmidManager() : null;
            if (omidManager != null) {
                omidManager.sendEvent(this.name, this.value);
            }
        }
    }
}
