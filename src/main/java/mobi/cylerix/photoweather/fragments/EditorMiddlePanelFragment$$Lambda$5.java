/*
 * Wraps the fragment as an untyped Function. apply casts its argument to VariantAspectRatio and
 * returns whatever _lambda$updateAdapterViewAndData$4$EditorMiddlePanelFragment produces; any
 * other non-null argument throws ClassCastException.
 */
package mobi.cylerix.photoweather.fragments;

import mobi.cylerix.commonjava.base.Function;
import mobi.cylerix.photoweather.domain.pojo.VariantAspectRatio;

final class EditorMiddlePanelFragment$$Lambda$5 implements Function {
    private final EditorMiddlePanelFragment fragment;

    EditorMiddlePanelFragment$$Lambda$5(EditorMiddlePanelFragment editorMiddlePanelFragment) {
        this.fragment = editorMiddlePanelFragment;
    }

    public Object apply(Object obj) {
        return this.fragment._lambda$updateAdapterViewAndData$4$EditorMiddlePanelFragment((VariantAspectRatio) obj);
    }
}
