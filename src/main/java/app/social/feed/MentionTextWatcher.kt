package app.social.feed

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.widget.TextView
import androidx.fragment.app.Fragment
import compat.ContextColors
import databinding.LikesBinding
import databinding.PostDetailBinding
import mobi.cylerix.photoweather.R
import util.StringFormatter
import whitelist.MentionSpan

/**
 * Mode 0 drives a PostDetailBinding under a CameraFragment, mode 1 a LikesBinding under a
 * PostDetailDialog.
 */
class MentionTextWatcher private constructor(
    val mode: Int,
    val fragment: Fragment,
    val target: Any,
    val tintDrawable: Drawable?,
    val enabledColor: Int,
    val disabledColor: Int
) : TextWatcher {

    constructor(context: Context, fragment: CameraFragment, target: PostDetailBinding, tintDrawable: Drawable?) : this(
        mode = 0,
        fragment = fragment as Fragment,
        target = target as Any,
        tintDrawable = tintDrawable,
        enabledColor = ContextColors.getColor(context, R.color.color_inactive_button_foreground),
        disabledColor = ContextColors.getColor(context, R.color.primary)
    )

    constructor(fragment: PostDetailDialog, target: LikesBinding, tintDrawable: Drawable?) : this(
        mode = 1,
        fragment = fragment as Fragment,
        target = target as Any,
        tintDrawable = tintDrawable,
        enabledColor = ContextColors.getColor(fragment.requireContext(), R.color.color_inactive_button_foreground),
        disabledColor = ContextColors.getColor(fragment.requireContext(), R.color.primary)
    )

    override fun beforeTextChanged(sequence: CharSequence, start: Int, count: Int, after: Int) {}

    // Keeps the "@user " mention prefix intact while the reply text is edited.
    override fun onTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) {
        when (mode) {
            0 -> {
                val cam = fragment as CameraFragment
                val captionHolder = cam.activeOverlay
                if (captionHolder != null) {
                    val handle = captionHolder.userName
                    // The prefix is "@", the handle and a space; for "bob", "@bob " gives 5.
                    val prefixLen = handle.length + 2
                    // An edit starting past the prefix cannot have damaged it, so only the reply
                    // text decides the send state.
                    if (start > prefixLen) {
                        updateSendState(sequence.subSequence(prefixLen, sequence.length).toString())
                    } else if (sequence.startsWith("@$handle ")) {
                        updateSendState(sequence.subSequence(prefixLen, sequence.length).toString())
                    } else {
                        val input = (target as PostDetailBinding).input
                        // Deleting inside the prefix drops the mention; "@bob hi" with one prefix
                        // character deleted keeps "hi".
                        if (before > count) {
                            // Clearing the holder before setText makes the re-entrant call take
                            // the no-mention path.
                            cam.activeOverlay = null
                            input.setText(sequence.subSequence(prefixLen - (before - count), sequence.length).toString().trim())
                        } else {
                            // Typing into the prefix restores it; "x@bob hi" becomes "@bob hi",
                            // dropping the inserted "x".
                            val candidate = SpannableString(
                                StringFormatter.format("@", handle, " ", sequence.subSequence(prefixLen + count - before, sequence.length).toString())
                            )
                            // The span covers "@" and the handle, not the trailing space.
                            candidate.setSpan(
                                MentionSpan(
                                    cam.resources.getColor(R.color.blue, cam.activity?.theme ?: null),
                                    cam.resources.getColor(R.color.color_inactive_button_foreground, cam.activity?.theme ?: null)
                                ),
                                0,
                                handle.length + 1,
                                17
                            )
                            input.setText(candidate, TextView.BufferType.SPANNABLE)
                            // Moves the cursor to the end, since setText resets it.
                            input.setSelection(candidate.length)
                        }
                    }
                } else {
                    // With no mention pending, the whole text decides the send state.
                    updateSendState(sequence)
                }
            }
            else -> {
                // Same rules as mode 0, using the dialog's cacheHolder and LikesBinding.
                val detail = fragment as PostDetailDialog
                val captionHolder = detail.cacheHolder
                if (captionHolder != null) {
                    val handle = captionHolder.userName
                    val prefixLen = handle.length + 2
                    if (start > prefixLen) {
                        updateSendState(sequence.subSequence(prefixLen, sequence.length).toString())
                    } else if (sequence.startsWith("@$handle ")) {
                        updateSendState(sequence.subSequence(prefixLen, sequence.length).toString())
                    } else {
                        val input = (target as LikesBinding).input
                        if (before > count) {
                            detail.cacheHolder = null
                            input.setText(sequence.subSequence(prefixLen - (before - count), sequence.length).toString().trim())
                        } else {
                            val candidate = SpannableString(
                                StringFormatter.format("@", handle, " ", sequence.subSequence(prefixLen + count - before, sequence.length).toString())
                            )
                            candidate.setSpan(
                                MentionSpan(
                                    detail.resources.getColor(R.color.blue, detail.activity?.theme ?: null),
                                    detail.resources.getColor(R.color.color_inactive_button_foreground, detail.activity?.theme ?: null)
                                ),
                                0,
                                handle.length + 1,
                                17
                            )
                            input.setText(candidate, TextView.BufferType.SPANNABLE)
                            input.setSelection(candidate.length)
                        }
                    }
                } else {
                    updateSendState(sequence)
                }
            }
        }
    }

    override fun afterTextChanged(sequence: Editable) {}

    /**
     * Blank text disables send; any other text enables it, and the tint follows the same split.
     */
    fun updateSendState(sequence: CharSequence) {
        val isBlank = sequence.isBlank()
        if (mode == 0) {
            val binding = target as PostDetailBinding
            if (isBlank) {
                binding.sendButton.isEnabled = false
                tintDrawable?.setTint(enabledColor)
            } else {
                binding.sendButton.isEnabled = true
                tintDrawable?.setTint(disabledColor)
            }
        } else {
            val binding = target as LikesBinding
            if (isBlank) {
                binding.sendButton.isEnabled = false
                tintDrawable?.setTint(enabledColor)
            } else {
                binding.sendButton.isEnabled = true
                tintDrawable?.setTint(disabledColor)
            }
        }
    }
}
