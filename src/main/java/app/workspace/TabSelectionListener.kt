package app.workspace

import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import analytics.api.AnalyticsRegistry
import app.ui.ActivityHost
import app.ui.ProfileTab
import app.ui.SocialProfileArgs
import mobi.cylerix.photoweather.R
import org.greenrobot.eventbus.EventBus

/**
 * Listener for a tab row, shared by several screens. `type` picks how `target` is cast and used: 0
 * scrolls a StaggeredGridLayoutManager, 1 drives a profile (ActivityHost), 2 swaps fragments under a
 * SocialFragment, and any other value pages a ViewPager.
 */
class TabSelectionListener(val target: Any, val type: Int) : TabLayout.OnTabSelectedListener {

    private fun onTabIgnoredD(tab: TabLayout.Tab) {}
    override fun onTabUnselected(tab: TabLayout.Tab) {
        when (type) {
            2 -> println("SocialFragment.onTabUnselected")
        }
    }

    private fun onTabIgnoredE(tab: TabLayout.Tab) {}
    override fun onTabReselected(tab: TabLayout.Tab) {
        when (type) {
            0 -> {
                // The tab tag holds the adapter position of the skin set header
                val headerPosition = tab.tag as Int
                // A negative tag skips the scroll. Offset 0 puts the header row at the top of the
                // grid.
                if (headerPosition >= 0) {
                    (target as StaggeredGridLayoutManager).scrollToPositionWithOffset(headerPosition, 0)
                }
            }

            2 -> {
                println("SocialFragment.onTabReselected")
            }
        }
    }

    private fun onTabIgnoredF(tab: TabLayout.Tab) {}
    override fun onTabSelected(tab: TabLayout.Tab) {
        when (type) {
            0 -> {
                // The tab tag holds the adapter position of the skin set header
                val headerPosition = tab.tag as Int
                if (headerPosition >= 0) {
                    (target as StaggeredGridLayoutManager).scrollToPositionWithOffset(headerPosition, 0)
                }
            }

            // Tab positions map to profile screens: 0 is GALLERY, 1 is CALENDAR and 2 is POSTS.
            // Any other position does nothing.
            1 -> {
                val fragment = target as ActivityHost
                val position = tab.position
                if (position != 0) {
                    if (position != 1) {
                        if (position != 2) {
                        } else {
                            // Each branch logs the click, stores the chosen screen on the view
                            // model, then posts it with the current user. The post reads
                            // launchScreen back, so it must come after the assignment.
                            (fragment.analyticsCenter as AnalyticsRegistry).getAnalytics("firebase")?.accept(null, "tab_ws_profile_posts_click")
                            fragment.viewModel.initProfileTab = ProfileTab.POSTS
                            EventBus.getDefault().post(SocialProfileArgs(fragment.currentUser, fragment.viewModel.initProfileTab))
                        }
                    } else {
                        (fragment.analyticsCenter as AnalyticsRegistry).getAnalytics("firebase")?.accept(null, "tab_ws_journal_click")
                        fragment.viewModel.initProfileTab = ProfileTab.CALENDAR
                        EventBus.getDefault().post(SocialProfileArgs(fragment.currentUser, fragment.viewModel.initProfileTab))
                    }
                } else {
                    (fragment.analyticsCenter as AnalyticsRegistry).getAnalytics("firebase")?.accept(null, "tab_ws_gallery_click")
                    fragment.viewModel.initProfileTab = ProfileTab.GALLERY
                    EventBus.getDefault().post(SocialProfileArgs(fragment.currentUser, fragment.viewModel.initProfileTab))
                }
            }

            // Type 2's handling of SocialFragment's tabs is in TabSelectionListenerParts.kt.
            2 -> {
                println("SocialFragment.onTabSelected")
            }

            else -> {
                (target as ViewPager).currentItem = tab.position
            }
        }
    }
}
