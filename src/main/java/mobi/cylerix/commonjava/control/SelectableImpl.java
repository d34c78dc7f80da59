/*
 * Keeps the selection flag in one field that starts false and is serialized with the object.
 */
package mobi.cylerix.commonjava.control;

import java.io.Serializable;

public class SelectableImpl implements Selectable, Serializable {

	private boolean selected;

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
