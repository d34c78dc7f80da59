/*
 * Handles the result of an asynchronous step for widget settings or post editing, with behaviour
 * chosen by the integer mode. The four untyped slots are cast to whatever that mode expects, so a
 * wrong type fails at its cast with ClassCastException. Mode 0 turns a category query into
 * ListPreference choices. Any other mode takes a View and either saves edits to an existing post
 * or hands the result back to the dialog.
 */
package app.settings

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.preference.ListPreference
import app.data.Analytics
import app.social.feed.EditPostDialogFragment
import app.social.feed.PostEditCompleteListener
import layouts.WeatherRepository
import app.work.LoadingDialog
import badge.share.TagConstants
import badge.share.TagEditor
import com.google.firebase.firestore.QuerySnapshot
import java.util.ArrayList
import mobi.cylerix.photoweather.features.social.model.SocialPost
import mobi.cylerix.photoweather.features.social.model.SocialUser

class WidgetCallback(
    private val state: Any,
    private val container: Any,
    private val payload: Any?,
    private val extra: Any?,
    private val mode: Int
) : Function1<Any?, Unit> {

    override operator fun invoke(result: Any?) {
        when (mode) {
            0 -> {
                val snapshot = result as QuerySnapshot
                val catDocs = snapshot.documents
                    .filter { !it.contains("customCategoryType") }
                // A missing name becomes an empty label, so the labels and slugs keep the same
                // length and order.
                val names = catDocs.map { it.getString("name") }.map { it ?: "" }
                (state as ArrayList<String>).addAll(names)
                val slugs = catDocs.map { it.id }
                (container as ArrayList<String>).addAll(slugs)

                (payload as ListPreference).run {
                    entries = state.toTypedArray()
                    entryValues = container.toTypedArray()
                    val key = this.key
                    value = (extra as SharedPreferences).getString(key, "0")
                    // A stored value that is not in the list falls back to index 0. For example,
                    // with values ["0","a","b"], a stored "b" gives idx 2 and the second fetched
                    // name, while a stored "x" gives idx 0.
                    val idx = container.indexOf(value).let { if (it < 0) 0 else it }
                    summary = state[idx]
                }
            }
            // Modes 1 (photo details' import) and 2 (sign-in greeting) wait for their screens' classes: moved aside to
            // WidgetCallbackParts.kt.
            else -> {
                val view = result as View
                val dialog = state as EditPostDialogFragment
                // Turning off cancelling and both buttons stops the user from leaving or
                // resubmitting while the save runs.
                dialog.setCancelable(false)
                (container as WeatherRepository).saveButton.apply { isEnabled = false; alpha = 0.5f }
                container.cancelButton.apply { isEnabled = false; alpha = 0.5f }
                val tags = ArrayList<String>()
                val chipGroup = container.chipGroup
                // The loop starts at 1, so the chip group's first child is never read as a tag.
                for (j in 1 until chipGroup.childCount) {
                    val chip = chipGroup.getChildAt(j)
                    if (chip != null) tags.add((chip as TagEditor).text)
                }
                if (dialog.hasPlaceholderTag) tags.add(TagConstants.placeholderTag())
                val description = container.input.text.toString()
                val post = payload as SocialPost?
                if (post != null) {
                    container.progressBar.setVisibility(View.VISIBLE)
                    val loadingDialog = LoadingDialog(dialog.requireActivity())
                    loadingDialog.show()
                    val postData = mapOf(Pair("description", description), Pair("tags", tags))
                    Analytics.posts().document(post.id)
                        .update(postData)
                        .addOnCompleteListener(
                            PostEditCompleteListener(view, container, dialog, loadingDialog, post, description, tags)
                        )
                } else {
                    // Without a post nothing is written; the tags, the optional uri and the
                    // description come back through resultData once the dialog is dismissed.
                    val args = Bundle().apply {
                        putStringArrayList("tags", tags)
                        (extra as Uri?)?.let { putParcelable("uri", it) }
                        putString("description", container.input.text.toString())
                    }
                    dialog.resultData = args
                    dialog.resultCode = Activity.RESULT_OK
                    dialog.dismiss()
                }
            }
        }
    }
}
