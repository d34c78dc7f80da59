package app.workspace

import android.content.SharedPreferences
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.google.android.material.tabs.TabLayout

/**
 * Keeps the selected tab in step with scrolling and stores seen skin ids per set in prefs.
 */
class TabSyncScrollListener(
    val layoutManager: StaggeredGridLayoutManager,
    val adapter: SkinsAdapter,
    val owner: SkinCatalogFragment,
    val prefs: SharedPreferences,
    val tabSelectedListener: CatalogTabListener,
) : RecyclerView.OnScrollListener() {

    /**
     * Reused for every scroll event; only indices 0 and 1 are read, and the check below throws
     * when layoutManager.p exceeds its size of 2.
     */
    val visiblePositions = IntArray(2)
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val items = adapter.items
        // Scrolling down (dy > 0) selects tab tabIndex; otherwise, dy == 0 included, tabIndex - 1.
        // A header with tabIndex 3 gives tab 3 downward and tab 2 otherwise.
        if (dy > 0) {
            layoutManager.K0(visiblePositions)
            val p0 = visiblePositions[0]
            // Positions outside 0 until items.size are skipped, so an empty list changes nothing.
            if (p0 >= 0 && p0 < items.size) {
                val item = items[p0]
                when (item) {
                    is SkinSetItem -> {
                        val binding = owner.binding
                        if (binding != null) {

                            // A tabLayout that is not a TabLayout throws ClassCastException here.
                            val tabLayout = binding.tabLayout as TabLayout
                            tabLayout.k(tabSelectedListener)
                            val targetTab = tabLayout.h(item.tabIndex)

                            // When h gives null for this index, no tab is selected.
                            if (targetTab != null) {
                                targetTab.a()
                            }

                            tabLayout.a(tabSelectedListener)
                        }
                    }

                    is SkinItem -> {
                        if (item.seen) {
                            // Ids go into a fresh set because SharedPreferences forbids modifying
                            // the set getStringSet returns; a missing key counts as empty.
                            val newSet = HashSet<String>()
                            newSet.add(item.id)
                            val set = prefs.getStringSet(item.setId, null)
                            newSet.addAll(set ?: HashSet())
                            // apply() runs on every scroll event while a seen skin sits at this
                            // position.
                            prefs.edit().putStringSet(item.setId, newSet).apply()
                        }
                    }
                }
            }
            // Only skins are handled at the second position; a header there never moves the tabs.
            val p1 = visiblePositions[1]
            if (p1 >= 0 && p1 < items.size) {
                val item = items[p1]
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
            // Fills visiblePositions from each span in q; the size check comes first so indexing
            // past 2 never happens.
            if (visiblePositions.size < layoutManager.p) {
                throw IllegalArgumentException(
                    "Provided int[]'s size must be more than " + "or equal to span count. Expected:" + layoutManager.p + ", array size:" + visiblePositions.size
                )
            }
            for (i in 0 until layoutManager.p) {
                val span = layoutManager.q[i]
                // g gets the range 0 to size when span.f.w is true, else size - 1 down to -1.
                val b = (if (span.f.w) span.g(
                    0, span.a.size, true, true, false
                ) else span.g(span.a.size - 1, -1, true, true, false))
                visiblePositions[i] = b
            }
            val p0 = visiblePositions[0]
            if (p0 >= 0 && p0 < items.size) {
                val item = items[p0]
                when (item) {
                    is SkinSetItem -> {
                        val binding = owner.binding
                        if (binding != null) {

                            val tabLayout = binding.tabLayout as TabLayout
                            tabLayout.k(tabSelectedListener)
                            val targetTab = tabLayout.h(item.tabIndex - 1)

                            if (targetTab != null) {
                                targetTab.a()
                            }

                            tabLayout.a(tabSelectedListener)
                        }
                    }

                    is SkinItem -> {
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
            val p1 = visiblePositions[1]
            if (p1 >= 0 && p1 < items.size) {
                val item = items[p1]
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
