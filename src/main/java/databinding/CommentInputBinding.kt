/*
 * Wraps a view that is already inflated and looks up its sixteen header views in the constructor.
 * Nothing here inflates a layout, so the caller owns the view and decides where it sits.
 */
package databinding

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import mobi.cylerix.photoweather.R

/** View binding of layout/paid_button.xml, the header of a social profile (ActivityHost). */
class CommentInputBinding private constructor(val view: View) {
    /**
     * All lookups run once, in declaration order, when bind builds the binding; later reads are
     * plain field reads.
     */
    val headerGroup: View = view.findViewById(R.id.headerGroup)
    val avatar: ImageView = view.findViewById(R.id.avatar)
    val premiumIcon: ImageView = view.findViewById(R.id.premiumIcon)
    val postsCount: TextView = view.findViewById(R.id.postsCount)
    val followersCount: TextView = view.findViewById(R.id.followersCount)
    val followersLabel: TextView = view.findViewById(R.id.followersLabel)
    val followingCount: TextView = view.findViewById(R.id.followingCount)
    val followingLabel: TextView = view.findViewById(R.id.followingLabel)
    val bio: TextView = view.findViewById(R.id.bio)
    val premiumButton: Button = view.findViewById(R.id.premiumButton)
    val actionsGroup: View = view.findViewById(R.id.actionsGroup)
    val followButton: Button = view.findViewById(R.id.followButton)
    val badgesGroup: View = view.findViewById(R.id.badgesGroup)
    val recyclerView: RecyclerView = view.findViewById(R.id.recyclerView)
    val badgesMore: View = view.findViewById(R.id.badgesMore)
    val tabs: TabLayout = view.findViewById(R.id.tabs)

    /**
     * bind only wraps, so calling it twice on one view gives two bindings over the same child
     * views.
     */
    companion object {
        @JvmStatic
        fun bind(view: View) = CommentInputBinding(view)
    }
}
