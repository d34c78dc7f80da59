/*
 * Builds composite predicates that combine several Predicate instances with logical AND or OR.
 * Each and/or factory wraps either an Iterable or a varargs array (through Arrays.asList) in a
 * private AndPredicate or OrPredicate. That wrapper keeps the sequence and walks it in order on
 * every apply call, stopping at the first result that decides the outcome.
 */
package mobi.cylerix.commonjava.base;

import java.util.Arrays;

public class Predicates {

	private static class AndPredicate<T> implements Predicate<T> {
		
		private final Iterable<? extends Predicate<? super T>> predicates;
			
		private AndPredicate(Iterable<? extends Predicate<? super T>> predicates) {
			this.predicates = predicates;
		}

		@Override
		public boolean apply(T t) {
			// Predicates after the first rejecting one are not evaluated, and an empty sequence
			// gives true.
			for (Predicate<? super T> predicate : predicates) {
				if (!predicate.apply(t)) {
					return false;
				}
			}
			
			return true;
		}
		
	}

	private static class OrPredicate<T> implements Predicate<T> {

		private final Iterable<? extends Predicate<? super T>> predicates;
		
		private OrPredicate(Iterable<? extends Predicate<? super T>> predicates) {
			this.predicates = predicates;
		}
		
		@Override
		public boolean apply(T input) {
			// Predicates after the first match are not evaluated, and an empty sequence gives
			// false.
			for (Predicate<? super T> predicate : predicates) {
				if (predicate.apply(input)) {
					return true;
				}
			}
			return false;
		}
		
	}
	
	public static<T> Predicate<T> and(Iterable<? extends Predicate<? super T>> predicates) {
		return new AndPredicate<T>(predicates);
	}

	@SafeVarargs
	public static<T> Predicate<T> and(Predicate<T>... predicates) {
		return new AndPredicate<T>(Arrays.asList(predicates));
	}

	public static<T> Predicate<T> or(Iterable<? extends Predicate<? super T>> predicates) {
		return new OrPredicate<T>(predicates);
	}

	@SafeVarargs
	public static<T> Predicate<T> or(Predicate<T>... predicates) {
		return new OrPredicate<T>(Arrays.asList(predicates));
	}
}
