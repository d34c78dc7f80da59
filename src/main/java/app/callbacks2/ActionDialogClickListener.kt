/*
 * Routes dialog button clicks to one of several actions, chosen by the actionId given at
 * construction, with target cast to the type that action expects. Some branches hand a result back
 * to their dialog, either as a fragment result or by setting resultCode and resultData on it.
 * Others start a delete or update on an Analytics collection and pass the outcome to a separate
 * completion listener. The caller must pair each actionId with a target of the matching type,
 * because each branch casts without checking. An actionId with no branch does nothing, not even
 * dismiss the dialog.
 */
package app.callbacks2

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import ee.DateTimeEditDialog
import android.content.DialogInterface
import androidx.fragment.app.setFragmentResult
import android.util.TypedValue
import android.widget.ProgressBar
import app.settings.BaseActivity
import app.social.tasks.TaskCompletionHandler
import app.ui.ActivityHost
import app.ui.EditProfileDialog
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.SocialUser
import android.widget.Toast
import app.data.Analytics
import app.social.feed.PostDetailFragment
import app.social.feed.PostTaskCompleteListener
import androidx.fragment.app.Fragment
import app.runnables.ActionRunnable
import app.settings.SettingsFragment
import android.view.View
import app.camera.ui.HomeFragment2
import app.tasks2.TaskCallback

/**
 * One instance can serve several buttons of the same dialog; the which argument tells them apart
 * inside a branch.
 */
class ActionDialogClickListener(target: Any?, actionId: Int) :
    android.content.DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick and stays fixed for the listener's lifetime.
     */
    val actionId: Int
    /**
     * Object the chosen branch casts and acts on, for example a ResultDialogFragment for actionId
     * 0; a type that does not match throws ClassCastException at click time.
     */
    val target: Any?

    init {
        this.actionId = actionId
        this.target = target
    }

    /**
     * This is overridden onClick, but actionId is checked to determine behaviour
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        when(actionId) {
            0 -> {
                // ResultDialogFragment
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Only the positive button publishes; the negative button falls through to the
                    // dismiss below without any result.
                    val resultDialog = target as ResultDialogFragment
                    Bundle().apply {
                        putInt("resultId", resultDialog.resultId)
                        putParcelable("metadata", resultDialog.metadata)
                        // imageUri is optional, so the key is left out entirely when it is null
                        // rather than stored as null.
                        resultDialog.imageUri?.let { putParcelable("imageUri", it) }
                    }.let { resultDialog.setFragmentResult("rqMediaLocation", it) }
                }
                // Dismissed for every button in this branch, after any result has been set.
                dialog.dismiss()
            }
            9 -> {
                //DateTimeEditDialog
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    val editDialog = target as DateTimeEditDialog
                    Bundle().apply {
                        // The null-safe chain stores null under the key when there is no location
                        // view.
                        putString("selectedLocation", editDialog.locationView?.text?.toString())

                        putLong("selectedDate", editDialog.selectedDate)

                        val metadata = editDialog.metadata
                        // This changes the dialog's own metadata object before it is stored, so
                        // anyone holding that object sees the new timestamp; with null metadata
                        // the key holds null.
                        metadata?.timestamp = editDialog.selectedDate
                        putParcelable("metadata", metadata)
                        // Here the result goes onto the dialog's fields rather than through
                        // setFragmentResult, so it must be read from resultCode and resultData.
                        editDialog.resultCode = Activity.RESULT_OK
                        editDialog.resultData = this
                    }
                }
                dialog.dismiss()
            }
            10 -> {
                // PostDetailFragment
                val postDetail = target as PostDetailFragment
                // The post id names the document to delete; the other values go to
                // PostTaskCompleteListener with mode 0 for use once the delete completes. This
                // branch does not dismiss the dialog itself.
                val imageId = postDetail.post.id
                val imageUrl = postDetail.post.imageUrl
                val imageInternalId = postDetail.post.imageInternalId
                val imageDeleteKey = postDetail.post.deleteKey
                Analytics.posts().document(imageId).delete().addOnCompleteListener(PostTaskCompleteListener(
                    postDetail, imageInternalId, imageDeleteKey, imageId, imageUrl, 0))
            }
            4 -> {
                // The dialog is dismissed before finishing; if the host has no activity, nothing
                // is finished.
                dialog.dismiss()
                (target as ActivityHost).activity?.finish()
            }
            6 -> {
                val profileDialog = target as EditProfileDialog
                // The profile dialog closes first; the delete then runs only when a listener and a
                // context are both present, otherwise the click just dismisses.
                profileDialog.dismiss()
                val action = profileDialog.profileUpdateListener
                if (action != null) {
                    val fragment = action.target as ActivityHost
                    val context = fragment.context
                    if (context != null) {
                        // Blocking progress dialog while the user document is deleted
                        val progressBar = ProgressBar(context, null, 0, android.R.style.Widget_ProgressBar_Large)
                        // Converts 24 dp to pixels, for example 48 at density 2.0, truncated by
                        // toInt.
                        val padding = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 24.0f, context.resources.displayMetrics
                        ).toInt()
                        progressBar.setPadding(padding, padding, padding, padding)
                        val builder = AlertDialog.Builder(context)
                        builder.setTitle(R.string.delete_account_progress)
                        // Not cancelable, so back and outside taps cannot close it; it is passed
                        // to TaskCompletionHandler with mode 4 for handling on completion.
                        val progressDialog = builder.setView(progressBar).setCancelable(false).show()
                        // TaskCompletionHandler takes the context as a BaseActivity, so this
                        // branch requires a host whose context is one.
                        @Suppress("UNCHECKED_CAST")
                        (Analytics.users().document((action.user as SocialUser).id).delete() as com.google.android.gms.tasks.Task<Any>)
                            .addOnCompleteListener(TaskCompletionHandler(fragment, progressDialog, context as BaseActivity, 4))
                    }
                }
            }
            14 -> {
                // HomeFragment2
                val homeFragment = target as HomeFragment2
                // The overlay and spinner are shown and the drawer is closed before any network
                // work; with a null binding these steps are skipped.
                homeFragment.binding?.let { it.loginOverlay.visibility = View.VISIBLE }
                homeFragment.binding?.let { it.progressBar.visibility = View.VISIBLE }
                homeFragment.binding?.let { it.homeDrawerLayout.closeDrawers() }

                val user = homeFragment.userManagerRepository.currentUser

                val signedInUser = if (user != null) user.user else null
                if (signedInUser != null) {
                    // Writes a fixed version string, a new messagingToken value and the edit time
                    // in milliseconds; TaskCallback mode 18 receives the outcome.
                    val updateMap = mapOf(
                        "lastUsedAppVersion" to "app.example.photoapp 6.4.41",
                        "messagingToken" to "",
                        "lastEditTimestamp" to System.currentTimeMillis()
                    )
                    Analytics.users().document(signedInUser.id).update(updateMap)
                        .addOnCompleteListener(TaskCallback(18, homeFragment, signedInUser))
                } else {
                    // With no signed-in user, sign-out happens directly without touching the users
                    // collection.
                    homeFragment.signOut(null)
                }
            }
            3 -> {
                // Handle ok button press
                val fragment: Fragment = target as SettingsFragment
                Toast.makeText(fragment.activity, R.string.settings_clear_cache_toast, Toast.LENGTH_SHORT).show()
                // ActionRunnable mode 6 runs on a newly started thread, so the click returns right
                // after the toast.
                Thread(ActionRunnable(fragment, 6)).start()
            }
        }
    }
}
