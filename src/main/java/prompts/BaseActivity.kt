package prompts

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentOnAttachListener

/**
 * The activity that MainActivity is: it listens to its fragment manager's attaches, which need
 * nothing more here (BaseActivity.onFragmentAttached keeps the list of attached fragments).
 */
interface BaseActivity : FragmentOnAttachListener {
    override fun onAttachFragment(fragmentManager: FragmentManager, fragment: Fragment) {}
}
