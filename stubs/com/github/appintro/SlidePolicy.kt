// Stand-in for AppIntro's SlidePolicy (com.github.appintro, not served): a slide that may hold the user on it.
package com.github.appintro

interface SlidePolicy {
    fun isPolicyRespected(): Boolean
    fun onUserIllegallyRequestedNextPage()
}
