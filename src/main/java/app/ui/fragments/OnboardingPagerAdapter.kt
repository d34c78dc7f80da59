/*
 * Serves the first-run onboarding as a pager of fragments, one for each title and text pair in
 * PAGES; getItem passes only the page's index, and each page looks up its strings from that index
 * when it builds its view.
 */
package app.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import mobi.cylerix.photoweather.R

/** The pages of the first-run onboarding: what the app does, one benefit a page. */
class OnboardingPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getCount() = PAGES.size

    /**
     * The index travels in arguments rather than a field, so a page the framework recreates from
     * saved state still finds its strings.
     */
    override fun getItem(position: Int): Fragment = OnboardingPage().apply {
        arguments = Bundle().apply { putInt("position", position) }
    }

    class OnboardingPage : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val view = inflater.inflate(R.layout.onboarding_page, container, false)
            val (title, text) = PAGES[requireArguments().getInt("position")]
            view.findViewById<TextView>(R.id.onboarding_title).setText(title)
            view.findViewById<TextView>(R.id.onboarding_text).setText(text)
            return view
        }
    }

    companion object {
        /**
         * Each pair is (title, text); adding a pair adds a page, since getCount reads this list.
         */
        val PAGES = listOf(
            R.string.onboarding_title_1 to R.string.onboarding_text_1,
            R.string.onboarding_title_2 to R.string.onboarding_text_2,
            R.string.onboarding_title_3 to R.string.onboarding_text_3
        )
    }
}
