/*
 * Builds a pill-shaped row holding a tag's text and an icon button, as a read-only TextView or,
 * when editable, an EditText whose icon starts hidden. The icon's click, or the keyboard's Done
 * action, runs submit. Submit ignores the add-tag prompt text, hides the keyboard, passes the
 * editor to the callback from setIcon and then empties an editable input. setIcon must be called
 * for either path to reach the callback.
 */
package badge.share

import android.animation.LayoutTransition
import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import mobi.cylerix.photoweather.R

class TagEditor(context: Context, editable: Boolean) : LinearLayout(context) {
    private val blockedString by lazy { context.getString(R.string.add_tag) }

    private val input = if (editable) EditText(context) else TextView(context)
    internal val clearButton = ImageView(context)

    constructor(context: Context) : this(context, false)

    init {
        // Left padding is 10dp and the other sides 6dp; the icon gets 6dp on its left as a gap
        // from the text.
        val edgeHorizontal = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 10f, context.resources.displayMetrics
        ).toInt()
        val vertical = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 6f, resources.displayMetrics
        ).toInt()

        clearButton.setPadding(vertical, 0, 0, 0)
        setPadding(edgeHorizontal, vertical, vertical, vertical)
        orientation = LinearLayout.HORIZONTAL
        setGravity(Gravity.CENTER)
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        setBackgroundResource(R.drawable.pill_shadow)
        input.setTextColor(Color.BLACK)
        // Removing the background drops the EditText underline, so the text sits flush on the
        // pill.
        input.background = null
        input.setPadding(0, 0, 0, 0)
        input.includeFontPadding = false

        addView(input)
        addView(clearButton)

        if (input is EditText) {
            input.setHintTextColor(Color.GRAY)
            input.inputType = InputType.TYPE_CLASS_TEXT
            input.imeOptions = EditorInfo.IME_ACTION_DONE
            input.addTextChangedListener(TagTextWatcher(this))
            // Returning true consumes every editor action, so the default Done handling does not
            // run; submit hides the keyboard itself.
            input.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE && input.text.toString() != blockedString) {
                    clearButton.performClick()
                }
                true
            }
            // The icon starts hidden in editable mode and is shown or hidden elsewhere;
            // LayoutTransition below animates that change.
            clearButton.visibility = View.GONE
        }
        layoutTransition = LayoutTransition()
    }

    /**
     * onClick takes this editor.
     */
    fun setIcon(@DrawableRes icon: Int, onClick: (TagEditor) -> Any?) {
        clearButton.setImageResource(icon)
        clearButton.setOnClickListener {
            submit(this, onClick)
        }
    }

    /**
     * Has no effect on read-only editors.
     */
    fun setHint(hint: String) {
        if (input is EditText) {
            input.hint = hint
        }
    }

    var text: String
        get() {
            return input.text.toString()
        }
        set(value) {
            input.text = value
        }

    companion object {
        /**
         * Runs the callback before clearing, so the callback can still read the text; when the
         * text equals the prompt, nothing happens at all.
         */
        private fun submit(editor: TagEditor, onClick: (TagEditor) -> Any?) {
            val input = editor.input
            if (input.text.toString() != editor.blockedString) {
                input.clearFocus()
                (editor.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                    editor.rootView.windowToken,
                    0
                )
                onClick(editor)
                if (input is EditText) input.setText("")
            }
        }
    }
}
