/*
 * Star-rating image that shows the four-star drawable at first and switches to the next drawable
 * of a five-item cycle each time a touch ends.
 */
package mobi.cylerix.photoweather.presentation.ui.customviews.other

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatImageView

import mobi.cylerix.commonjava.collect.Iterators

import mobi.cylerix.photoweather.R

class RatingView : AppCompatImageView {
    /**
     * Shared cycle over the five star drawables; each tap takes the next item from it.
     */
    private val imageCycle = Iterators.cycle(listOf(
        R.drawable.ic_action_rate_stars_0,
        R.drawable.ic_action_rate_stars_1,
        R.drawable.ic_action_rate_stars_2,
        R.drawable.ic_action_rate_stars_3,
        R.drawable.ic_action_rate_stars_4
    ))

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setImageResource(R.drawable.ic_action_rate_stars_4)
    }

    /**
     * Returns the same iterator the taps use, so advancing it from outside also changes which
     * image the next tap shows.
     */
    fun getImages(): Iterator<Int> = imageCycle

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent) : Boolean {
        // Only the lifting of a finger advances the image; down and move events change nothing.
        if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            setImageResource(imageCycle.next())
        }
        // Consuming every event, including the down event, is what makes the view receive the
        // later up event.
        return true
    }
}
