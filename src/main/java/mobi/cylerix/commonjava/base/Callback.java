package mobi.cylerix.commonjava.base;

/**
 * Hands a result back to the caller: the geocoder and weather DAOs call it with what they found.
 */
public interface Callback<T> {

    void call(T value);
}
