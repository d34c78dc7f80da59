/*
 * Returns the entry at a given index in a map's entry-set iteration order, or null for a null or
 * empty map or an index outside 0 to size-1.
 */
package mobi.cylerix.photoweather.util;

import java.util.Map;

public class Generic {

    public static Map.Entry get(Map<String, Integer> map, int position) {
        // map is null or empty
        if (map == null || map.entrySet() == null || map.entrySet().size() == 0 || map.entrySet().toArray() == null || map.entrySet().toArray().length == 0) {
            return null;
        }

        // position in range
        if (position < 0 || position >= map.entrySet().toArray().length) {
            return null;
        }

        return (Map.Entry) map.entrySet().toArray()[position];
    }

}
