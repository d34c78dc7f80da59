package mobi.cylerix.photoweather.data.repository.user;

import java.util.Set;

/**
 * The user's recently entered text names, newest first.
 */
public interface UserTextRepository {

    void add(String name);

    Set<String> get();
}
