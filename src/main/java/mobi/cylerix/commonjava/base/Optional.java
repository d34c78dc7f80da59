package mobi.cylerix.commonjava.base;

public class Optional<T> {

	/**
	 * Each empty() call returns its own instance, since instances are mutable.
	 */
	private static final Optional<?> EMPTY = new Optional<Object>();

	@SuppressWarnings("unchecked")
	public static <T> Optional<T> empty() {
		return new Optional<T>();
	}

	private T value;

	public Optional() {}

	public T getValue() {
		return value;
	}

	/**
	 * A value that was set to null also counts as absent.
	 */
	public boolean isPresent() {
		if (this.value == null) {
			return false;
		} else {
			return true;
		}
	}

	public void setValue(T object) {
		value = object;
	}

}
