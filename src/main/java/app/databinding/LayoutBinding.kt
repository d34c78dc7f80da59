/*
 * Inflates the layout resource named layout and finds its single preview button by id. The !!
 * makes construction fail with NullPointerException when that id is absent, and inflate is the
 * only public way to build it.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import mobi.cylerix.photoweather.R

/** View binding of layout/layout.xml, the sticker menu (StickerEditorFragment). */
class LayoutBinding private constructor(val root: View) {
    val previewButton: ImageButton = root.findViewById(R.id.previewButton)!!

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            LayoutBinding(inflater.inflate(R.layout.layout, parent, attachToParent))
    }
}
