/*
 * Plain holder of the report dialog's views; each is lateinit, so reading one before the fragment
 * sets it throws UninitializedPropertyAccessException.
 */
package dialogviews

import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioGroup

/** The views of layout/dialog_report_post.xml, filled in by ReportPostDialogFragment. */
class ReportDialogBinding {
    lateinit var rootView: LinearLayout
    lateinit var submitButton: Button
    lateinit var reasonLayout: LinearLayout
    lateinit var reasonInput: EditText
    lateinit var progressBar: ProgressBar
    lateinit var reasonGroup: RadioGroup
}
