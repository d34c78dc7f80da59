/*
 * Inflates fragment_posts without attaching it and looks up eight views while the binding is
 * built. These are a header with a title, three filter buttons and a reset button, plus a list and
 * a SwipeRefreshLayout.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import mobi.cylerix.photoweather.R

/** View binding of layout/fragment_posts.xml: the posts list with its title and filter buttons. */
class FragmentPostsBinding private constructor(val root: View) {
    val layoutHeader: LinearLayout = root.findViewById(R.id.layoutHeader)
    val textTitle: TextView = root.findViewById(R.id.textTitle)
    val buttonScope: Button = root.findViewById(R.id.buttonScope)
    val buttonTime: Button = root.findViewById(R.id.buttonTime)
    val buttonDate: Button = root.findViewById(R.id.buttonDate)
    val buttonReset: ImageButton = root.findViewById(R.id.buttonReset)
    /**
     * A SwipeRefreshLayout keeps its spinner showing until setRefreshing(false) is called; the
     * binding never calls it.
     */
    val swipeRefresh: SwipeRefreshLayout = root.findViewById(R.id.swipeRefresh)
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?) =
            FragmentPostsBinding(inflater.inflate(R.layout.fragment_posts, parent, false))
    }
}
