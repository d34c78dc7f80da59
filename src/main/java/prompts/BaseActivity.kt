package prompts

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentOnAttachListener
import com.google.firebase.firestore.DocumentSnapshot
import mobi.cylerix.photoweather.features.social.model.SocialPost

/**
 * The activity that MainActivity is: it listens to its fragment manager's attaches, which need
 * nothing more here (BaseActivity.onFragmentAttached keeps the list of attached fragments).
 */
interface BaseActivity : FragmentOnAttachListener {
    override fun onAttachFragment(fragmentManager: FragmentManager, fragment: Fragment) {}

    /** Opens a post's detail (the social lists call it for a tapped post). */
    fun showPost(post: SocialPost)

    /** Opens the profile of the user whose document this is. */
    fun showUserProfile(snapshot: DocumentSnapshot)
}
