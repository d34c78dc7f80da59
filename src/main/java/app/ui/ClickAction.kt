package app.ui

import android.Manifest
import android.os.Build
import android.view.View
import mobi.cylerix.photoweather.R
import pub.devrel.easypermissions.EasyPermissions
import events.LoginRequiredEvent
import org.greenrobot.eventbus.EventBus

/** A click handler that screens create with a case number; case 3 is a signed-out list's log-in button, 9 the profile editor's picture. */
class ClickAction(private val owner: Any?, private val kind: Int) : View.OnClickListener {
    constructor(kind: Int) : this(null, kind)

    override fun onClick(view: View) {
        when (kind) {
            3 -> EventBus.getDefault().post(LoginRequiredEvent())
            // Reading photos needs the media permission (request 14); once it is granted the activity posts
            // PreferenceActionEvent 14 and the editor opens the picker.
            9 -> EasyPermissions.requestPermissions(
                (owner as EditProfileDialog).requireActivity(), view.context.getString(R.string.social_picture_permission_rationale), 14,
                if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE
            )
        }
    }
}
