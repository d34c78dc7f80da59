/*
 * Realm row for a place name the user entered. setName stamps dateAdded, which the place
 * repository sorts and trims by.
 */
package mobi.cylerix.photoweather.domain.realm;

import io.realm.RealmObject;

import java.util.Date;

public class UserLocation extends RealmObject {

    String name;

    Date dateAdded;

    public UserLocation() {

    }

    /**
     * Unlike setName, this constructor leaves dateAdded unset.
     */
    public UserLocation(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.dateAdded = new Date();
        this.name = name;
    }
}
