/*
 * Touch listener whose behavior depends on kind. Kind 0 selects a sticker on its first press: it
 * brings the view to the front, moves it to the top of the view stack, reports it to the listener
 * and blocks further selection; it never consumes the event. Every other kind drives transforms.
 * On release it stores the selected view's position relative to its parent and re-enables
 * selection. It then feeds the event to the move, rotate and scale detectors and applies the
 * clamped translation, snapped rotation and clamped scale to the selected view. It removes the
 * view when both its pivot and a pointer sit over the trash view.
 */
package app.hilt.fragment

import android.view.MotionEvent
import android.view.MotionEvent.ACTION_CANCEL
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_MASK
import android.view.MotionEvent.ACTION_UP
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import androidx.core.math.MathUtils
import mobi.cylerix.commonjava.math.Vector2
import mobi.cylerix.photoweather.R
import model.ElementData

class StickerTouchListener(val manager: WidgetController, private val kind: Int) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        return when (kind) {
            0 -> {
                // selectionEnabled works as a latch: only the first ACTION_DOWN while it is true
                // selects a view, and the other kind sets it back to true on up or cancel.
                if (manager.selectionEnabled && ACTION_MASK.let { mask -> event.action.and(mask) } == ACTION_DOWN) {
                    // New tap
                    view.bringToFront()
                    val viewStack = manager.viewStack
                    val index = viewStack.indexOf(view)
                    // Removing at indexOf and pushing moves the view to the top; for a view not in
                    // the stack, indexOf gives -1 and removeAt throws.
                    val removed = viewStack.removeAt(index)
                    viewStack.push(removed)
                    manager.selectedView = view
                    manager.listener?.invoke(view)
                    manager.syncTransform(view)
                    manager.selectionEnabled = false
                }
                false
            }
            else -> {
                // Masking with ACTION_MASK drops the pointer index bits, so only the action type
                // is compared.
                val touchUp = event.action.and(ACTION_MASK) == ACTION_UP || event.action.and(ACTION_MASK) == ACTION_CANCEL
                if (touchUp) {
                    manager.selectedView?.let { selection ->
                        manager.syncTransform(selection)
                        val attributes = manager.viewAttributes.getValue(selection)
                        val container = selection.parent as ViewGroup
                        // With selection x 150, container width 400 and view width 100, the stored
                        // x is 150 / (400 - 50), about 0.43.
                        attributes.x =
                            selection.x / (container.width - selection.width / 2F)
                        attributes.y =
                            selection.y / (container.height - selection.height / 2F)
                    }
                    manager.selectionEnabled = true
                }
                val detector = manager.transformDetector
                // Collect the current pointer positions before feeding the detectors
                @Suppress("UNCHECKED_CAST")
                val pointerCoordsList = detector.entries
                // The list is refilled on each event, so it holds only this event's pointers; the
                // trash test below uses them.
                pointerCoordsList.clear()
                val pointerCount = event.pointerCount
                for (index in 0 until pointerCount) {
                    val coords = MotionEvent.PointerCoords()
                    event.getPointerCoords(index, coords)
                    pointerCoordsList.add(Vector2(coords.x, coords.y))
                }
                detector.moveDetector.onTouchEvent(event)
                detector.rotateDetector.onTouchEvent(event)
                // Only the scale detector's return value is kept; it feeds the consumed check.
                val scaleHandled = detector.scaleDetector.onTouchEvent(event)
                val transform = detector.state
                println("StickerManager.onTransform")
                val owner = detector.gestureListener
                val selected = owner.selectedView
                val transformed = if (selected != null) {
                    // View that removes a sticker dropped onto it
                    val trashView = owner.container?.findViewById<View>(R.id.closeEditor)
                    if (trashView != null) {
                        val hitRect = owner.hitRect
                        selected.getHitRect(hitRect)
                        val container = selected.parent as ViewGroup
                        // Clamping lets at most half the view leave each edge: with container x 0,
                        // width 400 and view width 100, x stays between -50 and 350.
                        selected.x = MathUtils.clamp(
                            transform.translation.x,
                            container.x - selected.width / 2F,
                            container.x + container.width - selected.width / 2F
                        )
                        selected.y = MathUtils.clamp(
                            transform.translation.y,
                            container.y - selected.height / 2F,
                            container.y + container.height - selected.height / 2F
                        )
                        val rotation = transform.rotation.z
                        // Snap to a multiple of 90 degrees when close to it
                        val snapped = Math.round(rotation / 90F) * 90F
                        selected.rotation = if (Math.abs(snapped - rotation) < 2F) snapped else rotation
                        val scale = transform.scale
                        // Each axis is limited to between a quarter and four times its size.
                        selected.scaleX = MathUtils.clamp(scale.x, 0.25F, 4F)
                        selected.scaleY = MathUtils.clamp(scale.y, 0.25F, 4F)
                        // A pointer counts as over the trash when it lies within one width and one
                        // height of the trash pivot; those sizes come from the selected view's hit
                        // rectangle filled above.
                        val pointerOverTrash = pointerCoordsList.any { point ->
                            val trashCenterX = trashView.x + trashView.pivotX
                            val width = hitRect.width().toFloat()
                            val insideX = trashCenterX - width <= point.x && point.x <= trashCenterX + width
                            val trashCenterY = trashView.y + trashView.pivotY
                            val height = hitRect.height().toFloat()
                            val insideY = trashCenterY - height <= point.y && point.y <= trashCenterY + height
                            insideX && insideY
                        }
                        val centerX = selected.x + selected.pivotX
                        val trashCenterX = trashView.x + trashView.pivotX
                        val tolerance = owner.minSizePx
                        // Removal needs the sticker's pivot within minSizePx of the trash pivot on
                        // both axes, plus a pointer over the trash.
                        val alignedX = trashCenterX - tolerance <= centerX && centerX <= trashCenterX + tolerance
                        val centerY = selected.y + selected.pivotY
                        val trashCenterY = trashView.y + trashView.pivotY
                        if (alignedX && trashCenterY - tolerance <= centerY && centerY <= trashCenterY + tolerance && pointerOverTrash) {
                            owner.removeElementView(selected)
                        }
                    }
                    true
                } else {
                    // With nothing selected, the result falls back to the owner's touchEnabled.
                    owner.touchEnabled
                }
                // The infix and binds tighter than &&, so the transform result, scaleHandled and
                // manager.touchEnabled must all be true.
                val consumed = transformed and scaleHandled && manager.touchEnabled
                if (consumed) {
                    // Only consumed events are forwarded to the gesture handler's detector.
                    manager.gestureHandler.gestureDetector.onTouchEvent(event)
                }
                consumed
            }
        }
    }
}
