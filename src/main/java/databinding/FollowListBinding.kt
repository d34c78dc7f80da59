/*
 * Inflates follow_list without attaching it and looks up its toolbar, list and progress bar during
 * construction.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import mobi.cylerix.photoweather.R

/** View binding of layout/follow_list.xml, the followers/following list (FollowListFragment). */
class FollowListBinding private constructor(val root: LinearLayout) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)
    val progressBar: ProgressBar = root.findViewById(R.id.progressBar)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?) =
            FollowListBinding(inflater.inflate(R.layout.follow_list, parent, false) as LinearLayout)
    }
}
