package app.social.feed

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import androidx.core.content.ContextCompat
import mobi.cylerix.photoweather.R

/** The like animation of a post image: the heart fades in and out. */
fun buildShimmerDrawable(context: Context): AnimationDrawable = frames(context, R.drawable.like_byss)

/** The like prompt under a post: the empty heart blinks. */
fun buildPlaceholderDrawable(context: Context): AnimationDrawable = frames(context, R.drawable.like_icon)

private fun frames(context: Context, drawable: Int) = AnimationDrawable().apply {
    for (alpha in intArrayOf(64, 160, 255, 160, 64)) {
        addFrame(ContextCompat.getDrawable(context, drawable)!!.mutate().also { it.alpha = alpha }, 80)
    }
    isOneShot = true
}
