/*
 * Asks the user about a media item's location in a non-cancelable alert and returns the answer to
 * the caller. newInstance packs the metadata and image Uri as arguments, which onCreate reads. A
 * radio group in the layout reports changes to RadioCheckedListener mode 0. Both buttons go to
 * ActionDialogClickListener mode 0, which on OK sets the rqMediaLocation fragment result from
 * resultId, metadata and imageUri.
 */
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
import mobi.cylerix.photoweather.R

class ResultDialogFragment : DialogFragment() {
    /**
     * Assigned in onCreate; reading it earlier throws.
     */
    lateinit var metadata: MediaItem
    var imageUri: Uri? = null
    @JvmField var resultId: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing metadata argument ends in MissingArgumentsException; imageUri is optional and
        // stays null when absent.
        arguments?.getParcelable<MediaItem>("metadata")?.let {
            metadata = it
            imageUri = arguments?.getParcelable("imageUri")
            // Returning here skips the throw below.
            return
        }
        throw MissingArgumentsException()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext()).apply {
            setTitle(android.R.string.dialog_alert_title)
            setIcon(android.R.drawable.ic_dialog_alert)
            val view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_media_location, null, false)
            view.findViewById<RadioGroup>(R.id.result_group).setOnCheckedChangeListener(RadioCheckedListener(this@ResultDialogFragment, 0))
            setView(view)
            // Not cancelable, so the dialog closes only through its buttons.
            setCancelable(false)
            // One listener is shared by both buttons and publishes a result only for the positive
            // one.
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
