/*
 * Stateless ViewVisitor kept as one shared INSTANCE. Visiting a view calls
 * EditorMiddlePanelFragment$9$1.disableMeasureTextSize, so passing it to a traversal applies that
 * call to each visited view.
 */
package mobi.cylerix.photoweather.fragments;

import android.view.View;

import mobi.cylerix.commonandroid.tools.ViewTools;

final class EditorMiddlePanelFragment$9$1$$Lambda$0 implements ViewTools.ViewVisitor {
    static final ViewTools.ViewVisitor INSTANCE = new EditorMiddlePanelFragment$9$1$$Lambda$0();

    private EditorMiddlePanelFragment$9$1$$Lambda$0() {
    }

    public void visitView(View view) {
        EditorMiddlePanelFragment$9$1.disableMeasureTextSize(view);
    }
}
