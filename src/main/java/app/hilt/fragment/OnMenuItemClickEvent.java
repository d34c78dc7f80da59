/*
 * Value object for a menu item click, compared and hashed by menuItemId alone; toString gives,
 * e.g., OnMenuItemClickEvent(id=7) for id 7.
 */
package app.hilt.fragment;

public final class OnMenuItemClickEvent {

    public final int menuItemId;

    public OnMenuItemClickEvent(int menuItemId) {
        this.menuItemId = menuItemId;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof OnMenuItemClickEvent))
            return false;

        OnMenuItemClickEvent other = (OnMenuItemClickEvent) obj;
        return this.menuItemId == other.menuItemId;
    }

    @Override
    public final int hashCode() {
        // The id itself is the hash, consistent with equals.
        return this.menuItemId;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("OnMenuItemClickEvent");
        builder.append("(id=");
        return builder.append(this.menuItemId).append(")").toString();
    }
}
