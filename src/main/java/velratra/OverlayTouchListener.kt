/*
 * Routes each touch on the overlay's pager to the controller's helpers. While paging is enabled,
 * the paging tracker sees touches only when the pager is idle. The pager sees them unless the
 * primary direction is vertical or the mode is ADVANCED_ON. The gesture detector and transform
 * helper always get them, and the logo is then realigned to the transform target. With paging off,
 * only ROTATION_XY mode still drives the transform helper.
 */
package velratra

import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager
import app.camera.recording.DispatchHolder
import app.binding.OverlayMode
import gesture2.PagingState

class OverlayTouchListener(
  private val controller: PhotoOverlayController,
  private val touchProcessor: DispatchHolder
) : View.OnTouchListener {
  override fun onTouch(view: View?, motionEvent: MotionEvent?): Boolean {
    with(controller) {
      return if (pagingEnabled) {
        if (pageChangeListener.scrollState == ViewPager.SCROLL_STATE_IDLE) {
          touchHelper.processTouch(motionEvent!!)
        }

        if (touchProcessor.primary != PagingState.VERTICAL && state != OverlayMode.ADVANCED_ON) {
          (viewPager as ViewPager).onTouchEvent(motionEvent)
        }

        // The gesture detector gets every event in this branch, whatever the pager and tracker did
        // with it.
        dragHelper.gestureDetector.onTouchEvent(motionEvent)
        with(transformHelper) {
          onTouch(view, motionEvent)
          // The logo follows the target after each transform step, so it tracks the template as it
          // moves.
          dynamicLogo?.alignToView(target)
        }
        // Reports the flag as read after dispatch, so the event counts as consumed while paging
        // stays enabled.
        pagingEnabled
      } else if (state == OverlayMode.ROTATION_XY) {
        transformHelper.onTouch(view, motionEvent)
        true
      } else {
        false
      }
    }
  }
}
