package mobi.cylerix.commonjava.base;

public class Optional<T> {

	/**
	 * A single shared instance is returned by every empty() call, whatever T is.
	 */
	private static final Optional<?> EMPTY = new Optional<Object>();

	@SuppressWarnings("unchecked")
	public static <T> Optional<T> empty() {
		return (Optional<T>) EMPTY;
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
