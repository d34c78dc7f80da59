package app.ui.adapter

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.premium.BadgesManager
import mirinor.BadgeImageViewHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import listeners.BadgeClickListener
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.BadgeData
import mobi.cylerix.photoweather.features.social.model.UserBadge

/**
 * Adapter with two modes: 0 lists the menu items of a [NavigationPresenter],
 * 1 lists user badges backed by a [BadgesManager].
 */
class NavigationAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is fixed by the constructor and decides how the untyped fields are read. In mode 0,
     * host is the NavigationPresenter, items is an ArrayList of NavigationItem, and selected is
     * the menu item last checked. In mode 1, items is the BadgesManager, selected is the
     * List<UserBadge>, and host stays null.
     */
    val mode: Int
    var host: Any? = null
    val items: Any
    var selected: Any? = null
    var updating = false

    constructor(badgesRepo: BadgesManager, badges: List<UserBadge>) : super() {
        mode = 1
        items = badgesRepo
        selected = badges
    }

    override fun getItemCount(): Int {
        when (mode) {
            // In mode 1 the count comes from the badge list, not from the BadgesManager.
            // Mode 0 (a navigation menu) is in NavigationAdapterLibraryParts.kt.
            else -> return (selected as List<*>).size
        }

    }

    override fun getItemId(position: Int): Long {
        when (mode) {
            // Ids equal positions, so an item's id changes whenever rows before it are added or
            // removed. Mode 1 falls back to RecyclerView.NO_ID.
            // Mode 0 (a navigation menu) is in NavigationAdapterLibraryParts.kt.
            else -> return super.getItemId(position)
        }
    }

    /**
     * Type 0 is an entry without a sub-menu, 1 an entry with one, 2 a separator and 3 the spacer.
     * onCreateViewHolder and onBindViewHolder rely on the same numbers.
     */
    override fun getItemViewType(position: Int): Int {
        when (mode) {
            // Mode 0 (a navigation menu) is in NavigationAdapterLibraryParts.kt.
            else -> return super.getItemViewType(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        when (mode) {
            // Mode 0 (a navigation menu) is in NavigationAdapterLibraryParts.kt.
            else -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.badge_grid_item, parent, false)
                return BadgeImageViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        var h = holder
        val mItems = items
        when (mode) {
            // Mode 0 (a navigation menu) is in NavigationAdapterLibraryParts.kt.

            else -> {
                val badgeHolder = h as BadgeImageViewHolder
                val badge = (selected as List<*>)[position] as UserBadge
                val badgeId: String = badge.id
                val badgesManager = mItems as BadgesManager
                val badgeData: BadgeData? = badgesManager.findBadge(badgeId)
                if (badgeData != null) {
                    val context = badgeHolder.itemView.getContext()
                    // A file in the app's files directory is preferred over the URL. If neither is
                    // available, the placeholder is shown.
                    val fileStreamPath = context.getFileStreamPath(badgeData.imageName)
                    val exists = fileStreamPath.exists()
                    val cacheOption = DiskCacheStrategy.AUTOMATIC
                    val imageView = badgeHolder.imageView
                    if (exists) {
                        Glide.with(context)
                                .`as`(Drawable::class.java)
                                .load(fileStreamPath)
                                .skipMemoryCache(true)
                                .diskCacheStrategy(cacheOption)
                                .placeholder(R.drawable.badge_placeholder)
                                .into(imageView)
                    } else if (!badgeData.imageUrl.isBlank()) {
                        Glide.with(context)
                                .load(badgeData.imageUrl)
                                .skipMemoryCache(true)
                                .diskCacheStrategy(cacheOption)
                                .placeholder(R.drawable.badge_placeholder)
                                .into(imageView)
                    } else {
                        imageView.setImageResource(R.drawable.badge_placeholder)
                    }
                    // While updating is true, the new-badge view is hidden for an id found in the
                    // "badgesSeen" set. Otherwise it is shown and the id is passed to
                    // markBadgeSeen.
                    if (updating) {
                        val seenBadgeId = badgeData.id
                        val badgesWatched =
                            badgesManager.preferences.getStringSet("badgesSeen", emptySet<String>())
                        val isSeen = badgesWatched?.contains(seenBadgeId) ?: false
                        val newBadgeView = badgeHolder.newBadgeView
                        if (isSeen) {
                            newBadgeView.setVisibility(View.GONE)
                        } else {
                            newBadgeView.setVisibility(View.VISIBLE)
                            badgesManager.markBadgeSeen(badgeData.id)
                        }
                    }
                    imageView.setOnClickListener(BadgeClickListener(badgeHolder, this, badge, 5))
                } else {
                    // For an id the BadgesManager doesn't know, the listener is cleared so a
                    // recycled holder keeps no click handler from an earlier badge.
                    badgeHolder.imageView.setImageResource(R.drawable.badge_unavailable)
                    badgeHolder.imageView.setOnClickListener(null)
                }
                return
            }
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        when (mode) {
            // Mode 0 (a navigation menu) is in NavigationAdapterLibraryParts.kt.
            else -> {
                super.onViewRecycled(holder)
                return
            }
        }
    }
}
