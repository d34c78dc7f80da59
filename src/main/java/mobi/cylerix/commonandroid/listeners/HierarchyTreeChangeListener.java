/*
 * Forwards hierarchy events to a delegate for a whole view tree, not only one group's direct
 * children. On each added group it installs itself and replays that group's current children as
 * additions. On removal it walks the subtree first, then detaches itself. The delegate therefore
 * sees a parent added before its descendants and removed after them.
 */
package mobi.cylerix.commonandroid.listeners;

import android.view.View;
import android.view.ViewGroup;

public final class HierarchyTreeChangeListener implements ViewGroup.OnHierarchyChangeListener {

    private final ViewGroup.OnHierarchyChangeListener delegate;

    public HierarchyTreeChangeListener(ViewGroup.OnHierarchyChangeListener delegate) {
        if (delegate == null) {
            throw new NullPointerException("Delegate must not be null.");
        }

        this.delegate = delegate;
    }

    public static HierarchyTreeChangeListener wrap(ViewGroup.OnHierarchyChangeListener delegate) {
        return new HierarchyTreeChangeListener(delegate);
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        // Forward event to delegate.
        delegate.onChildViewAdded(parent, child);

        // Monitor child.
        if (child instanceof ViewGroup) {
            ViewGroup childGroup = (ViewGroup) child;
            // Becoming the child's listener makes later changes inside it reach the delegate too.
            childGroup.setOnHierarchyChangeListener(this);
            for (int i = 0; i < childGroup.getChildCount(); i++) {
                onChildViewAdded(childGroup, childGroup.getChildAt(i));
            }
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        // Stop monitoring child.
        if (child instanceof ViewGroup) {
            ViewGroup childGroup = (ViewGroup) child;
            for (int i = 0; i < childGroup.getChildCount(); i++) {
                onChildViewRemoved(childGroup, childGroup.getChildAt(i));
            }
            // Cleared only after the descendants, so the detached subtree stops reporting.
            childGroup.setOnHierarchyChangeListener(null);
        }

        // Forward event to delegate.
        delegate.onChildViewRemoved(parent, child);
    }
}
