/*
 * Binds the user comments layout: inflate builds it detached from any parent and looks up the
 * toolbar, list and loading bar under its root.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.RecyclerView
import mobi.cylerix.photoweather.R

/** View binding of layout/user_comments.xml, a user's comments (mirinor.UserCommentsFragment). */
class UserCommentsBinding private constructor(val root: LinearLayout) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)
    val contentLoadingProgressBar: ContentLoadingProgressBar = root.findViewById(R.id.contentLoadingProgressBar)

    companion object {
        // The cast needs the layout's root to be a LinearLayout, and any other root throws
        // ClassCastException; passing false leaves attaching to the caller.
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?) =
            UserCommentsBinding(inflater.inflate(R.layout.user_comments, parent, false) as LinearLayout)
    }
}
