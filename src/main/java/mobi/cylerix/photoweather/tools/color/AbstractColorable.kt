/*
 * Base for colorables that find their target view by stored id under a given root.
 */
package mobi.cylerix.photoweather.tools.color

import android.view.View

abstract class AbstractColorable<T : View>(protected val id: Int) : Colorable {

    protected fun findView(root: View): T? {
        return root.findViewById(id) as T?
    }
}
