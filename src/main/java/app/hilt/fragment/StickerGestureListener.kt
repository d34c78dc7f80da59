package app.hilt.fragment

import android.view.MotionEvent
import android.view.View
import app.collections.MapUtils
import app.geometry.Vector2D
import app.gesture.GestureListener
import app.sticker.StickerAttributes
import app.view.hitTest

internal class StickerGestureListener(private val manager: StickerManager) : GestureListener() {

    /**
     * Duplicates the topmost sticker when the touch lands on it.
     */
    override fun onTouchDown(event: MotionEvent) {
        val manager = manager
        // Only the top of viewStack is hit-tested, so a touch on a covered sticker does nothing.
        if (manager.viewStack.isNotEmpty()) {
            val viewStack = manager.viewStack
            val sourceView = viewStack.lastElement() as View
            if (sourceView.hitTest(event.rawX.toInt(), event.rawY.toInt())) {
                sourceView.id = View.generateViewId()
                val attributesMap = manager.viewAttributes
                val sourceAttributes = MapUtils.getValue(sourceView, attributesMap) as StickerAttributes
                // scale gets its own Vector2D, so scaling the copy leaves the source untouched;
                // positionX and positionY are not copied.
                val destinationAttributes: StickerAttributes = StickerAttributes().apply {
                    rotation = sourceAttributes.rotation
                    scale = Vector2D().apply {
                        x = sourceAttributes.scale.x
                        y = sourceAttributes.scale.y
                    }
                    attributes = MapUtils.toLinkedHashMap(sourceAttributes.attributes)
                }
                val container = manager.container
                // Without a container nothing is inflated or registered.
                if (container != null) {
                    val destinationView = manager.inflateElement(destinationAttributes, container)
                    // Registering in viewAttributes and viewStack and setting the touch listener
                    // lets the copy be selected and moved like the source; the copy becomes the
                    // new top.
                    attributesMap[destinationView] = destinationAttributes
                    viewStack.push(destinationView)
                    destinationView.setOnTouchListener(manager.touchListener)
                }
            }
        }
    }
}
