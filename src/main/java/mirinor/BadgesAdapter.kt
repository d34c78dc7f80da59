/*
 * Binds each badge to a grid card. The image comes from the app's private file named by the badge
 * if it exists, else from the badge's URL through Glide, else the placeholder. Ownership is read
 * from the user's badge map on every bind, and listener and currentCount are read at bind time
 * too, so a change to them shows on the next bind.
 */
package mirinor

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.BadgeData
import mobi.cylerix.photoweather.features.social.model.SocialUser

/**
 * The badges of one group in the badge dialog: an owned badge in colour, the others grey; one whose
 * threshold [currentCount] has reached but that is not awarded yet carries the new-badge mark.
 */
class BadgesAdapter(val items: List<BadgeData>, val user: SocialUser?) : RecyclerView.Adapter<BadgeImageViewHolder>() {
    var listener: ((BadgeData) -> Unit)? = null
    var currentCount = 0
    /**
     * Saturation 0 drains the colour; this one filter is shared by every unowned card.
     */
    private val grayscale = ColorMatrixColorFilter(ColorMatrix().apply { setSaturation(0f) })

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        BadgeImageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.badge_grid_item, parent, false))

    override fun onBindViewHolder(holder: BadgeImageViewHolder, position: Int) {
        val badge = items[position]
        // A null user, or a user with no badge map, owns nothing, so every badge shows grey.
        val owned = user?.badges?.get(badge.id) != null
        val context = holder.itemView.context
        val file = context.getFileStreamPath(badge.imageName)
        when {
            file.exists() -> Glide.with(context).load(file).placeholder(R.drawable.placeholder).into(holder.imageView)
            badge.imageUrl.isNotBlank() -> Glide.with(context).load(badge.imageUrl).placeholder(R.drawable.placeholder).into(holder.imageView)
            else -> holder.imageView.setImageResource(R.drawable.placeholder)
        }
        holder.imageView.colorFilter = if (owned) null else grayscale
        // With currentCount 5 and threshold 5 an unowned badge shows the mark; with currentCount 4
        // it does not.
        holder.newBadgeView.visibility = if (!owned && currentCount >= badge.threshold) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener { listener?.invoke(badge) }
    }
}
