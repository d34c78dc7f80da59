/*
 * Holds one tool's type, image resource id and selection flag, which starts false. The type and
 * image id can be set through the constructors or the setters, and selection is changed through
 * the two setSelected overloads.
 */
package mobi.cylerix.photoweather.presentation.model;

public class Tool {

    private ToolType type;
    private int imageResId;
    private boolean isSelected;

    public Tool() {
    }

    public Tool(ToolType type) {
        this.type = type;
    }

    public Tool(ToolType type, int imageResId) {
        this.type = type;
        this.imageResId = imageResId;
    }

    public ToolType getType() {
        return type;
    }

    public int getImageResId() {
        return imageResId;
    }

    public void setType(ToolType type) {
        this.type = type;
    }

    public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Toggles instead of setting, so two calls on a fresh tool leave it unselected again; use the
     * boolean overload for a known state.
     */
    public void setSelected() {
        isSelected = !isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public String toString() {
        // The selection flag is left out of this text.
        return "Tool{" +
                "type=" + type +
                ", imageResId=" + imageResId +
                '}';
    }
}
