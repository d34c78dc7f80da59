package mobi.cylerix.photoweather.application;

import io.realm.Realm;

/**
 * Base of the repositories that keep their rows in a Realm handed in by the caller.
 */
public abstract class RealmDatabase {

    private final Realm realm;

    protected RealmDatabase(Realm realm) {
        this.realm = realm;
    }

    protected Realm getRealm() {
        return realm;
    }
}
