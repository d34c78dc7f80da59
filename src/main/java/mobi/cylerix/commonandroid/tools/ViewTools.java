package mobi.cylerix.commonandroid.tools;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks a view tree: the colorable tools, the pager and the panels visit every view of an overlay.
 */
public class ViewTools {

    public interface ViewVisitor {
        void visitView(View view);
    }

    /** Visits the view, then each of its children, depth first. */
    public static void visitViewRecursively(View view, ViewVisitor visitor) {
        if (view == null) {
            return;
        }
        visitor.visitView(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                visitViewRecursively(group.getChildAt(i), visitor);
            }
        }
    }

    /** The class names of every view in the tree. */
    public static List<CharSequence> getClassNameList(View view) {
        final List<CharSequence> names = new ArrayList<>();
        visitViewRecursively(view, v -> names.add(v.getClass().getName()));
        return names;
    }
}
