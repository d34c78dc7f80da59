package mobi.cylerix.commonjava.base;

/** Turns a value of one type into a value of another. */
public interface Function<F, T> {
	T apply(F input);
}
