/*
 * Keeps a leading "@handle " mention in the likes dialog's input intact as the user types, and
 * enables the send button only when text remains after it. Mode 1 follows the same rules as mode 0
 * but uses the dialog's cacheHolder and LikesBinding.
 */
package app.social.feed

// Moved aside from MentionTextWatcher.kt so that its post-detail mode (0) builds: mode 1 serves PostDetailDialog
// (LikesBinding), the other version of the post detail, which stays out of the build; it goes back in place when
// that dialog builds. This file stays out of the build (build/left-out.txt).

    constructor(fragment: PostDetailDialog, target: LikesBinding, tintDrawable: Drawable?) : this(
        mode = 1,
        fragment = fragment as Fragment,
        target = target as Any,
        tintDrawable = tintDrawable,
        disabledColor = ContextColors.getColor(fragment.requireContext(), R.color.color_inactive_button_foreground),
        enabledColor = ContextColors.getColor(fragment.requireContext(), R.color.primary)
    )


            else -> {
                // Same rules as mode 0, using the dialog's cacheHolder and LikesBinding.
                val detail = fragment as PostDetailDialog
                val captionHolder = detail.cacheHolder
                if (captionHolder != null) {
                    val handle = captionHolder.userName
                    // The prefix is "@", the handle and one space; for example, "ann" gives 5 for
                    // "@ann ".
                    val prefixLen = handle.length + 2
                    // An edit that starts past the prefix leaves the mention alone, so only the
                    // text after the prefix is checked.
                    if (start > prefixLen) {
                        updateSendState(sequence.subSequence(prefixLen, sequence.length).toString())
                    } else if (sequence.startsWith("@$handle ")) {
                        updateSendState(sequence.subSequence(prefixLen, sequence.length).toString())
                    } else {
                        val input = (target as LikesBinding).input
                        // A deletion that reached into the prefix drops the mention and keeps the
                        // rest. For example, deleting the space of "@ann hi" leaves "@annhi", and
                        // subSequence(5 - 1) gives "hi".
                        if (before > count) {
                            detail.cacheHolder = null
                            input.setText(sequence.subSequence(prefixLen - (before - count), sequence.length).toString().trim())
                        } else {
                            // An insertion inside the prefix rebuilds it and skips the inserted
                            // characters. For example, typing "x" into "@ann hi" gives "@axnn hi",
                            // and subSequence(6) gives back "hi".
                            val candidate = SpannableString(
                                StringFormatter.format("@", handle, " ", sequence.subSequence(prefixLen + count - before, sequence.length).toString())
                            )
                            // The span covers "@" and the handle but not the trailing space.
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
                            // Puts the caret at the end of the rebuilt text.
                            input.setSelection(candidate.length)
                        }
                    }
                } else {
                    // With no mention held, the whole text decides the send state.
                    updateSendState(sequence)
                }
            }

            val binding = target as LikesBinding
            /**
             * Blank text disables send and tints the icon with the inactive colour.
             */
            if (isBlank) {
                binding.sendButton.isEnabled = false
                tintDrawable?.setTint(disabledColor)
            } else {
                binding.sendButton.isEnabled = true
                tintDrawable?.setTint(enabledColor)
            }
