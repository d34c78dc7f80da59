package social

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import mobi.cylerix.photoweather.R
import sections.SectionFragment

/** The social page while remote config turns the social network off. */
class SocialDisabledFragment : SectionFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_social_disabled, container, false)
}
