/*
 * Reacts to a finished Firestore write Task whose untyped constructor arguments change meaning
 * with the mode. After a delete it removes the stored image and logs analytics. It then either
 * dismisses the detail fragment with a result code or shows an error toast. After a new post save
 * it logs analytics. On success it records device info and the original file, then closes out the
 * ImageInfoDialogFragment with a result and a published message. On failure it passes the
 * exception to the ShareResultListener.
 */
package app.social.feed

import android.app.Activity
import app.data.Analytics
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.google.firebase.FirebaseApp
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.firestore.FirebaseFirestore
import entities.PictureDetailsEntity
import kotlin.Pair
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.SocialPost
import mobi.cylerix.photoweather.features.social.model.SocialUser
import app.ui.ImageInfoDialogFragment
import picker.PostCompleteSnackbarCallback
import app.ui.runUserSetUpdateCoroutine
import listeners.ShareResultListener
import social.SocialImageUploader
import com.google.firebase.firestore.Source

class PostTaskCompleteListener(
    private val owner: Any, private val postId: String?,
    private val userData: Any?, private val fileData: Any?,
    private val extra: Any?, private val mode: Int,
) : OnCompleteListener<Void> {

    override fun onComplete(task: Task<Void>) {
        // Source.DEFAULT is only passed along to Analytics.logEvent in both branches.
        val trackingMode = Source.DEFAULT
        // Mode 0 handles a finished post delete owned by PostDetailFragment; any other mode
        // handles a new post save, where owner must be a Context and extra a
        // ShareResultListener.
        when (mode) {
            // ── post deleted ──
            0 -> {
                val fragment = owner as PostDetailFragment
                // A detached fragment returns here, which skips the image delete, analytics,
                // dismissal and the toast.
                val context = fragment.context ?: return
                // The stored image is removed only when the delete succeeded and both the post id
                // and image path are non-blank; fileData and extra must then be Strings.
                if (task.isSuccessful && !postId.isNullOrBlank()) {
                    val imagePath = userData as String?
                    if (!imagePath.isNullOrBlank()) {
                        SocialImageUploader(context)
                            .deleteImage(fileData as String, extra as String, postId, imagePath)
                    }
                }
                Analytics.logEvent(context, "social_db_write_post_delete", trackingMode, 1)
                if (task.isSuccessful) {
                    // The result code is set before dismiss so it is already in place when the
                    // dismissal happens.
                    fragment.resultCode = 321
                    fragment.dismiss()
                } else {
                    Toast.makeText(context, R.string.social_error_generic, Toast.LENGTH_LONG).show()
                }
            }

            // ── new post saved ──
            else -> {
                // A new post always has its id.
                val postId = postId!!
                val context = owner as Context
                Analytics.logEvent(context, "social_db_write_post_new", trackingMode, 1)
                val listener = extra as ShareResultListener
                if (task.isSuccessful) {
                    // Any failure reading the package info yields null, so appVersion is left out
                    // instead of aborting the success path.
                    val versionName = try {
                        context.packageManager.getPackageInfo(context.packageName, 0).versionName
                    } catch (ex: Exception) {
                        null
                    }
                    val packageName = context.applicationContext.packageName
                    // For example, the map holds bundleId, deviceName and systemVersion as an Int,
                    // plus appVersion only when it was found.
                    val deviceInfo = mutableMapOf<String, Any>(
                        Pair("bundleId", packageName),
                        Pair("deviceName", Build.MODEL),
                        Pair("systemVersion", Build.VERSION.SDK_INT),
                    ).apply {
                        versionName?.let { put("appVersion", it) }
                    }
                    // Written through the FirebaseApp named social under ws_postsDevInfo, keyed by
                    // the post id; the returned Task is not awaited.
                    FirebaseFirestore.getInstance(FirebaseApp.getInstance("social"))
                        .collection("ws_postsDevInfo").document(postId).set(deviceInfo)
                    val user = userData as SocialUser
                    var originalFiles = user.postsOriginalFiles
                    // The map is created and stored on the user when absent, so the entry below
                    // lands in the user's own map.
                    if (originalFiles == null) {
                        originalFiles = HashMap()
                        user.postsOriginalFiles = originalFiles
                    }
                    // The post id maps to the string form of the saved post's uri; fileData must
                    // be the SocialPost.
                    originalFiles[postId] = (fileData as SocialPost).uri.toString()
                    val infoFragment = listener.fragment as ImageInfoDialogFragment
                    infoFragment.orientationManager.release()
                    // The binding is touched only while the fragment still has a view.
                    if (infoFragment.view != null) {
                        infoFragment.binding?.apply {
                            progress.visibility = View.GONE
                        }
                    }
                    // Runs on the IO dispatcher in the fragment's lifecycleScope, so it is
                    // cancelled if that lifecycle is destroyed first.
                    infoFragment.lifecycleScope.launch(Dispatchers.IO) {
                        runUserSetUpdateCoroutine(listener.entity as PictureDetailsEntity, postId, infoFragment)
                    }
                    infoFragment.resultData = Bundle().apply {
                        putString("postId", postId)
                    }
                    infoFragment.resultCode = Activity.RESULT_OK
                    val view = infoFragment.view
                    // With a view, a snackbar announces the post and its callback handles what
                    // follows; without one, editing ends, a toast uses the application context and
                    // the fragment is dismissed only if visible.
                    if (view != null) {
                        Snackbar.make(
                            view, view.resources.getText(R.string.social_post_published), Snackbar.LENGTH_SHORT,
                        ).apply {
                            addCallback(PostCompleteSnackbarCallback(infoFragment))
                        }.show()
                    } else {
                        infoFragment.isEditing = false
                        val fragmentContext = infoFragment.context
                        fragmentContext?.let {
                            Toast.makeText(
                                it.applicationContext,
                                R.string.social_post_published,
                                Toast.LENGTH_SHORT,
                            ).show()
                        }
                        if (infoFragment.isVisible) infoFragment.dismissAllowingStateLoss()
                    }
                } else {
                    // task.exception may be null here; it is passed on as is.
                    listener.onFailure(task.exception)
                }
            }
        }
    }
}
