/*
 * Inflates report_user_dialog_fragment, whose root must be a LinearLayout, and finds the report
 * radio group, the free-text reason field and the cancel and submit buttons by id. @JvmField makes
 * root and each view a public field for Java callers instead of a getter.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import mobi.cylerix.photoweather.R

/** The views of the report_user_dialog_fragment layout (its view binding), as ReportUserDialogFragment and RadioCheckedListener use them. */
class ReportUserDialogFragmentBinding private constructor(@JvmField val root: LinearLayout) {
    @JvmField val radioGroupReports: RadioGroup = root.findViewById(R.id.radioGroupReports)
    @JvmField val editTextReason: EditText = root.findViewById(R.id.editTextReason)
    @JvmField val buttonCancel: Button = root.findViewById(R.id.buttonCancel)
    @JvmField val buttonSubmit: Button = root.findViewById(R.id.buttonSubmit)

    companion object {
        // As with any inflate call, a true attachToParent with a non-null parent returns parent,
        // so the LinearLayout cast below applies to parent.
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ReportUserDialogFragmentBinding(inflater.inflate(R.layout.report_user_dialog_fragment, parent, attachToParent) as LinearLayout)
    }
}
