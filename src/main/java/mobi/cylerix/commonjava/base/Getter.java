package mobi.cylerix.commonjava.base;

/**
 * Supplies a value on demand: the sticker text providers and the skin catalog hand these on.
 */
public interface Getter<T> {

    T get();
}
