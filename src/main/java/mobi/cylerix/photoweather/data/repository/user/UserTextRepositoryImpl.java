package mobi.cylerix.photoweather.data.repository.user;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.LinkedHashSet;
import java.util.Set;

import mobi.cylerix.photoweather.application.RealmDatabase;
import mobi.cylerix.photoweather.domain.realm.UserText;

/**
 * Keeps recently entered texts in Realm, newest first by dateAdded.
 */
public class UserTextRepositoryImpl extends RealmDatabase implements UserTextRepository {

    private static final int CAPACITY = 4;

    public UserTextRepositoryImpl(Realm realm) {
        super(realm);
    }

    @Override
    public void add(final String name) {
        // A text already stored is skipped, so its dateAdded is not refreshed.
        if (!containsByName(name)) {
            long count = getRealm().where(UserText.class)
                    .count();
            // Deletes the oldest rows when four or more rows exist, so that after the add at most
            // four rows remain.
            if (count >= CAPACITY) {
                getRealm().executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        RealmResults<UserText> sorted = getRealm().where(UserText.class)
                                .findAll().sort("dateAdded", Sort.DESCENDING);
                        for (int i = sorted.size() - 1; i >= CAPACITY - 1; i--) {
                            sorted.get(i).deleteFromRealm();
                        }
                    }
                });
            }
            getRealm().executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // setName also stamps dateAdded, which the sorting here depends on.
                    realm.createObject(UserText.class)
                            .setName(name);
                }
            });
        }
    }

    @Override
    public Set<String> get() {
        RealmResults<UserText> texts = getRealm().where(UserText.class)
                .findAll()
                .sort("dateAdded", Sort.DESCENDING);
        // LinkedHashSet keeps the newest-first order and keeps only the first copy of a repeated
        // text.
        Set<String> result = new LinkedHashSet<>();
        for (UserText userText : texts) {
            result.add(userText.getName());
        }
        return result;
    }

    /**
     * Scans every row with a case-sensitive equals.
     */
    private boolean containsByName(String name) {
        RealmResults<UserText> all = getRealm().where(UserText.class)
                .findAll();
        for (UserText text : all) {
            if (text.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }
}
