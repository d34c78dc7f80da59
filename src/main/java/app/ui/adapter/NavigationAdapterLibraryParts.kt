/*
 * Turns a navigation menu into the flat row list a RecyclerView shows: a spacer at index 0 that
 * holds the presenter's header layout, then plain items with separators between groups, and for
 * each item with a visible submenu a subheader and its visible children. rebuildItems fills the
 * shared items list and keeps one selected item; the mode-0 branches map each row's class to a
 * view type, inflate and style rows from the presenter, and clear rows on recycle.
 */
package app.ui.adapter

// Moved aside from NavigationAdapter: mode 0, pasted Material NavigationMenuPresenter adapter internals that nothing
// in the program creates (the badges row uses mode 1).

    constructor(presenter: NavigationPresenter) : super() {
        mode = 0
        host = presenter
        items = ArrayList<Any>()
        // Called last because rebuildItems casts host and clears items, so both must be set first.
        rebuildItems()
    }

    /** Prepares the newly created or updated list of menu items for display  */
    fun rebuildItems() {
        // A call made while a rebuild is running returns at once, so the list is not cleared
        // partway through a build.
        if (updating) {
            return
        }
        updating = true
        items as ArrayList<Any>
        items.clear()
        items.add(SpacerItem())

        // currentGroupId starts at -1, so a first plain item with any other group id opens a
        // group; currentGroupStart is the index of that group's first entry.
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
                    // No separator goes above the first menu item; a submenu's separator gets top
                    // padding only, while group separators get both.
                    if (i2 != 0) {
                        items.add(SeparatorItem(presenter.separatorPadding, 0))
                    }
                    items.add(MenuEntry(item))
                    var subMenuHasIcon = false
                    val subMenuItemCount: Int = subMenu.h.size
                    // Taken after the subheader is added, so the icon backfill covers only the
                    // child rows.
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
                    // One child with an icon marks all the visible children: for example, a child
                    // with an icon at 7 and one without at 8 both get needsEmptyIcon true.
                    if (subMenuHasIcon) {
                        appendTransparentIconIfMissing(subMenuStart, items.size)
                    }
                }
            } else {
                val groupId: Int = item.c
                // A new group id opens a group, with its icon flag taken from this item alone.
                // Example: A and B in group 1, then C in group 2, gives spacer 0, A 1, B 2,
                // separator 3 and C 4, with currentGroupStart 4.
                if (groupId != currentGroupId) {
                    currentGroupStart = items.size
                    currentGroupHasIcon = item.getIcon() != null
                    if (i2 != 0) {
                        // Skips the separator added next, so a backfill from currentGroupStart
                        // starts on the group's first MenuEntry; a SeparatorItem in the range
                        // would fail the cast in appendTransparentIconIfMissing.
                        currentGroupStart++
                        val sep: SeparatorItem = SeparatorItem(
                                presenter.separatorPadding, presenter.separatorPadding
                        )
                        items.add(sep)
                    }
                } else {
                    // The group's first icon also marks the group's earlier rows: with A (no icon)
                    // at 1 and B (icon) next, the backfill covers 1 up to 2, so A turns true and B
                    // is added true.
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
        // startIndex is inclusive and endIndex exclusive; each index in between must hold a
        // MenuEntry.
        for (i in startIndex..endIndex - 1) {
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

            0 -> {
                val item = (items as ArrayList<*>)[position] as NavigationItem
                if (item is SeparatorItem) {
                    // View types are 2 for a separator, 3 for the spacer (header), 1 for an entry
                    // with a submenu (subheader) and 0 for a plain entry; the create and bind
                    // branches use the same numbers.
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

            0 -> {
                val presenter: NavigationPresenter = host as NavigationPresenter
                var result: RecyclerView.ViewHolder? = null
                when (viewType) {
                    0 -> {
                        val view: View = presenter.inflater.inflate(
                                R.layout.design_navigation_item, parent, false
                        )
                        result = NavigationItemViewHolder(view)
                        // Only plain item rows get the presenter's click listener.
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
                        val headerWrapper = presenter.headerLayout
                        result = NavigationViewHolder(headerWrapper)
                    }
                }
                // A viewType outside 0 to 3 leaves result null, and the !! throws.
                return result!!
            }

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
                        // Vertical padding comes from the SeparatorItem, so submenu and group
                        // separators differ in spacing.
                        itemView.setPadding(
                            presenter.subheaderPaddingStart, item.paddingTop,
                            presenter.subheaderPaddingEnd, item.paddingBottom
                        )
                    }

                }
                return
            }

            0 -> {
                holder as NavigationBaseHolder
                // Only plain item rows are cleared: the action area, if any, loses its views
                // before the holder is reused.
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

0 -> return (items as ArrayList<*>).size

/**
 * Ids are positions, so they shift whenever a rebuild inserts or removes rows.
 */
0 -> return position.toLong()
