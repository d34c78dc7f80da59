package mobi.cylerix.photoweather.data.repository.user;

import java.util.Set;

/**
 * The user's recently entered place names, newest first.
 */
public interface UserPlaceRepository {

    void add(String name);

    Set<String> get();
}
