package mobi.cylerix.appdal.cache.base;

import io.realm.Realm;

import java.util.Date;

/**
 * Base class for offline databases.
 */
public abstract class OfflineDatabase {

    /**
     * Default time to old items in days.
     */
    protected final static int TIME_TO_EXPIRED = 7;

    private final Realm realm;

    public OfflineDatabase(Realm realm) {
        this.realm = realm;
    }

    public Realm getRealm() {
        return realm;
    }

    /**
     * Clean old items.
     * @param date time to old
     */
    public void clean(Date date) {
        // implemented if needed
    }

    /**
     * Clear all entries.
     */
    public void clear() {
        // implemented if needed
    }

    /**
     * No-op here; subclasses whose entries carry an "expired" date override it to drop them.
     */
    public void deleteExpired() {
        // implemented if needed
    }
}
