package dialogs

import android.content.DialogInterface
import app.camera.ui.EditorFragment
import events.CaptureMode
import events.ModeEvent
import mobi.cylerix.photoweather.viewmodels.EditorViewModel
import org.greenrobot.eventbus.EventBus

/**
 * The editor's leave question answered yes (kind 1): the edited photo is dropped (a taken photo is
 * deleted) and MainFragment goes to [page], the page the editor was opened from.
 */
class DialogActionListener(private val fragment: EditorFragment, private val page: Int, private val kind: Int) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            1 -> {
                EditorViewModel.resetModel(fragment.editorViewModel)
                val mode = CaptureMode.values().getOrElse(page) { CaptureMode.CAMERA }
                EventBus.getDefault().post(ModeEvent(if (mode == CaptureMode.EDITOR) CaptureMode.CAMERA else mode, true))
            }
        }
    }
}
