/*
 * Captures a Bundle and a List. For each view a ViewTools traversal visits, it calls the static
 * _lambda$showTextEditor$6$EditorMiddlePanelFragment with both values and the view; no fragment is
 * held, so every visit shares one bundle and one list.
 */
package mobi.cylerix.photoweather.fragments;

import android.os.Bundle;
import android.view.View;

import java.util.List;

import mobi.cylerix.commonandroid.tools.ViewTools;

final class EditorMiddlePanelFragment$$Lambda$7 implements ViewTools.ViewVisitor {
    private final Bundle bundle;
    private final List list;

    EditorMiddlePanelFragment$$Lambda$7(Bundle bundle, List list) {
        this.bundle = bundle;
        this.list = list;
    }

    public void visitView(View view) {
        EditorMiddlePanelFragment._lambda$showTextEditor$6$EditorMiddlePanelFragment(this.bundle, this.list, view);
    }
}
