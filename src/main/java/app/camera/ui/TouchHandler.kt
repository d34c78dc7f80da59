/*
 * Handles a finger lifting over the camera overlay by trying three outcomes in order: a sticker
 * hit notifies navigation, a hit on the overlay text opens the text editor, and a tap inside the
 * preview starts tap-to-focus. Only kind 0 is handled here, and other kinds ignore the event.
 */
package app.camera.ui

import android.graphics.PointF
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import analytics.api.AnalyticsCenter
import app.callbacks.CallbackHandler
import app.dialogs.FocusAction
import app.dialogs.FocusPoint
import databinding.CameraFragmentBinding
import gesture2.GestureListener2
import mobi.cylerix.commonandroid.tools.ViewTools
import mobi.cylerix.photoweather.R
import viewutil.onLocationInView

/**
 * Touch-up handling of the camera screen's overlay: kind 0 is a CameraFragment5 with a PreviewView
 * (the CameraFragment and EditorFragment kinds are aside in TouchHandlerParts.kt).
 */
class TouchHandler(
    val owner: FragmentBase,
    val source: Any,
    val kind: Int,
) : GestureListener2() {
    override fun onTouchUp(event: MotionEvent) {
        when (kind) {
            0 -> {
                val fragment = owner as CameraFragment5
        val binding = source as CameraFragmentBinding
        // Stops early when no overlay is shown or the overlay has no text view.
        val overlayView = fragment.overlayManager.currentView ?: return
        val textContainer = overlayView.findViewById<View>(R.id.overlay_text) ?: return
        val previewView = binding.previewView
        // The sticker and text hit tests use raw screen coordinates, while the focus tap below
        // uses the event's view-local x and y.
        val stickerViews = fragment.stickerManager.findViewsAt(event.rawX, event.rawY)
        if (stickerViews.isNotEmpty()) {
            fragment.navigation.onStickerTouched(false)
            return
        }
        if (onLocationInView(textContainer, event.rawX.toInt(), event.rawY.toInt())) {
            val overlayView2 = fragment.overlayManager.currentView
            val originalOverlay = ViewTools.getClassNameList(overlayView2)
            val args = Bundle()
            // Every view of the overlay is visited with a CallbackHandler that fills args and
            // holds the overlay's class-name list, and args then go to the text editor.
            ViewTools.visitViewRecursively(overlayView2, CallbackHandler(25, args, originalOverlay))
            fragment.navigation.showTextEditor(args)
            (fragment.marker as AnalyticsCenter).getAnalytics("firebase")?.accept(null, "enter_text_editor")
            return
        }
        if (event.x < 0.0f || event.x > previewView.width.toFloat() || event.y < 0.0f || event.y > previewView.height.toFloat()) return
        val surfaceWidth = previewView.width.toFloat()
        val surfaceHeight = previewView.height.toFloat()
        // Normalizes the tap to the 0 to 1 range of the preview, so a tap at (540, 960) on a 1080
        // by 1920 preview gives (0.5, 0.5).
        val xCoord = event.x / surfaceWidth
        val yCoord = event.y / surfaceHeight
        val coords = PointF(xCoord, yCoord)
        val x = coords.x
        val y = coords.y
        val focusPoint = FocusPoint()
        focusPoint.x = x
        focusPoint.y = y
        focusPoint.aspectRatio = null
        val cam = fragment.camera?.adapter
        val control = cam?.control
        if (control != null) {
            val action = FocusAction(focusPoint)
            // Focus starts only when the camera exposes a control, and the action's auto-cancel
            // duration is set to zero before it is wrapped again.
            action.autoCancelDuration = 0L
            control.startFocus(FocusAction(action))
        }
            }
        }
    }
}
