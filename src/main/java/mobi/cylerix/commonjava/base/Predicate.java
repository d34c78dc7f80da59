package mobi.cylerix.commonjava.base;

/** A condition on a value: apply answers whether the value passes. */
public interface Predicate<T> {
	boolean apply(T t);
}
