/*
 * On touch down, copies the sticker at the top of the controller's view stack when the raw touch
 * point falls inside it. The copy's ElementData takes the source's rotation, scale and attribute
 * map. It is inflated into the controller's container, recorded in viewAttributes, pushed onto the
 * stack and given the shared touch listener.
 */
package app.hilt.fragment

import android.view.MotionEvent
import android.view.View
import gesture2.GestureListener2
import mobi.cylerix.commonjava.math.Vector2
import model.ElementData
import viewutil.onLocationInView

internal class StickerGestureListener(private val manager: WidgetController) : GestureListener2() {

    /**
     * Duplicates the topmost sticker when the touch lands on it.
     */
    override fun onTouchDown(event: MotionEvent) {
        // Checking for an empty stack first matters because lastElement throws on an empty stack.
        if (manager.viewStack.isNotEmpty()) {
            val viewStack = manager.viewStack
            val sourceView = viewStack.lastElement()
            if (onLocationInView(sourceView, event.rawX.toInt(), event.rawY.toInt())) {
                sourceView.id = View.generateViewId()
                val attributesMap = manager.viewAttributes
                // getValue throws NoSuchElementException if the top view has no entry in
                // viewAttributes.
                val sourceAttributes = attributesMap.getValue(sourceView)
                // scale gets its own Vector2, so scaling the copy leaves the source untouched;
                // x and y are not copied.
                val destinationAttributes: ElementData = ElementData().apply {
                    rotation = sourceAttributes.rotation
                    scale = Vector2().apply {
                        x = sourceAttributes.scale.x
                        y = sourceAttributes.scale.y
                    }
                    // A new LinkedHashMap separates the copy's top-level attribute map from the
                    // source's and keeps insertion order.
                    attributes = LinkedHashMap(sourceAttributes.attributes)
                }
                val container = manager.container
                // With no container, the copy is dropped and nothing is recorded or pushed.
                if (container != null) {
                    val destinationView = manager.inflateElement(destinationAttributes, container)
                    attributesMap[destinationView] = destinationAttributes
                    viewStack.push(destinationView)
                    destinationView.setOnTouchListener(manager.touchListener)
                }
            }
        }
    }
}
