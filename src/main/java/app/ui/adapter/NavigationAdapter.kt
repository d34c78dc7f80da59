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
import com.google.android.material.internal.NavigationMenuItemView
import compat.ActivityQ
import imageloading.BadgeImageTransform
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
     * the r.m last checked. In mode 1, items is the BadgesManager, selected is the
     * List<UserBadge>, and host stays null.
     */
    val mode: Int
    var host: Any? = null
    val items: Any
    var selected: Any? = null
    var updating = false

    constructor(presenter: NavigationPresenter) : super() {
        mode = 0
        host = presenter
        items = ArrayList<Any>()
        rebuildItems()
    }

    constructor(badgesRepo: BadgesManager, badges: List<UserBadge>) : super() {
        mode = 1
        items = badgesRepo
        selected = badges
    }

    /** Prepares the newly created or updated list of menu items for display  */
    fun rebuildItems() {
        // A call made while a rebuild is running returns at once. If a rebuild throws before the
        // end, updating stays true and later calls do nothing.
        if (updating) {
            return
        }
        updating = true
        items as ArrayList<Any>
        items.clear()
        // The SpacerItem is always position 0. It is type 3, which binds presenter.headerLayout,
        // so the header is always the first row.
        items.add(SpacerItem())

        // A starting value of -1 makes the first non-submenu item open a new group, unless its
        // item.c is itself -1.
        var currentGroupId = -1
        var currentGroupStart = 0
        var currentGroupHasIcon = false
        val presenter: NavigationPresenter = host as NavigationPresenter
        val totalSize: Int = presenter.menu.l().size

        for (i2 in 0..totalSize - 1) {
            val item: r.m = presenter.menu.l().get(i2) as r.m
            if (item.isChecked()) {
                setCheckedItem(item)
            }
            if (item.isCheckable()) {
                item.g(false)
            }
            if (item.hasSubMenu()) {
                val subMenu: r.k_2 = item.q
                if (subMenu.hasVisibleItems()) {
                    // A separator goes above each sub-menu, except when the sub-menu's item is the
                    // first top-level entry. That separator has top padding only.
                    if (i2 != 0) {
                        items.add(SeparatorItem(presenter.separatorPadding, 0))
                    }
                    items.add(MenuEntry(item))
                    var subMenuHasIcon = false
                    val subMenuItemCount: Int = subMenu.h.size
                    // The range starts after the sub-menu's own MenuEntry, so only its visible
                    // children can be marked by appendTransparentIconIfMissing.
                    val subMenuStart: Int = items.size
                    for (j in 0..subMenuItemCount - 1) {
                        val subMenuItem: r.m = subMenu.getItem(j) as r.m
                        if (subMenuItem.isVisible()) {
                            if (!subMenuHasIcon && subMenuItem.getIcon() != null) {
                                subMenuHasIcon = true
                            }
                            if (subMenuItem.isCheckable()) {
                                subMenuItem.g(false)
                            }
                            if (item.isChecked()) {
                                setCheckedItem(item)
                            }
                            items.add(MenuEntry(subMenuItem))
                        }
                    }
                    if (subMenuHasIcon) {
                        appendTransparentIconIfMissing(subMenuStart, items.size)
                    }
                }
            } else {
                val groupId: Int = item.c
                if (groupId != currentGroupId) {
                    // This example shows why the start is advanced past the separator. With items
                    // = [Spacer, A], the start is 2, the separator goes at 2, and the start
                    // becomes 3. appendTransparentIconIfMissing casts every index it covers to
                    // MenuEntry and would throw on the separator.
                    currentGroupStart = items.size
                    currentGroupHasIcon = item.getIcon() != null
                    if (i2 != 0) {
                        currentGroupStart++
                        val sep: SeparatorItem = SeparatorItem(
                                presenter.separatorPadding, presenter.separatorPadding
                        )
                        items.add(sep)
                    }
                } else {
                    // If the first icon in a group shows up on a later item, the entries already
                    // added for that group are marked here. The current entry is marked through
                    // needsEmptyIcon below.
                    if (!currentGroupHasIcon && item.getIcon() != null) {
                        currentGroupHasIcon = true
                        appendTransparentIconIfMissing(currentGroupStart, items.size)
                    }
                }
                val entry: MenuEntry = MenuEntry(item)
                entry.needsEmptyIcon = currentGroupHasIcon
                items.add(entry)
                currentGroupId = groupId
            }
        }
        updating = false
    }

    private fun appendTransparentIconIfMissing(startIndex: Int, endIndex: Int) {
        for (i in startIndex..endIndex - 1) {
            // Every index in startIndex until endIndex must hold a MenuEntry. A SeparatorItem or
            // SpacerItem in range throws ClassCastException.
            val item: MenuEntry = (items as ArrayList<*>).get(i) as MenuEntry
            item.needsEmptyIcon = true
        }
    }

    fun setCheckedItem(checkedItem: r.m) {
        val _selected = selected as r.m?
        if ((_selected !== checkedItem) && checkedItem.isCheckable()) {
            _selected?.setChecked(false)
            selected = checkedItem
            checkedItem.setChecked(true)
        }
    }


    override fun getItemCount(): Int {
        when (mode) {
            // In mode 1 the count comes from the badge list, not from the BadgesManager.
            0 -> return (items as ArrayList<*>).size
            else -> return (selected as List<*>).size
        }

    }

    override fun getItemId(position: Int): Long {
        when (mode) {
            // Ids equal positions, so an item's id changes whenever rows before it are added or
            // removed. Mode 1 falls back to RecyclerView.NO_ID.
            0 -> return position.toLong()
            else -> return super.getItemId(position)
        }
    }

    /**
     * Type 0 is an entry without a sub-menu, 1 an entry with one, 2 a separator and 3 the spacer.
     * onCreateViewHolder and onBindViewHolder rely on the same numbers.
     */
    override fun getItemViewType(position: Int): Int {
        when (mode) {
            0 -> {
                val item = (items as ArrayList<*>)[position] as NavigationItem
                if (item is SeparatorItem) {
                    return 2
                }
                if (item is SpacerItem) {
                    return 3
                }
                if (item is MenuEntry) {
                    val menuItem: r.m = item.menuItem
                    return if (menuItem.hasSubMenu()) 1 else 0
                }
                throw RuntimeException("Unknown item type.")
            }
            else -> return super.getItemViewType(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        when (mode) {
            0 -> {
                val presenter: NavigationPresenter = host as NavigationPresenter
                var result: RecyclerView.ViewHolder? = null
                when (viewType) {
                    0 -> {
                        val view: View = presenter.inflater.inflate(
                                R.layout.design_navigation_item, parent, false
                        )
                        result = NavigationItemViewHolder(view)
                        result.itemView.setOnClickListener(presenter.clickListener)
                    }
                    1 -> {
                        val view: View = presenter.inflater.inflate(
                                R.layout.design_navigation_item_subheader, parent, false
                        )
                        result = NavigationViewHolder(view)
                    }
                    2 -> {
                        val view: View = presenter.inflater.inflate(
                                R.layout.design_navigation_item_separator, parent, false
                        )
                        result = NavigationViewHolder(view)
                    }
                    3 -> {
                        // Every type-3 holder wraps the same headerLayout object. This works
                        // because rebuildItems adds exactly one SpacerItem.
                        val headerWrapper = presenter.headerLayout
                        result = NavigationViewHolder(headerWrapper)
                    }
                }
                // An unknown viewType leaves result null and throws here.
                return result!!
            }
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
            0 -> {
                holder as NavigationBaseHolder
                val presenter = host as NavigationPresenter
                when (getItemViewType(position)) {
                    0 -> {
                        val itemView = holder.itemView as NavigationMenuItemView
                        itemView.setIconTintList(presenter.iconTintList)
                        itemView.setTextAppearance(presenter.itemTextAppearance)
                        val itemTextColor = presenter.itemTextColor
                        if (itemTextColor != null) {
                            itemView.setTextColor(itemTextColor)
                        }
                        val itemBackground: Drawable? = presenter.itemBackground
                        val itemBackgroundNewDrawable: Drawable? =
                            if (itemBackground != null) itemBackground.constantState!!.newDrawable() else null
                        // A null background is still set, which clears what a recycled row had.
                        // The foreground is set only when it is non-null, so otherwise the
                        // previous one stays.
                        itemView.setBackground(itemBackgroundNewDrawable)
                        val itemForeground = presenter.itemForeground
                        if (itemForeground != null) {
                            itemView.setForeground(
                                itemForeground.getConstantState()!!.newDrawable()
                            )
                        }
                        val item = (mItems as ArrayList<*>)[position] as MenuEntry
                        itemView.setNeedsEmptyIcon(item.needsEmptyIcon)
                        val hPadding = presenter.itemHorizontalPadding
                        val vPadding = presenter.itemVerticalPadding
                        itemView.setPadding(hPadding, vPadding, hPadding, vPadding)
                        itemView.setIconPadding(presenter.iconPadding)
                        if (presenter.iconSizeSet) {
                            itemView.setIconSize(presenter.iconSize)
                        }
                        itemView.setMaxLines(presenter.itemMaxLines)
                        itemView.A = presenter.itemTextAlignment
                        itemView.c(item.menuItem)
                        ActivityQ.setAccessibilityDelegate(itemView, ItemClickListener(this, position, false))
                    }

                    1 -> {
                        val itemView: TextView = h.itemView as TextView
                        val item = (mItems as ArrayList<*>)[position] as MenuEntry
                        itemView.setText(item.menuItem.g)
                        itemView.setTextAppearance(presenter.subheaderTextAppearance)
                        itemView.setPadding(
                            presenter.itemPaddingStart,
                            itemView.paddingTop, presenter.itemPaddingEnd,
                            itemView.paddingBottom
                        )
                        val itemTextColor = presenter.subheaderTextColor
                        if (itemTextColor != null) {
                            itemView.setTextColor(itemTextColor)

                        }
                        ActivityQ.setAccessibilityDelegate(itemView, ItemClickListener(this, position, true))

                    }

                    2 -> {
                        val itemView: View = h.itemView
                        val item = (mItems as ArrayList<*>)[position] as SeparatorItem
                        itemView.setPadding(
                            presenter.subheaderPaddingStart, item.paddingTop,
                            presenter.subheaderPaddingEnd, item.paddingBottom
                        )
                    }

                }
                return
            }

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
                    val cacheOption = BadgeImageTransform.DEFAULT
                    val imageView = badgeHolder.imageView
                    if (exists) {
                        Glide.with(context)
                                .`as`(Drawable::class.java)
                                .load(fileStreamPath)
                                .B(true)
                                .f(cacheOption)
                                .r(R.drawable.badge_placeholder)
                                .into(imageView)
                    } else if (!badgeData.imageUrl.isBlank()) {
                        Glide.with(context)
                                .load(badgeData.imageUrl)
                                .B(true)
                                .f(cacheOption)
                                .r(R.drawable.badge_placeholder)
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
            0 -> {
                holder as NavigationBaseHolder
                // Before a type-0 row is reused, itemView.C is emptied and all four compound
                // drawables of itemView.B are removed. A new binding then starts from nothing.
                if (holder is NavigationItemViewHolder) {
                    val itemView: NavigationMenuItemView = holder.itemView as NavigationMenuItemView
                    val actionArea: ViewGroup? = itemView.C
                    if (actionArea != null) {
                        actionArea.removeAllViews()
                    }
                    itemView.B.setCompoundDrawables(null, null, null, null)
                }
                return
            }
            else -> {
                super.onViewRecycled(holder)
                return
            }
        }
    }
}
