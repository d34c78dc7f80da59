/*
 * Watches edits to the post-detail comment box and keeps a leading "@handle " mention in place
 * while the fragment's activeOverlay is set. onTextChanged works out whether an edit touched that
 * prefix, then either checks the text after it, strips the mention, or rebuilds it as a span.
 * Every path that leaves the text alone ends in updateSendState, which turns the send button and
 * its tint on or off.
 */
package app.social.feed

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.core.content.ContextCompat
import mobi.cylerix.photoweather.databinding.PostDetailBinding
import mobi.cylerix.photoweather.R
import util.StringFormatter
import whitelist.MentionSpan

/**
 * Mode 0 drives a PostDetailBinding under a PostDetailFragment, mode 1 a LikesBinding under a
 * PostDetailDialog.
 */
class MentionTextWatcher private constructor(
    val mode: Int,
    val fragment: Fragment,
    val target: Any,
    val tintDrawable: Drawable?,
    val disabledColor: Int,
    val enabledColor: Int
) : TextWatcher {

    /**
     * The only public constructor; it fixes mode 0 and resolves both button colors from the
     * context once, so later edits need no lookups.
     */
    constructor(context: Context, fragment: PostDetailFragment, target: PostDetailBinding, tintDrawable: Drawable?) : this(
        mode = 0,
        fragment = fragment,
        target = target,
        tintDrawable = tintDrawable,
        disabledColor = ContextCompat.getColor(context, R.color.color_inactive_button_foreground),
        enabledColor = ContextCompat.getColor(context, R.color.primary)
    )

    override fun beforeTextChanged(sequence: CharSequence, start: Int, count: Int, after: Int) {}

    // Keeps the "@user " mention prefix intact while the reply text is edited.
    override fun onTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) {
        // Only mode 0 has a branch here, so in any other mode edits do nothing.
        when (mode) {
            0 -> {
                val detailFragment = fragment as PostDetailFragment
                val captionHolder = detailFragment.activeOverlay
                if (captionHolder != null) {
                    val handle = captionHolder.userName
                    // The prefix is "@" plus the handle plus a space; for handle "ann" that is
                    // "@ann ", length 5.
                    val prefixLen = handle.length + 2
                    // An edit that starts after the prefix cannot have changed it, so only the
                    // text after it is checked.
                    if (start > prefixLen) {
                        updateSendState(sequence.subSequence(prefixLen, sequence.length).toString())
                    } else if (sequence.startsWith("@$handle ")) {
                        updateSendState(sequence.subSequence(prefixLen, sequence.length).toString())
                    } else {
                        val input = (target as PostDetailBinding).commentInput
                        // A net deletion inside the prefix drops the mention. Clearing
                        // activeOverlay first means any onTextChanged that setText sets off, if
                        // this watcher is on the input, takes the plain branch. Example: deleting
                        // the space of "@ann hi" gives "@annhi", before 1, count 0; the cut starts
                        // at 5 - 1 = 4 and leaves "hi".
                        if (before > count) {
                            detailFragment.activeOverlay = null
                            input.setText(sequence.subSequence((prefixLen - (before - count)).coerceAtLeast(0), sequence.length).toString().trim())
                        } else {
                            // Text typed inside the prefix is thrown away and the prefix is
                            // rebuilt. Example: typing "x" at index 2 of "@ann hi" gives "@axnn
                            // hi"; the cut starts at 5 + 1 - 0 = 6, which leaves "hi", so the box
                            // goes back to "@ann hi".
                            val candidate = SpannableString(
                                StringFormatter.format("@", handle, " ", sequence.subSequence(prefixLen + count - before, sequence.length).toString())
                            )
                            // The span covers "@handle" but not the space after it.
                            candidate.setSpan(
                                MentionSpan(
                                    detailFragment.resources.getColor(R.color.blue, detailFragment.activity?.theme ?: null),
                                    detailFragment.resources.getColor(R.color.color_inactive_button_foreground, detailFragment.activity?.theme ?: null)
                                ),
                                0,
                                handle.length + 1,
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                            // SPANNABLE keeps the span, and the cursor is then moved to the end.
                            input.setText(candidate, TextView.BufferType.SPANNABLE)
                            input.setSelection(candidate.length)
                        }
                    }
                } else {
                    // With no mention, all of the text counts.
                    updateSendState(sequence)
                }
            }
        }
    }

    override fun afterTextChanged(sequence: Editable) {}

    /**
     * A blank result, empty or only whitespace, disables sending. With no tintDrawable, only the
     * button's enabled state changes.
     */
    fun updateSendState(sequence: CharSequence) {
        val isBlank = sequence.isBlank()
        if (mode == 0) {
            val binding = target as PostDetailBinding
            if (isBlank) {
                binding.sendCommentButton.isEnabled = false
                tintDrawable?.setTint(disabledColor)
            } else {
                binding.sendCommentButton.isEnabled = true
                tintDrawable?.setTint(enabledColor)
            }
        }
    }
}
