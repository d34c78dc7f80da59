package app.callbacks2

import android.app.AlertDialog
import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.RadioGroup
import androidx.fragment.app.DialogFragment
import app.errors.MissingArgumentsException
import app.media.store.MediaItem

class ResultDialogFragment : DialogFragment() {
    lateinit var metadata: MediaItem
    var imageUri: Uri? = null
    @JvmField var resultId: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.getParcelable<MediaItem>("metadata")?.let {
            metadata = it
            imageUri = arguments?.getParcelable("imageUri")
            return
        }
        throw MissingArgumentsException()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext()).apply {
            setTitle(android.R.string.dialog_alert_title)
            setIcon(android.R.drawable.ic_dialog_alert)
            val view = LayoutInflater.from(requireContext()).inflate(2131558545, null, false)
            view.findViewById<RadioGroup>(2131363138).setOnCheckedChangeListener(RadioCheckedListener(this@ResultDialogFragment, 0))
            setView(view)
            setCancelable(false)
            val action = ActionDialogClickListener(this@ResultDialogFragment, 0)
            setPositiveButton(android.R.string.ok, action)
            setNegativeButton(android.R.string.cancel, action)
        }.create()
    }

    companion object {
        fun newInstance(imageUri: Uri, metadata: MediaItem): ResultDialogFragment = ResultDialogFragment().apply {
            arguments = Bundle().apply {
                putParcelable("metadata", metadata)
                putParcelable("imageUri", imageUri)
            }
        }
    }
}
