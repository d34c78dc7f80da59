package listeners

import android.view.View
import androidx.fragment.app.Fragment
import app.camera.ui.CameraResultEvent
import org.greenrobot.eventbus.EventBus

/** A click handler that screens create with a case number; case 21 is the camera bar's capture button, 2 and 3 the migration screen's buttons. */
class ActionClickListener(private val owner: Any, private val case: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (case) {
            // a click handler of a list row: the owner takes the clicked view
            14 -> @Suppress("UNCHECKED_CAST") (owner as (View) -> Any?).invoke(view)
            // post detail: the toolbar's back (8) closes it, the comment count (9) opens the comment input
            // the report dialog's cancel (13), the post editor's cancel (11), the badges list's back (16), the report-user dialog's cancel (18),
            // a user's comments' back (17)
            8, 11, 13, 16, 17, 18 -> (owner as androidx.fragment.app.DialogFragment).dismiss()
            9 -> (owner as mobi.cylerix.photoweather.databinding.PostDetailBinding).commentInput.requestFocus()
            // the super user's detail view of a post: its close button
            7 -> (owner as android.app.Dialog).dismiss()
            // a user row of a list: its adapter's click listener takes the row's user
            12 -> (owner as app.social.feed.UserListAdapter).itemClickListener?.invoke(view.tag as mobi.cylerix.photoweather.features.social.model.SocialUser)
            21 -> EventBus.getDefault().post(CameraResultEvent())
            // the mirror panel's done button: the flips stay and the panel closes
            22 -> (owner as Fragment).parentFragmentManager.popBackStack()
            // the migration screen's done page and its progress page after an error: the screen closes
            2, 3 -> (owner as Fragment).activity?.finish()
            // the home screen's toolbar menu button opens its drawer
            23 -> (owner as app.databinding.MiriNorBinding).homeDrawerLayout.openDrawer(androidx.core.view.GravityCompat.START)
            // the drawer header's premium button opens the premium offer, as the editor's and the settings' do
            24 -> (owner as app.camera.ui.HomeFragment2).run {
                if (isAdded && !isStateSaved) {
                    if (billingRepository.isAnalyticsSent) app.camera.ui.ActionDialogFragment.newInstance(0).show(childFragmentManager, app.camera.ui.ActionDialogFragment::class.java.name)
                    else app.camera.ui.ErrorDialogFragment.newInstance(0, true).show(childFragmentManager, app.camera.ui.ErrorDialogFragment::class.java.name)
                }
            }
        }
    }
}
