/*
 * Wraps the delete_confirm layout and finds its title, message and two buttons by id when
 * constructed. inflate passes no parent, so the layout is inflated detached and the caller must
 * place root itself, for example as a dialog's view.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import mobi.cylerix.photoweather.R

/** The views of the delete_confirm layout (its view binding). */
class DeleteConfirmBinding private constructor(val root: View) {
    val title: TextView = root.findViewById(R.id.title)
    val message: TextView = root.findViewById(R.id.message)
    val cancelButton: Button = root.findViewById(R.id.cancelButton)
    val okButton: Button = root.findViewById(R.id.okButton)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = DeleteConfirmBinding(inflater.inflate(R.layout.delete_confirm, null, false))
    }
}
