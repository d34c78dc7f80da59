/*
 * An image view that first shows a fixed score image, then loads the next asset path from the
 * images iterator on every finger lift. Each load goes through Glide into this view.
 */
package mobi.cylerix.photoweather.presentation.ui.customviews.components

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView
import android.util.AttributeSet
import android.view.MotionEvent

import com.bumptech.glide.Glide

import mobi.cylerix.commonjava.collect.Iterators

class RatingView : AppCompatImageView {

    /**
     * Five score asset paths handed to Iterators.cycle; onTouchEvent calls next() once per finger
     * lift.
     */
    val images = Iterators.cycle("file:///android_asset/watermark/28/score/1.png",
            "file:///android_asset/watermark/28/score/2.png",
            "file:///android_asset/watermark/28/score/3.png",
            "file:///android_asset/watermark/28/score/4.png",
            "file:///android_asset/watermark/28/score/5.png")

    constructor(context: Context) : super(context) {

        onCreate(context, null, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {

        onCreate(context, attrs, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {

        onCreate(context, attrs, defStyle, 0)
    }

    private fun onCreate(context: Context, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int) {

        // The initial image comes from the "0" watermark folder, while the touch images come from
        // the "28" folder.
        Glide.with(this)
                .load("file:///android_asset/watermark/0/score/4.png")
                .into(this)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {

        // Masking off the pointer-index bits lets ACTION_UP match even when the event's action
        // carries extra bits.
        when (event.action and MotionEvent.ACTION_MASK) {

            MotionEvent.ACTION_UP -> {

                val url = images.next()

                Glide.with(this)
                        .load(url)
                        .into(this)
            }
        }

        // Returning true for every event, ACTION_DOWN included, is what keeps later events such as
        // ACTION_UP coming to this view.
        return true
    }
}
