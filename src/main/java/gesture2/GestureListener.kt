/*
 * Turns GestureDetector callbacks into calls on the listener lists held by a GestureOptions owner,
 * and each callback is gated by one of the owner's enabled flags. Double tap and confirmed single
 * tap reach topListeners as touch-down and touch-up. Flings with enough distance and speed reach
 * leftListeners as swipes. Long press reaches rightListeners, where it either opens the toolbar
 * fragment for a PhotoOverlayController or shows an edit/remove dialog for a WidgetController. The
 * longPressAllowed flag is shared by onDoubleTap and onLongPress, so the first long press after a
 * double tap is skipped and then the flag is re-armed.
 */
package gesture2

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ArrayAdapter
import android.widget.TextView
import app.binding.OverlayMode
import app.camera.ui.ToolbarFragment
import app.hilt.fragment.InputOptionClickListener
import app.hilt.fragment.WidgetController
import mobi.cylerix.commonandroid.multitouch.SwipeGestureDetector
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import mobi.cylerix.photoweather.R
import velratra.PhotoOverlayController
import viewutil.onLocationInView
import kotlin.math.abs

/**
 * swipeMinDistance and swipeThresholdVelocity are strict lower bounds on the fling's travel and
 * speed along its dominant axis; both are compared against absolute values, so direction does not
 * matter.
 */
