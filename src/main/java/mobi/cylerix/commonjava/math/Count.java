/*
 * A mutable int holder with AtomicInteger-style methods, but the field is updated with plain,
 * unsynchronized arithmetic. The get-and-change methods return the value from before the change,
 * while addAndGet returns the value after it. Equality and hashCode follow the current value, so
 * changing a Count changes both.
 */
package mobi.cylerix.commonjava.math;

import java.io.Serializable;

/**
 * @see java.util.concurrent.atomic.AtomicInteger
 */
public final class Count implements Serializable {
	
	private int value; 

	public Count(int initial) {
		value = initial;
	}
	
	public int addAndGet(int addition) {
		value += addition;
		return value;
	}
	
	@Override
	public boolean equals(Object object) {
		if (object instanceof Count) {
			return ((Count) object).value == this.value;
		}
		
		return false;
	}
	
	public int get() {
		return value;
	}
	
	public int getAndAdd(int addition) {
		int old = value;
		value += addition;
		return old;
	}
	
	public int getAndSet(int newValue) {
		int old = value;
		value = newValue;
		return old;
	}
	
	@Override
	public int hashCode() {
		return value;
	}
	
	public void set(int value) {
		this.value = value;
	}
	
	@Override
	public String toString() {
		return Integer.toString(value);
	}
}
