package app.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.view.View
import android.widget.TextView

/** A row of the super user's detail view (SocialDetailDialog): a tap copies the row's value, texts[index], to the clipboard. */
class UserClickListener(
    val clipboard: ClipboardManager,
    val texts: Array<TextView>,
    val dialog: SocialDetailDialog,
    val index: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        clipboard.setPrimaryClip(ClipData.newPlainText(null, texts[index].text))
    }
}
