package app.camera.ui

import android.graphics.PointF
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.camera.view.PreviewView
import androidx.fragment.app.DialogFragment
import analytics.api.AnalyticsRegistry
import app.callbacks.Preconditions2
import app.dialogs.FocusAction
import app.dialogs.FocusPoint
import app.sorting.MeasureLog
import app.tasks2.AdContainerBinding
import camera.CameraBinding
import com.facebook.appevents.m
import com.otaliastudios.cameraview.CameraView
import geometry.Dimensions
import gesture2.GestureListener2
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.presentation.ui.customviews.other.DynamicLogo
import overlays.ConfigContinuation
import preview.CameraFragmentBinding

/**
 * Touch-up handling for three screens: kind 0 is a CameraFragment5 with a PreviewView, kind 1 a
 * CameraFragment with a CameraView, any other value an EditorFragment.
 */
class TouchHandler(
    val owner: JsonUtil,
    val source: Any,
    val kind: Int,
) : GestureListener2() {
    override fun onTouchUp(event: MotionEvent) {
        when (kind) {
            0 -> {
                val fragment = owner as CameraFragment5
        val binding = source as CameraFragmentBinding
        // No overlay or overlay text view ends the touch here, so focusing never happens without
        // them.
        val overlayView = fragment.overlayManager.currentView ?: return
        val textContainer = overlayView.findViewById<View>(R.id.overlay_text) ?: return
        val previewView = binding.previewView as PreviewView
        // Stickers are checked before text and focus, so a tap on a sticker never also refocuses.
        // rawX/rawY are screen coordinates, while the focus steps below use view-relative x/y.
        val stickerViews = fragment.stickerManager.findViewsAt(event.rawX, event.rawY)
        if (stickerViews.isNotEmpty()) {
            fragment.getNavigation().onStickerTouched(false)
            return
        }
        if (Preconditions2.isPointInside(textContainer, event.rawX.toInt(), event.rawY.toInt())) {
            val overlayView2 = fragment.overlayManager.currentView
            val originalOverlay = m.g(overlayView2)
            val args = Bundle()
            m.n(overlayView2, ConfigContinuation(args, originalOverlay, fragment, 2))
            fragment.getNavigation().showTextEditor(args)
            val analyticsRegistry = fragment.analytics as AnalyticsRegistry
            analyticsRegistry.getAnalytics("firebase")?.accept(null, "enter_text_editor")
            return
        }
        // Touches outside the preview are dropped, which keeps the normalized values below within
        // 0..1.
        if (event.x < 0.0f || event.x > previewView.width.toFloat() || event.y < 0.0f || event.y > previewView.height.toFloat()) return
        val surfaceWidth = previewView.width.toFloat()
        val surfaceHeight = previewView.height.toFloat()
        // Example: a touch at x=540 on a 1080-wide preview gives 0.5.
        val xCoord = event.x / surfaceWidth
        val yCoord = event.y / surfaceHeight
        val coords = PointF(xCoord, yCoord)
        val x = coords.x
        val y = coords.y
        val touchEvent = FocusPoint()
        touchEvent.x = x
        touchEvent.y = y
        touchEvent.aspectRatio = null
        val cam = fragment.camera?.adapter
        val control = cam?.control
        if (control != null) {
            val action = FocusAction(touchEvent)
            // Duration 0 is passed through to the focus action unchanged.
            action.autoCancelDuration = 0L
            control.startFocus(FocusAction(action))
        }
            }
            1 -> {
                val fragment = owner as CameraFragment
        val binding = source as CameraBinding
        // Same early exits as kind 0. Here the text editor gets continuation mode 3 instead of 2.
        val overlayView = fragment.overlayManager.currentView ?: return
        val textContainer = overlayView.findViewById<View>(R.id.overlay_text) ?: return
        val stickerViews = fragment.stickerManager.findViewsAt(event.rawX, event.rawY)
        if (stickerViews.isNotEmpty()) {
            fragment.getNavigation().onStickerTouched(false)
            return
        }
        if (Preconditions2.isPointInside(textContainer, event.rawX.toInt(), event.rawY.toInt())) {
            val overlayView2 = fragment.overlayManager.currentView
            val originalOverlay = m.g(overlayView2)
            val args = Bundle()
            m.n(overlayView2, ConfigContinuation(args, originalOverlay, fragment, 3))
            fragment.getNavigation().showTextEditor(args)
            val analyticsRegistry = fragment.analytics as AnalyticsRegistry
            analyticsRegistry.getAnalytics("firebase")?.accept(null, "enter_text_editor")
            return
        }
        val cameraView = binding.cameraView as CameraView
        // Only in-bounds touches reach the checks below, so neither exception is thrown from this
        // path.
        if (event.x < 0.0f || event.x > cameraView.width.toFloat() || event.y < 0.0f || event.y > cameraView.height.toFloat()) return
        val x = event.x
        val y = event.y
        if (x < 0.0f || x > cameraView.width) throw IllegalArgumentException("x should be >= 0 and <= getWidth()")
        if (y < 0.0f || y > cameraView.height) throw IllegalArgumentException("y should be >= 0 and <= getHeight()")
        // The point stays in view pixels. MeasureLog derives the focus coordinates from it and the
        // view size.
        val bounds = Dimensions(cameraView.width, cameraView.height)
        val point = PointF(x, y)
        val coords = MeasureLog.fromPoint(bounds, point)
        cameraView.q.R(null, coords, point)
            }
            else -> {
                val fragment = owner as EditorFragment
        val binding = source as AdContainerBinding
        val overlayView = fragment.overlayManager.currentView ?: return
        val overlayTextView = overlayView.findViewById<View>(R.id.overlay_text) ?: return
        val stickerViews = fragment.stickerManager.findViewsAt(event.rawX, event.rawY)
        if (stickerViews.isNotEmpty()) {
            fragment.getNavigation().onStickerTouched(false)
            return
        }
        if (Preconditions2.isPointInside(overlayTextView, event.rawX.toInt(), event.rawY.toInt())) {
            // The editor opens its text editor directly, with no args bundle or analytics event.
            fragment.openTextEditor()
            return
        }
        val dynamicLogo = binding.dynamicLogo as DynamicLogo
        if (Preconditions2.isPointInside(dynamicLogo, event.rawX.toInt(), event.rawY.toInt())) {
            val dialog: DialogFragment
            // The dialog is shown only while the fragment is added and its state is not yet saved,
            // because showing it after state is saved throws IllegalStateException.
            if (!fragment.billingRepository.isBillingSupported() && fragment.isAdded() && !fragment.isStateSaved()) {
                // The dialog chosen depends on isAnalyticsSent. The class name is used as each
                // fragment tag.
                if (fragment.billingRepository.isAnalyticsSent) {
                    dialog = ActionDialogFragment.newInstance(0)
                    dialog.show(fragment.getParentFragmentManager(), ActionDialogFragment::class.java.getName())
                } else {
                    dialog = DialogFactory.createShort(0, true)
                    dialog.show(fragment.getParentFragmentManager(), ErrorDialogFragment::class.java.getName())
                }
            }
        }
            }
        }
    }
}
