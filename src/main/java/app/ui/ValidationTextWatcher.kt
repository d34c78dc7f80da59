/*
 * For type 0, it turns the sign-up button on or off as the text changes, and other types ignore
 * every callback. Text is rejected when it is null, blank or shorter than 3 characters, or when
 * the fragment's invalidCharPattern or appNamePattern finds a match. Rejected text disables the
 * button, makes it half transparent and gives it the divineVanity background.
 */
package app.ui

import android.text.Editable
import android.text.TextWatcher

import androidx.fragment.app.Fragment

import app.databinding.CommentInputBinding

import mobi.cylerix.photoweather.R

class ValidationTextWatcher(
    private val source: Any,
    private val fragment: Fragment,
    private val type: Int,

) : TextWatcher {

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = when (type) {
        0 -> onChanged(start, before, count, s)
        else -> Unit
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun afterTextChanged(s: Editable) {
        when (type) {
            0 -> onEdited(s)
            // the explore search branch (no caller: ExploreFragment searches on its own) is in
            // ValidationTextWatcherExploreParts.kt, left out of the build
        }
    }

    private fun onEdited(editable: Editable) {

    }

    private fun onChanged(start: Int, before: Int, count: Int, charSequence: CharSequence?) {
        // For type 0, source must be a CommentInputBinding and fragment a SocialLoginDialog, or
        // the casts throw ClassCastException.
        val btnSendComment = (source as CommentInputBinding).signUpButton
        // "ab" (length 2) disables the button, while "abc" passes if neither pattern matches.
        if (charSequence == null || charSequence.isBlank() || charSequence.length < 3 ||
            (fragment as SocialLoginDialog).invalidCharPattern.matcher(charSequence).find() ||
            fragment.appNamePattern.matcher(charSequence).find()
        ) {
            btnSendComment.run {
                isEnabled = false
                alpha = 0.5f
                setBackgroundColor(resources.getColor(R.color.divineVanity, null))
            }
            return
        }

        // Valid text restores full opacity and the coreFog background.
        btnSendComment.run {
            isEnabled = true
            alpha = 1f
            setBackgroundColor(resources.getColor(R.color.coreFog, null))
        }
    }
}
