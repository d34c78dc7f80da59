/*
 * Single selection over the inherited item list: choosing an item by reference or index clears
 * every item's selected flag, then marks and stores the chosen one.
 */
package mobi.cylerix.commonjava.control;

public abstract class SingleSelectionModel<T extends Selectable> extends SelectionModel<T> {
	
	private T selectedItem;

	public SingleSelectionModel() {
		super();
	}

	public int getSelectedIndex() {
		return indexOf(selectedItem);
	}

	public T getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedIndex(int index) {
		setSelectedItem(itemList.get(index));
	}

	public void setSelectedItem(T object) {
		for (Selectable selectable : itemList) {
			selectable.setSelected(false);
		}
		// The object need not be in the list; it is still marked and stored, and getSelectedIndex
		// then returns -1.
		object.setSelected(true);
		this.selectedItem = object;
	}
}
