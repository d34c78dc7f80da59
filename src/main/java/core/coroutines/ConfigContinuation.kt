package core.coroutines

import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.activitylist.ActivityListFragment
import app.camera.ui.HomeFragment2
import app.explore.ExploreFragment
import app.social.feed.PostsFragment
import app.workspace.SkinCatalogFragment
import com.google.android.material.navigation.NavigationBarView
import mobi.cylerix.photoweather.R

/**
 * Kind 4: HomeFragment2's two bottom bars. A tab shows its screen in the home container (R.id.container), where the
 * navigator also opens categories and profiles; the overlays tab shows the skin catalog in its social mode; the profile tab
 * opens the signed-in user's profile.
 */
class ConfigContinuation(val owner: Any?, val binding: Any?, val context: Any?, val kind: Int) : NavigationBarView.OnItemSelectedListener {

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val fragment = owner as HomeFragment2
        if (!fragment.isAdded || fragment.isStateSaved) return false
        val manager = fragment.childFragmentManager
        manager.popBackStack("profile", FragmentManager.POP_BACK_STACK_INCLUSIVE)
        fragment.dataViewModel.selectedTabId = item.itemId
        val screen: Fragment = when (item.itemId) {
            R.id.social_nav_home -> PostsFragment()
            R.id.social_nav_explore -> ExploreFragment().apply { arguments = Bundle() }
            R.id.notifications -> ActivityListFragment()
            R.id.social_nav_overlays -> SkinCatalogFragment().apply { arguments = Bundle().apply { putBoolean("social", true) } }
            R.id.social_nav_profile -> {
                val current = fragment.userManagerRepository.currentUser
                fragment.navigation.openProfile(current?.user, current, false, fragment.dataViewModel.initProfileTab)
                return true
            }
            else -> return false
        }
        manager.beginTransaction().replace(R.id.container, screen, screen.javaClass.name).commit()
        return true
    }
}
