/*
 * Binds each BadgeData in the list to a grid item, filling in an image, an inactive tint, a group
 * progress counter, a new-badge marker, a name and a summary or countdown. Whether a badge is
 * earned is decided only by membership of its id in gainedBadgesIds. Binding has a persistent side
 * effect: an earned badge not yet recorded as seen is marked seen through badgesRepository. Its
 * marker therefore shows on the first bind only. The inUserProfile flag and clickListener are read
 * during binding and on click, so they take effect for any bind or tap after they are assigned.
 */
package mirinor

import android.graphics.ColorFilter
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.premium.BadgesManager
import app.callbacks2.SocialActionDispatcher
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.BadgeData
import java.io.File

class BadgesAdapter2(
    val badgesRepository: BadgesManager,
    val gainedBadgesIds: ArrayList<String>,
    val badges: List<BadgeData>,
    val inactiveColorFilter: ColorFilter
) : RecyclerView.Adapter<BadgeViewHolder>() {

    var clickListener: SocialActionDispatcher? = null
    var inUserProfile: Boolean = false

    override fun getItemCount(): Int = badges.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BadgeViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_badge, parent, false)
        return BadgeViewHolder(view)
    }

    override fun onBindViewHolder(holder: BadgeViewHolder, position: Int) {
        val badge = badges[position]
        val badgeId = badge.id
        // ArrayList.contains is a linear scan, repeated on every bind.
        val isGained = gainedBadgesIds.contains(badgeId)

        val imageView = holder.imageView
        val context = imageView.context
        // A file named imageName in the app's private files directory takes precedence over
        // imageUrl.
        val imageFile: File = context.getFileStreamPath(badge.imageName)
        if (imageFile.exists()) {
            // Both Glide caches are bypassed, so the file or URL is loaded fresh on every bind.
            Glide.with(context).`as`(Drawable::class.java).load(imageFile)
                .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.shape_default_badge)
                .into(imageView)
        } else if (!badge.imageUrl.isBlank()) {
            Glide.with(context).load(badge.imageUrl).skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.shape_default_badge)
                .into(imageView)
        } else {
            imageView.setImageResource(R.drawable.shape_default_badge)
        }

        // Clearing the filter for earned badges stops a recycled holder from keeping the tint of
        // an earlier unearned badge.
        imageView.colorFilter = if (isGained) null else inactiveColorFilter

        val progressView = holder.progressView
        // The counter appears only in profile mode, for an unearned badge whose group hides its
        // other members; for example, 2 of 5 group ids earned gives "2/5" on the tag background,
        // and 0 earned gives the gray rectangle.
        if (inUserProfile && !isGained) {
            val parentGroup = badgesRepository.findBadgesGroup(badge.id)
            if (parentGroup != null && !parentGroup.showAllInUserProfile) {
                val gainedGroupBadgesCount = parentGroup.badgesIds.filter { gainedBadgesIds.contains(it) }.size
                val totalGroupBadgesCount = parentGroup.badgesIds.size
                progressView.setBackgroundResource(if (gainedGroupBadgesCount > 0) R.drawable.shape_rounded_tag else R.drawable.shape_gray_rectangle)
                progressView.text = "$gainedGroupBadgesCount/$totalGroupBadgesCount"
                progressView.visibility = View.VISIBLE
            } else {
                // Every other case hides the counter explicitly, because holders are recycled.
                progressView.visibility = View.GONE
            }
        } else {
            progressView.visibility = View.GONE
        }

        // A gained badge is marked as new until it has been shown once
        val newBadgeVisibility = if (isGained) {
            // The seen set is read directly under the preferences key "badgesSeen"; the `== true`
            // comparison treats a null set as not seen.
            val seenBadgesIds = badgesRepository.preferences.getStringSet("badgesSeen", emptySet())
            if (seenBadgesIds?.contains(badgeId) == true) {
                View.GONE
            } else {
                // This bind still shows the marker; later binds find the id in the seen set and
                // hide it.
                badgesRepository.markBadgeSeen(badge.id)
                View.VISIBLE
            }
        } else View.GONE

        holder.newBadgeView.visibility = newBadgeVisibility

        holder.nameView.text = badge.name

        val summaryView = holder.summaryView
        // A countdown replaces shortSummary only for unearned badges with at least one nonzero
        // time bound.
        if (!isGained && (badge.activeFrom > 0 || badge.activeUntil > 0)) {
            val itemContext = holder.itemView.context
            val currentTime = System.currentTimeMillis()
            val summaryTextBuilder = StringBuilder()
            // Not started yet gives the inactive label plus time until start; running gives the
            // active label plus time until end; ended gives 0, which leaves the summary empty.
            val timeLeftInMillis = when {
                badge.activeFrom > currentTime -> {
                    summaryTextBuilder.append(itemContext.getString(R.string.badge_event_inactive)).append(" ")
                    badge.activeFrom - currentTime
                }
                badge.activeUntil > currentTime -> {
                    summaryTextBuilder.append(itemContext.getString(R.string.badge_event_active)).append(" ")
                    badge.activeUntil - currentTime
                }
                else -> {
                    0L
                }
            }
            if (timeLeftInMillis > 0) {
                // Only the largest whole unit is shown: 90,000,000 ms is 1 day, 5,400,000 ms is 0
                // days so 1 hour, and 30,000 ms is under a minute so the "now" text appears.
                val days = timeLeftInMillis / (1000 * 60 * 60 * 24)
                if (days > 0) {
                    summaryTextBuilder.append(itemContext.resources.getQuantityString(R.plurals.days_short, days.toInt(), days))
                } else {
                    val hours = timeLeftInMillis / (1000 * 60 * 60)
                    if (hours > 0) {
                        summaryTextBuilder.append(itemContext.resources.getQuantityString(R.plurals.hours_short, hours.toInt(), hours))
                    } else {
                        val minutes = timeLeftInMillis / (1000 * 60)
                        if (minutes > 0) {
                            summaryTextBuilder.append(itemContext.resources.getQuantityString(R.plurals.minutes_short, minutes.toInt(), minutes))
                        } else {
                            summaryTextBuilder.append(itemContext.getString(R.string.badge_event_now))
                        }
                    }
                }
            }
            summaryView.text = summaryTextBuilder
        } else {
            summaryView.text = badge.shortSummary
        }

        // The listener is read at click time, so a null listener ignores taps.
        holder.itemView.setOnClickListener { clickListener?.invoke(badge) }
    }
}
