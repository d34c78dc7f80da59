package listeners

import android.view.View
import app.ui.adapter.NavigationAdapter
import mirinor.BadgeImageViewHolder
import mobi.cylerix.photoweather.features.social.model.UserBadge

/** A tap on a badge of a profile's badge row (kind 5): hands the badge to the adapter's host. */
class BadgeClickListener(
    private val holder: BadgeImageViewHolder,
    private val adapter: NavigationAdapter,
    private val badge: UserBadge,
    private val kind: Int
) : View.OnClickListener {
    @Suppress("UNCHECKED_CAST")
    override fun onClick(view: View) {
        (adapter.host as ((Any?) -> Any?)?)?.invoke(badge)
    }
}
