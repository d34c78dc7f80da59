package app.camera.ui

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.media.store.PermissionUtils
import camera.OverlayCatalogEvent
import camera.StickerCatalogEvent
import events.PreferenceActionEvent
import mobi.cylerix.photoweather.R
import org.greenrobot.eventbus.EventBus
import pub.devrel.easypermissions.EasyPermissions

/**
 * The bar over MainFragment's editor page: opens the sticker catalog and the skin catalog, and saves the shot.
 * Saving asks for write permission 444 first; its grant (PreferenceActionEvent 444) is turned by CameraFragment3
 * into the editor's export.
 */
class TopBarFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_top_bar, container, false)
        root.findViewById<View>(R.id.sticker).setOnClickListener { EventBus.getDefault().post(StickerCatalogEvent()) }
        root.findViewById<View>(R.id.skins_button).setOnClickListener { EventBus.getDefault().post(OverlayCatalogEvent()) }
        root.findViewById<View>(R.id.action_save).setOnClickListener { save() }
        return root
    }

    /** From Android 10 on no write permission is needed and the save goes on at once; before, the activity asks for it. */
    private fun save() {
        val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
        if (PermissionUtils.hasWriteExternalStoragePermission()) {
            EventBus.getDefault().post(PreferenceActionEvent(listOf(permission), 444))
        } else {
            EasyPermissions.requestPermissions(requireActivity(), getString(R.string.editor_save_rationale), 444, permission)
        }
    }
}
