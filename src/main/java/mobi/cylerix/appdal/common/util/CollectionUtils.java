/*
 * Thin static wrappers over List.toArray and Collections.addAll; toArray fills the given array
 * when the list fits, else returns a new one.
 */
package mobi.cylerix.appdal.common.util;

import java.util.Collections;
import java.util.List;

public class CollectionUtils {

    public static <T> T[] toArray(List<T> list, T[] array) {
        return list.toArray(array);
    }

    public static <T> void addAll(List<T> list, T[] elements) {
        Collections.addAll(list, elements);
    }
}
