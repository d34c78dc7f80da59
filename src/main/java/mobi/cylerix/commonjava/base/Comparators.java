package mobi.cylerix.commonjava.base;

import java.util.Comparator;

public class Comparators {

	/** Compares by the first comparator, and on a tie by the next one, and so on. */
	@SafeVarargs
	public static <T> Comparator<T> chainedComparator(final Comparator<? super T>... comparators) {
		return new Comparator<T>() {
			@Override
			public int compare(T first, T second) {
				for (Comparator<? super T> comparator : comparators) {
					int result = comparator.compare(first, second);
					if (result != 0) {
						return result;
					}
				}
				return 0;
			}
		};
	}
}
