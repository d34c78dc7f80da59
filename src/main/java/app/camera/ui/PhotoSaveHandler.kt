package app.camera.ui

import android.net.Uri
import android.view.View
import android.widget.Toast
import app.media.store.MediaStoreHelper
import errors.IllegalEnumException
import events.CaptureMode
import events.ModeEvent
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.viewmodels.EditorViewModel
import org.greenrobot.eventbus.EventBus
import java.io.File

class PhotoSaveHandler(private val fragment: CameraFragment) {
    fun onPhotoSaved(mode: camerasettings.CameraMode, file: File?) {
        fragment.binding?.loadingFrame?.visibility = View.VISIBLE
        fragment.binding?.progressBar?.visibility = View.VISIBLE

        if (file != null) {
            val uri = Uri.fromFile(file)
            MediaStoreHelper.updateImageUriIsNotPending2(uri)
            val viewModelProvider = fragment.editorViewModelProvider
            // Ordinal 0 stores the uri string as photoPath and 1 as photoUri. Any other ordinal
            // throws IllegalEnumException.
            when (mode.ordinal) {
                0 -> (viewModelProvider.value as EditorViewModel).photoPath = uri.toString()
                1 -> (viewModelProvider.value as EditorViewModel).photoUri = uri.toString()
                else -> throw IllegalEnumException(0)
            }
            (viewModelProvider.value as EditorViewModel).sourceType = "taken_photo"
            // The photo fields and sourceType are set first, then the overlay state is saved, then
            // the switch to the editor is posted.
            fragment.overlayManager.saveState((viewModelProvider.value as EditorViewModel).state)
            EventBus.getDefault().post(ModeEvent(CaptureMode.EDITOR, true))
        } else {
            // A null file means the capture produced nothing. The toast is skipped when the
            // fragment has no context.
            fragment.context?.applicationContext?.let {
                Toast.makeText(it, R.string.error_camera,
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }
}