class GestureListener(
    private val owner: GestureOptions,
    private val swipeMinDistance: Int,
    private val swipeThresholdVelocity: Int
) : GestureDetector.SimpleOnGestureListener() {

    // Simple flag used to determine whether long press is enabled or not
    private var longPressAllowed = true

    /**
     * Clears longPressAllowed before anything else, so the next onLongPress is ignored even when
     * double tap is disabled; the second tap's event goes to every top listener as a touch-down.
     */
    override fun onDoubleTap(e: MotionEvent): Boolean {
        // Disable the long press that follows a double tap
        longPressAllowed = false
        if (owner.doubleTapEnabled) {
            owner.topListeners.forEach { it.onTouchDown(e) }
        }
        // The base class returns false here, so the double tap is reported as not consumed.
        return super.onDoubleTap(e)
    }

    /**
     * Returning true claims the down event, so when the detector's result is returned from a
     * view's touch handler, the later move and up events keep arriving and fling and long press
     * can be detected.
     */
    override fun onDown(e: MotionEvent): Boolean {
        return true
    }

    /**
     * Classifies the fling by whichever axis moved farther between the first down event e1 and the
     * current e2, and a tie counts as vertical. For example, with swipeMinDistance 100 and
     * swipeThresholdVelocity 200, diffX -150, diffY 30 and velocityX -900 pass both x-axis checks,
     * and because diffX is negative this fires onSwipeLeft if leftSwipeEnabled is set.
     */
    override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        try {
            // Distance traveled in y axis
            val diffY = e2.y - e1.y
            // Distance traveled in x axis
            val diffX = e2.x - e1.x
            if (abs(diffX) > abs(diffY)) {
                // Fling is more in x axis returned

                // Check if right or left swipe
                if (abs(diffX) > swipeMinDistance && abs(velocityX) > swipeThresholdVelocity) {

                    // User swiped right
                    if (diffX > 0) {
                        // Each direction has its own flag, but all four dispatch to
                        // owner.leftListeners: rightSwipeEnabled gates onSwipeRight,
                        // leftSwipeEnabled gates onSwipeLeft, topSwipeEnabled gates onSwipeBottom
                        // and bottomSwipeEnabled gates onSwipeTop.
                        if (owner.rightSwipeEnabled) {
                            owner.leftListeners.run {
                                // Every listener is cast to
                                // SwipeGestureDetector.OnSwipeGestureListener; a listener of
                                // another type stops the loop with a ClassCastException, which the
                                // catch below handles.
                                forEach {
                                    (it as SwipeGestureDetector.OnSwipeGestureListener).onSwipeRight()
                                }
                            }
                        }
                    } else {
                        // User swiped left
                        if (owner.leftSwipeEnabled) {
                           owner.leftListeners.forEach {
                               (it as SwipeGestureDetector.OnSwipeGestureListener).onSwipeLeft()
                           }
                        }
                    }
                }
            } else {
                // Fling is more in the y axis returned

                if (abs(diffY) > swipeMinDistance && abs(velocityY) > swipeThresholdVelocity) {

                    // Screen y grows downward, so a positive diffY means the finger moved down.
                    if (diffY > 0) {
                        // User swiped down
                        if (owner.topSwipeEnabled) {

                            owner.leftListeners.forEach {
                                (it as SwipeGestureDetector.OnSwipeGestureListener).onSwipeBottom()
                            }
                        }
                    } else {
                        // User swiped up
                        if (owner.bottomSwipeEnabled) {
                            owner.leftListeners.forEach {
                                (it as SwipeGestureDetector.OnSwipeGestureListener).onSwipeTop()
                            }
                        }
                    }
                }
            }
        } catch (exception: Exception) {
            // Any exception during dispatch, whether a failed cast or one thrown by a listener, is
            // printed and the fling is reported as not consumed; listeners already called keep
            // their effects.
            exception.printStackTrace()
            return false
        }

        // Returns true for every fling that gets this far, including one below the thresholds or
        // in a disabled direction.
        return true
    }

    /**
     * Acts only if no double tap cleared the flag and long press is enabled, and picks a branch by
     * each right listener's runtime type; listeners of other types are ignored.
     */
    override fun onLongPress(e: MotionEvent) {
        if (longPressAllowed && owner.longPressEnabled) {
            owner.rightListeners.forEach {
                when (it) {
                    is PhotoOverlayController -> {
                        // Acts only while the pager is idle, so a press during scrolling does
                        // nothing.
                        if (it.pageChangeListener.scrollState == ViewPager.SCROLL_STATE_IDLE) {
                            it.applyState(OverlayMode.ADVANCED_ON)
                            // Briefly shrink the selected view as press feedback
                            it.transformHelper.target?.let { view ->
                                val scaleX = view.scaleX
                                val scaleY = view.scaleY
                                // Each animator goes from the current scale down by a tenth and
                                // back, for example scaleX 1.0 to 0.9 to 1.0; both play together
                                // for 200 ms and end at the starting scale.
                                val scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", scaleX, scaleX - scaleX * 0.1f, scaleX)
                                val scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", scaleY, scaleY - 0.1f * scaleY, scaleY)
                                val animatorSet = AnimatorSet()
                                animatorSet.playTogether(scaleXAnimator, scaleYAnimator)
                                animatorSet.duration = 200L
                                animatorSet.start()
                            }
                            val fragmentManager = it.activity.supportFragmentManager
                            // Committing after the activity has saved its state throws
                            // IllegalStateException, so in that case the toolbar is not shown,
                            // although the overlay state and the animation above still apply.
                            if (!fragmentManager.isStateSaved) {
                                val fragmentTransaction =
                                    fragmentManager.beginTransaction()
                                val shownFragment =
                                    fragmentManager.findFragmentById(
                                        R.id.fragment_container
                                    )
                                // A visible fragment in fragment_container is removed first, with
                                // only an exit animation and a pop-enter animation set.
                                if( shownFragment!= null && shownFragment.isVisible) {
                                    fragmentTransaction.setCustomAnimations(0,R.anim.scale_height_dwn, R.anim.rotate_scale_height_up,0)

                                    fragmentTransaction.remove(shownFragment)
                                }

                                // A second setCustomAnimations call affects only operations added
                                // after it, so the removal keeps its own animations and the
                                // replace uses the slide ones.
                                fragmentTransaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_expand_height,R.anim.slide_in_bottom,R.anim.slide_expand_height)
                                fragmentTransaction.replace(
                                    R.id.activity_main_content_frame,
                                    ToolbarFragment(),
                                    ToolbarFragment::class.java.name
                                )
                                // The whole transaction is one named back-stack entry, so a single
                                // Back undoes both the replace and the removal and brings the
                                // removed fragment back.
                                fragmentTransaction.addToBackStack("transformation_edition_mode")
                                fragmentTransaction.commit()
                            }
                        }
                    }
                    is WidgetController -> {
                        // Only the topmost view on viewStack is considered, and only when
                        // onLocationInView reports the raw screen point of the press inside it.
                        if (it.viewStack.isNotEmpty()) {
                            val element = it.viewStack.lastElement() as View
                            if (onLocationInView(element, e.rawX.toInt(), e.rawY.toInt())) {
                                // Gives the view a fresh id and mirrors it as a string under the
                                // "id" attribute; getValue throws NoSuchElementException if the
                                // view has no entry in viewAttributes.
                                val newViewId = View.generateViewId()
                                element.id = newViewId
                                it.viewAttributes.getValue(element).attributes["id"] =
                                    newViewId.toString()
                                val dialogBuilder = AlertDialog.Builder(
                                    it.activity,
                                    R.style.AlertDialogTheme
                                )
                                val options: MutableList<String> = ArrayList()
                                val settingLabel = it.activity.getString(R.string.sticker_option_edit)
                                val quitLabel = it.activity.getString(R.string.sticker_option_remove)

                                // A TextView gets the edit label and then the remove label, while
                                // any other view gets only the remove label; the click listener
                                // receives both labels, the adapter, the new id, the view and the
                                // controller.
                                if (element is TextView) {
                                    options.add(settingLabel)
                                }
                                options.add(quitLabel)

                                val adapter = ArrayAdapter(
                                    it.activity,
                                    R.layout.dialog_text_item,
                                    options
                                )

                                val clickListener = InputOptionClickListener(
                                    adapter,
                                    settingLabel,
                                    newViewId,
                                    element,
                                    it,
                                    quitLabel
                                )
                                dialogBuilder.setAdapter(
                                    adapter,
                                    clickListener
                                ).create().show()
                            }
                        }
                    }
                }

            }

        }
        // Re-arms long press at the end of every call, so the suppression set by onDoubleTap
        // covers one long press only.
        longPressAllowed = true
    }

    override fun onShowPress(e: MotionEvent) {
        if (owner.showPressEnabled) {
            owner.rightListeners.forEach {
                when (it) {
                    is PhotoOverlayController -> {

                    }
                }
            }

        }
    }

    /**
     * GestureDetector calls this only once it is sure no second tap follows, so the taps of a
     * double tap do not arrive here; the lift of a single tap goes to every top listener as
     * onTouchUp.
     */
    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        // Confirmed tap will trigger on finger up
        if (owner.singleTapConfirmedEnabled) {
            owner.topListeners.forEach {
                it.onTouchUp(e)
            }
        }
        // The base class returns false, so the tap is reported as not consumed.
        return super.onSingleTapConfirmed(e)
    }
}
