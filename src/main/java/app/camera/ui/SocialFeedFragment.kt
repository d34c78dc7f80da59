package app.camera.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import mobi.cylerix.photoweather.R
import sections.SectionFragment

/** Page 2 of MainFragment while the social network is on: the holder of the social feed. */
class SocialFeedFragment : SectionFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_social_feed, container, false)
}
