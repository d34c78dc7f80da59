/*
 * Keeps an ordered list of Selectable items that subclasses select from; items are appended by
 * addItem and found by position or by indexOf, which gives -1 when absent.
 */
package mobi.cylerix.commonjava.control;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class SelectionModel<T extends Selectable> implements Serializable {
	
	protected List<T> itemList;

	public SelectionModel() {
		itemList = new ArrayList<>();
	}

	public void addItem(T object) {
		itemList.add(object);
	}
	
	public T getItem(int index) {
		return itemList.get(index);
	}

	public int indexOf(T object) {
		return itemList.indexOf(object);
	}

	public int size() {
		return itemList.size();
	}
}
