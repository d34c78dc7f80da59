package whitelist

import android.text.TextPaint
import android.text.style.CharacterStyle

/** The look of an "@name" mention in a comment: its text and background colours. */
class MentionSpan(private val textColor: Int, private val backgroundColor: Int) : CharacterStyle() {
    override fun updateDrawState(paint: TextPaint) {
        paint.color = textColor
        paint.bgColor = backgroundColor
    }
}
