/*
 * Builds a value lazily through createDefault and caches it. setDefault overrides the cache, and
 * setDefault(null) clears it so the value is rebuilt.
 */
package mobi.cylerix.appdal.common.util;

public abstract class Default<T> {

    private T t;

    abstract T createDefault();

    public T getDefault() {
        if (t == null) {
            t = createDefault();
        }

        return t;
    }

    public void setDefault(T t) {
        this.t = t;
    }
}
