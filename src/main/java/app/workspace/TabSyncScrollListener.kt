/*
 * Keeps the catalog's tab bar in step with scrolling and records seen skins in shared preferences.
 * Scrolling down reads each span's first visible item, while any other scroll reads each span's
 * last completely visible item. A header in span 0 selects its tab, using tabIndex when going down
 * and tabIndex - 1 otherwise. The tab listener is detached while that happens. A seen skin in
 * either span adds its id to a string set stored under its set id.
 */
package app.workspace

import android.content.SharedPreferences
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

class TabSyncScrollListener(
    val layoutManager: StaggeredGridLayoutManager,
    val adapter: SkinsAdapter,
    val owner: SkinCatalogFragment,
    val prefs: SharedPreferences,
    val tabSelectedListener: TabSelectionListener,
) : RecyclerView.OnScrollListener() {

    /**
     * Reused for every scroll event; only indices 0 and 1 are read, and the check below throws
     * when the span count exceeds its size of 2.
     */
    val visiblePositions = IntArray(2)
    /**
     * A positive dy is a downward scroll; zero and negative dy, including the calls made after a
     * layout pass, take the else branch.
     */
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val items = adapter.items
        if (dy > 0) {
            layoutManager.findFirstVisibleItemPositions(visiblePositions)
            val firstPosition = visiblePositions[0]
            if (firstPosition >= 0 && firstPosition < items.size) {
                val item = items[firstPosition]
                when (item) {
                    is SkinSetItem -> {
                        // When binding is null, no tab is selected, but seen tracking for span 1
                        // still runs.
                        val binding = owner.binding
                        if (binding != null) {

                            val tabLayout = binding.tabLayout
                            // Detaching the listener keeps the select() below from reaching
                            // tabSelectedListener; it is added back afterwards on every path
                            // through this block.
                            tabLayout.removeOnTabSelectedListener(tabSelectedListener)
                            val targetTab = tabLayout.getTabAt(item.tabIndex)

                            // When getTabAt gives null for this index, no tab is selected.
                            if (targetTab != null) {
                                targetTab.select()
                            }

                            tabLayout.addOnTabSelectedListener(tabSelectedListener)
                        }
                    }

                    is SkinItem -> {
                        if (item.seen) {
                            // A new set is written instead of changing the one getStringSet
                            // returns, which SharedPreferences expects callers to leave
                            // unmodified. With {a} stored and id b, the saved set is {b, a}; an id
                            // that is already stored leaves the set unchanged.
                            val newSet = HashSet<String>()
                            newSet.add(item.id)
                            val set = prefs.getStringSet(item.setId, null)
                            newSet.addAll(set ?: HashSet())
                            prefs.edit().putStringSet(item.setId, newSet).apply()
                        }
                    }
                }
            }
            // Only skins are handled for span 1, so a header there does not move the tab.
            val secondPosition = visiblePositions[1]
            if (secondPosition >= 0 && secondPosition < items.size) {
                val item = items[secondPosition]
                when (item) {
                    is SkinItem -> {
                        if (item.seen) {
                            val newSet = HashSet<String>()
                            newSet.add(item.id)
                            val set = prefs.getStringSet(item.setId, null)
                            newSet.addAll(set ?: HashSet())
                            prefs.edit().putStringSet(item.setId, newSet).apply()
                        }
                    }

                    else -> {}
                }
            }
        } else {
            // Fills visiblePositions with each span's last completely visible position; the size
            // check comes first so indexing past 2 never happens.
            layoutManager.findLastCompletelyVisibleItemPositions(visiblePositions)
            val firstPosition = visiblePositions[0]
            if (firstPosition >= 0 && firstPosition < items.size) {
                val item = items[firstPosition]
                when (item) {
                    is SkinSetItem -> {
                        val binding = owner.binding
                        if (binding != null) {

                            val tabLayout = binding.tabLayout
                            tabLayout.removeOnTabSelectedListener(tabSelectedListener)
                            // Scrolling back up past a header selects the tab before it: tabIndex
                            // 3 selects tab 2, while tabIndex 0 asks for tab -1, which getTabAt
                            // answers with null.
                            val targetTab = tabLayout.getTabAt(item.tabIndex - 1)

                            if (targetTab != null) {
                                targetTab.select()
                            }

                            tabLayout.addOnTabSelectedListener(tabSelectedListener)
                        }
                    }

                    is SkinItem -> {
                        // This is the same seen bookkeeping as in the downward branch, applied to
                        // the last fully visible skin.
                        if (item.seen) {
                            val newSet = HashSet<String>()
                            newSet.add(item.id)
                            val set = prefs.getStringSet(item.setId, null)
                            newSet.addAll(set ?: HashSet())
                            prefs.edit().putStringSet(item.setId, newSet).apply()
                        }
                    }
                }
            }
            val secondPosition = visiblePositions[1]
            if (secondPosition >= 0 && secondPosition < items.size) {
                val item = items[secondPosition]
                when (item) {
                    is SkinItem -> {
                        if (item.seen) {

                            val newSet = HashSet<String>()
                            newSet.add(item.id)
                            val set = prefs.getStringSet(item.setId, null)
                            newSet.addAll(set ?: HashSet())
                            prefs.edit().putStringSet(item.setId, newSet).apply()

                        }
                    }

                    else -> {}
                }
            }
        }
    }
}
