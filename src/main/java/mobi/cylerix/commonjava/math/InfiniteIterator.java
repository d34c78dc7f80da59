/*
 * Walks a list cyclically with a cursor: next and previous move one step and wrap at the ends,
 * jumpTo moves directly to a position, and get reads the element under the cursor. The no-argument
 * constructor leaves the list null, so setList must be called first, or get and jumpTo throw
 * NullPointerException.
 */
package mobi.cylerix.commonjava.math;

import java.util.Arrays;
import java.util.List;

public class InfiniteIterator<T> {
	
	private int cursor = 0;
	
	private List<T> list;
	
	public InfiniteIterator(){
		super();
	}
	
	public InfiniteIterator(List<T> list){
		checkNotNull(list);
		this.list = list;
	}
	
	public InfiniteIterator(T[] array){
		checkNotNull(array);
		this.list = Arrays.asList(array);
	}
	
	private void checkNotNull(Object reference){
		if(reference == null)
			throw new NullPointerException();
	}
	
	public T get(){
		checkNotNull(list);
		return list.get(cursor);
	}
	
	public int getCursor(){
		return cursor;
	}
	
	public void jumpTo(int index){
		checkNotNull(list);
		if(index < 0 || index >= list.size()){
			throw new ArrayIndexOutOfBoundsException();
		} else {
			cursor = index;
		}
	}
	
	public void jumpTo(T object){
		checkNotNull(list);
		// An object that is not in the list leaves the cursor where it is; with duplicates,
		// indexOf picks the first occurrence.
		if(list.contains(object)){
			cursor = list.indexOf(object);
		}
	}

	public void next() {
		cursor ++;
		if(cursor == list.size()){
			// The cursor only reaches size here, and size % size is 0, so in a three-item list a
			// step past index 2 lands on 0.
			cursor = cursor % list.size();
		}
	}

	public void previous() {
		cursor --;
		if(cursor == -1){
			cursor = list.size() - 1;
		}
	}
	
	public void setList(List<T> list){
		checkNotNull(list);
		this.list = list;
	}
	
	public int size(){
		return list.size();
	}

}
