/*
 * Inflates badge_detail without attaching it and looks up its four views once, while the binding
 * is built, so later reads are plain field reads. The parent only lends layout parameters, and the
 * caller adds root itself.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import mobi.cylerix.photoweather.R

/** View binding of layout/badge_detail.xml: a header, a message and a refreshable list (the activity list). */
class BadgeDetailBinding private constructor(val root: View) {
    /**
     * Each !! throws NullPointerException during construction if the layout lacks that id.
     */
    val headerLayout: LinearLayout = root.findViewById(R.id.headerLayout)!!
    val messageView: TextView = root.findViewById(R.id.messageView)!!
    val swipeRefreshLayout: SwipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayout)!!
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)!!

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?) =
            BadgeDetailBinding(inflater.inflate(R.layout.badge_detail, parent, false))
    }
}
