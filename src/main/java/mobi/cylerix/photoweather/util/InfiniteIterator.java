package mobi.cylerix.photoweather.util;

import java.util.Arrays;
import java.util.List;

/**
 * Endless cursor over a list: next() and previous() wrap around at either end. The no-argument
 * constructor leaves the list null, so setList must be called before anything else.
 */
public class InfiniteIterator<T> {

    private List<T> list;

    private int cursor = 0;

    public InfiniteIterator() {
    }

    public InfiniteIterator(List<T> list) {
        checkNotNull(list);

        this.list = list;
    }

    public InfiniteIterator(T[] array) {
        checkNotNull(array);

        // Arrays.asList is backed by the array and has a fixed size, so writes to the array show
        // through here.
        this.list = Arrays.asList(array);
    }

    private void checkNotNull(Object object) {
        if (object == null) {
            throw new NullPointerException();
        }
    }

    public T get() {
        return list.get(cursor);
    }

    public int getCursor() {
        return cursor;
    }

    public T getObject() {

        checkNotNull(list);

        return list.get(cursor);
    }

    public void jumpTo(int index) {

        checkNotNull(list);

        if (index < 0 || index >= list.size()) {
            throw new ArrayIndexOutOfBoundsException();
        } else {
            cursor = index;
        }
    }

    /**
     * Does nothing when the object is absent. With duplicates, the cursor lands on the first
     * match.
     */
    public void jumpTo(T object) {

        checkNotNull(list);

        if (list.contains(object)) {
            cursor = list.indexOf(object);
        }

    }

    /**
     * Go to the next object.
     * <p>
     * If cursor is at last object it jumps to the first object.
     */
    public void next() {

        // Wraps at the end, e.g. size 3: cursor 2 becomes 3, then 0.
        cursor++;

        if (cursor == list.size()) {
            cursor %= list.size();
        }

    }

    /**
     * Go to the previous object.
     * <p>
     * If cursor is at first object it jumps to the last object.
     */
    public void previous() {

        // Wraps at the start: cursor 0 becomes -1, then size - 1.
        cursor--;

        if (cursor == -1) {
            cursor = list.size() - 1;
        }
    }

    public void setList(List<T> list) {
        checkNotNull(list);

        // Resets the cursor so it can never point past the end of the new list.
        cursor = 0;

        this.list = list;
    }

    public int size() {
        return list.size();
    }
}
