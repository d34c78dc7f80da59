package app.social.feed

// Moved aside from PostGestureListener.kt so that mode 0 (a post detail's double tap to like) builds: modes 1-5
// serve the clans floating action button and its label (library not served), the photo zoom attacher, a Glide
// internal and the sticker touch state, which don't build. This file stays out of the build (build/left-out.txt).

import com.github.clans.fab.FloatingActionButton
import gesture.GestureType
import gesture.TouchGestureState
import mobi.cylerix.photoweather.R
import widget.FabLabel
import zoom.ImageZoomAttacher

        // Modes 3 and 4 notify the label and fab on down and again on single tap up; mode 4
        // targets the label and reaches the fab through it.
        3 -> {
            val fab = target as FloatingActionButton
            (fab.getTag(R.id.fab_label) as FabLabel?)?.onActionDown()
            fab.h()
            super.onDown(e)
        }
        4 -> {
            val label = target as FabLabel
            label.onActionDown()
            label.fab?.h()
            super.onDown(e)
        }

        3 -> {
            val fab = target as FloatingActionButton
            (fab.getTag(R.id.fab_label) as FabLabel?)?.onActionUp()
            fab.i()
            super.onSingleTapUp(e)
        }
        4 -> {
            val label = target as FabLabel
            label.onActionUp()
            label.fab?.i()
            super.onSingleTapUp(e)
        }
        // Mode 5 records the gesture type in the shared state and marks it handled.
        5 -> {
            val state = target as TouchGestureState
            state.handled = true
            state.type = GestureType.TAP
            true
        }

        1 -> {
            e.x
            target as com.bumptech.glide.load.data.l_2
            e.y
            true
        }

            2 -> {
                val attacher = target as ImageZoomAttacher
                // Forwards to the attacher's long click listener with its image view, when one is
                // set.
                attacher.longClickListener?.onLongClick(attacher.imageView)
            }
            5 -> {
                val state = target as TouchGestureState
                state.handled = true
                state.type = GestureType.LONG_TAP
            }

        2 -> {
            target as ImageZoomAttacher
            // Fling is never consumed in mode 2.
            false
        }
