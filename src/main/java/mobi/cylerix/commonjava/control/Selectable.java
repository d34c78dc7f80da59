package mobi.cylerix.commonjava.control;

/** An item that a selection model can mark as selected. */
public interface Selectable {
	boolean isSelected();

	void setSelected(boolean selected);
}
