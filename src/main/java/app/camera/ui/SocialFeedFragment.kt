package app.camera.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.social.feed.PostsFragment
import mobi.cylerix.photoweather.R
import sections.SectionFragment

/**
 * Page 2 of MainFragment while the social network is on: holds the feed (a PostsFragment without arguments) in its
 * container, where the navigator also opens categories and profiles in its place.
 */
class SocialFeedFragment : SectionFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_social_feed, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (childFragmentManager.findFragmentById(R.id.container) == null) {
            childFragmentManager.beginTransaction()
                .add(R.id.container, PostsFragment(), PostsFragment::class.java.name)
                .commit()
        }
    }
}
