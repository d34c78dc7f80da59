package mobi.cylerix.commonjava.base;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class Lists {
	
	/**
	 * Transfer contents of a list into another one with different type. 
	 * <br><br>Example: For this list you have
	 * {1D, 2D, 3D}
	 * <br><br><br>
	 * 
	 * And you want:
	 * "1", "2", "3"
	 * 
	 * <br /><br />
	 * 
	 * You can do this:
	 * <code>
	 * 
	 * Function<Double, String> example = new Function<Double, String>() {
	 * 
	 *    @Override 
	 *    public String apply(Double input){
	 *        return String.valueOf(input.intValue());
	 *    }
	 * };
	 * 
	 * List<Double> doubleList = Lists.listOf(1D, 2D, 3D);
	 * List<String> stringList = Lists.extract(doubleList, example);
	 * </code>
	 * 
	 * 
	 * @param 	list		Input list.
	 * @param	function	Operation to extract the desired contents.
	 * 
	 * @param <T>	Used to denote type of the input list. 
	 * @param <R>	Used to denote type of the output list.
	 * 
	 * @return Extraction with type R.
	 */
	public static <T, R> List<R> extract(
			List<T> list, 
			Function<T, R> function) {
		// Builds a new ArrayList in input order, one result per element, so output size equals
		// input size; an empty list gives an empty list.
		List<R> outputList = new ArrayList<R>();
		for (T element : list) {
			outputList.add(function.apply(element));
		}

		return outputList;
	}

	/**
	 * Create a filtered copy of a list. Filtering is done with Predicate parameter.
	 * If predicate.apply() returns true, then the object will be included in the final list.
	 * 
	 * @param 	list		Input list that is going to be filtered.
	 * @param 	predicate	The condition.
	 *
	 * @param <T>	Used to denote type of the input list. 
	 * 
	 * @return					New list which contains only the elements that passed specified predicate.
	 */
	public static <T> List<T> filterNewList(
			List<T> list, 
			Predicate<T> predicate) {

		// The input list is left untouched, and kept elements stay in their original order.
		List<T> result = new ArrayList<T>();
		for (T singleInstance : list) {
			if (predicate.apply(singleInstance)) {
				result.add(singleInstance);
			}
		}

		return result;
	}

	/**
	 * Filter input list in place using Predicate parameter.
	 * If predicate.apply() returns false, then the object will be discarded from the list.
	 * 
	 * @param <T>
	 * @param list
	 * @param predicate
	 */
	public static <T> void filterThisList(
			List<T> list, 
			Predicate<T> predicate) {
		
		// The list's iterator must support remove(). A list from listOf is fixed-size, so this
		// throws UnsupportedOperationException if any element fails.
		Iterator<T> iterator = list.iterator();
		while(iterator.hasNext()){
			if(!predicate.apply(iterator.next())){
				iterator.remove();
			}
		}
	}
	
	/**
	 * Create a list from contents of arguments.
	 * 
	 * <br>
	 * 
	 * Example: List<Integer> list = Lists.<Integer>listOf(1, 2, 3)
	 * 
	 * @param 	<E> 				Type of elements.
	 * @param 	elements 			List of elements.
	 * 
	 * @return 						Fixed-size list of elements.
	 */
	public static <E> List<E> listOf(E... elements) {
		return Arrays.asList(elements);
	}

	/**
	 * Inverse of filterThisList: removes elements for which the predicate is true. It needs the
	 * same removable iterator.
	 */
	public static <T> void removeIf(List<T> list, Predicate<T> predicate) {
		Iterator<T> iterator = list.iterator();
		while (iterator.hasNext()) {
			if(predicate.apply(iterator.next())){
				iterator.remove();
			}
		}
	}

	@SafeVarargs
	public static <T> void transform(
			List<T> list,
			Function<T, T>... functions) {
		
		// For each element the functions run in order, each on the previous result: with f then g,
		// x becomes g(f(x)). The list must support set().
		for (int i = 0; i < list.size(); i++) {
			for (Function<T, T> function : functions) {
				list.set(i, function.apply(list.get(i)));
			}
		}
	}

}
