package app.workspace

import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayout.Tab as TabItem
import app.ui.MainFragment
import app.ui.ProfileTab
import app.ui.SocialFragment
import app.ui.SocialProfileArgs
import app.journal.PlacesFragment
import app.ui2.GalleryFragment
import mobi.cylerix.photoweather.R
import org.greenrobot.eventbus.EventBus

/**
 * Listener for a tab row, shared by several screens. `type` picks how `target` is cast and used: 0
 * scrolls a StaggeredGridLayoutManager, 1 drives a MainFragment, 2 swaps fragments under a
 * SocialFragment, and any other value pages a ViewPager.
 */
class TabSelectionListener(val target: Any, val type: Int) : TabLayout.OnTabSelectedListener {

    private fun onTabIgnoredD(tab: TabItem) {}
    override fun onTabUnselected(tab: TabItem) {
        when (type) {
            2 -> println("SocialFragment.onTabUnselected")
        }
    }

    private fun onTabIgnoredE(tab: TabItem) {}
    override fun onTabReselected(tab: TabItem) {
        when (type) {
            0 -> {
                // The tab tag holds the adapter position of the skin set header
                val intValue = tab.tag as Int
                // A negative tag skips the scroll. Offset 0 puts the header row at the top of the
                // grid.
                if (intValue >= 0) {
                    (target as StaggeredGridLayoutManager).scrollToPositionWithOffset(intValue, 0)
                }
            }

            2 -> {
                println("SocialFragment.onTabReselected")
            }
        }
    }

    private fun onTabIgnoredF(tab: TabItem) {}
    override fun onTabSelected(tab: TabItem) {
        when (type) {
            0 -> {
                // The tab tag holds the adapter position of the skin set header
                val intValue = tab.tag as Int
                if (intValue >= 0) {
                    (target as StaggeredGridLayoutManager).scrollToPositionWithOffset(intValue, 0)
                }
            }

            // Tab positions map to profile screens: 0 is GALLERY, 1 is CALENDAR and 2 is POSTS.
            // Any other position does nothing.
            1 -> {
                val fragment = target as MainFragment
                val e = tab.position
                if (e != 0) {
                    if (e != 1) {
                        if (e != 2) {
                        } else {
                            // Each branch logs the click, stores the chosen screen on the view
                            // model, then posts it with the current user. The post reads
                            // launchScreen back, so it must come after the assignment.
                            fragment.analyticsCenter.getAnalytics("firebase")?.accept(null, "tab_ws_profile_posts_click")
                            fragment.viewModel.launchScreen = ProfileTab.POSTS
                            EventBus.getDefault().post(SocialProfileArgs(fragment.currentUser, fragment.viewModel.launchScreen))
                        }
                    } else {
                        fragment.analyticsCenter.getAnalytics("firebase")?.accept(null, "tab_ws_journal_click")
                        fragment.viewModel.launchScreen = ProfileTab.CALENDAR
                        EventBus.getDefault().post(SocialProfileArgs(fragment.currentUser, fragment.viewModel.launchScreen))
                    }
                } else {
                    fragment.analyticsCenter.getAnalytics("firebase")?.accept(null, "tab_ws_gallery_click")
                    fragment.viewModel.launchScreen = ProfileTab.GALLERY
                    EventBus.getDefault().post(SocialProfileArgs(fragment.currentUser, fragment.viewModel.launchScreen))
                }
            }

            2 -> {
                val fragment = target as SocialFragment
                val e = tab.position
                // Only positions 0 and 1 exist here. Any other position throws.
                if (e != 0) {
                    if (e != 1) {
                        throw UnknownError("unknown position")
                    } else if (fragment.isAdded) {
                        // Committing after state is saved throws IllegalStateException, so the
                        // swap is skipped then. The instanceof check keeps a reselect from
                        // rebuilding the fragment already shown, and the click is logged only when
                        // a swap happens.
                        if (!fragment.isStateSaved && fragment.parentFragmentManager.findFragmentById(R.id.fragment_container) !is PlacesFragment) {
                            fragment.parentFragmentManager.beginTransaction().apply {
                                setCustomAnimations(R.anim.frag_enter, R.anim.frag_leave, 0, 0)
                                replace(R.id.fragment_container, PlacesFragment.newInstance(), PlacesFragment::class.java.name)
                            }.commit()
                            fragment.analyticsCenter.getAnalytics("firebase")?.accept(null, "tab_ws_journal_click")
                        }
                    }
                } else {
                    if (fragment.isAdded && !fragment.isStateSaved && fragment.parentFragmentManager.findFragmentById(R.id.fragment_container) !is GalleryFragment) {
                        fragment.parentFragmentManager.beginTransaction().apply {
                            setCustomAnimations(R.anim.frag_enter, R.anim.frag_leave, 0, 0)
                            replace(R.id.fragment_container, GalleryFragment.newInstance(), GalleryFragment::class.java.name)
                        }.commit()
                        fragment.analyticsCenter.getAnalytics("firebase")?.accept(null, "tab_ws_gallery_click")
                    }
                }
                println("SocialFragment.onTabSelected")
            }

            else -> {
                (target as ViewPager).currentItem = tab.position
            }
        }
    }
}
