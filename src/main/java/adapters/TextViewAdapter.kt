/*
 * Builds a wrap-content text sticker view from its spec's attributes, using empty text, white and
 * 18 sp for any that are missing.
 */
package adapters

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import app.dispatch.PresenterHolder
import inflation.ViewSpec

/** A text sticker: its "text", "textColor" (#RRGGBB) and "textSize" (sp) attributes. */
class TextViewAdapter : PresenterHolder.ViewAdapter {
    override fun createView(context: Context, spec: ViewSpec, parent: ViewGroup): View {
        val attributes = spec.attributes.toMap()
        return AppCompatTextView(context).apply {
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            text = attributes["text"] as String? ?: ""
            // A missing color means white, and a value that Color.parseColor cannot read throws.
            setTextColor((attributes["textColor"] as String?)?.let { Color.parseColor(it) } ?: Color.WHITE)
            // A size such as "24" becomes 24 sp, and a non-numeric value throws
            // NumberFormatException.
            setTextSize(TypedValue.COMPLEX_UNIT_SP, (attributes["textSize"] as String?)?.toFloat() ?: 18f)
        }
    }
}
