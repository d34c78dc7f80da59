/*
 * Handles completion of a Firestore document fetch. A successful task whose document converts to a
 * SocialPost opens it in HomeFragment2 with the constructor's request code. A failed task, a
 * missing document, a null conversion or a thrown exception leaves errorOnPage true, which logs
 * and shows a not-found toast.
 */
package app.camera.ui

import android.util.Log
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.SocialPost
import com.google.firebase.firestore.DocumentSnapshot

class PostDetailsListener(private val fragment: HomeFragment2, private val requestCode: Int) : OnCompleteListener<DocumentSnapshot> {

    override fun onComplete(task: Task<DocumentSnapshot>) {
        // Starts true, so every path that does not reach a post reports the error.
        var errorOnPage = true
        if (task.isSuccessful) {
            try {
                // If the result is not a DocumentSnapshot, the cast throws. The exception is caught
                // below, errorOnPage stays true, and the not-found toast is shown.
                val document = task.result as DocumentSnapshot?
                val post = document?.toObject(SocialPost::class.java)
                if (post != null) {
                    errorOnPage = false

                    // Launched in the fragment's lifecycleScope, so the open is cancelled if the
                    // fragment is destroyed first.
                    fragment.lifecycleScope.launch(Dispatchers.Main) {
                        fragment.openPost(post, requestCode)
                    }
                } else {
                    errorOnPage = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            errorOnPage = true
        }
        if (errorOnPage) {
            Log.d("PushResponse", "Possible error on post details", task.exception)
            // Uses the application context and is skipped if the fragment is detached.
            fragment.context?.applicationContext?.let {
                Toast.makeText(
                    it,
                    R.string.post_not_found, Toast.LENGTH_LONG
                ).show()
            }
        }
    }
}
