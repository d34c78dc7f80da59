package badge.share

import android.text.Editable
import android.text.TextWatcher
import android.view.View

/** An editable tag shows its icon (the submit button) only while it holds text. */
class TagTextWatcher(private val editor: TagEditor) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        editor.clearButton.visibility = if (s.isNullOrBlank()) View.GONE else View.VISIBLE
    }
}
