/*
 * Runs one of several UI actions when invoked with a single input, choosing the action by the
 * integer kind fixed at construction. The owner and argument captured at construction are cast to
 * the types each kind needs, and the input is cast the same way. The actions are logging tool
 * entry, handling a badge tap, adding a tag chip, opening a profile from a follow list, posting a
 * comment, opening a profile from a fetched user document, and showing a list of likes. Every path
 * that completes returns Unit.
 */
package app.callbacks2

import badge.share.TagEditor
import layouts.WeatherRepository
import app.social.feed.ChipTagRemover
import app.social.feed.EditPostDialogFragment
import analytics.api.AnalyticsRegistry
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.data.Analytics
import app.shared.NavigationArgs
import app.shared.TemperatureFormatter
import app.camera.ui.CameraFragment3
import app.social.feed.PostDetailFragment
import app.ui.ActivityHost
import app.ui.FollowListFragment
import android.content.Context
import mirinor.BadgesFragment
import mirinor.MiriNorFragment
import mobi.cylerix.photoweather.features.social.model.BadgeData
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.Source
import java.util.UUID
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.SocialUser

/**
 * Shared callback that runs one of several social, camera and editor actions,
 * chosen by [kind], on the captured [owner] and [argument].
 */
class SocialActionDispatcher(
        @JvmField val kind: Int,
        @JvmField val owner: Any?,
        @JvmField val argument: Any?,
) : (Any?) -> Any? {
    /**
     * The unchecked cast this suppresses is the generic MutableList<SocialUser> cast in kind 8;
     * the other casts throw ClassCastException if owner, argument or input has the wrong type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(input: Any?): Any? {
        // Seven kinds are handled: 16, 14, 12, 1, 6, 7 and 8; any other value does nothing and
        // falls through to return Unit.
        when (kind) {
            // The other kinds wait for classes not built yet: moved aside to SocialActionDispatcherParts.kt.
            16 -> {
                // The analytics lookup is null-safe, so if nothing is registered under the
                // firebase key the event is skipped and the tools still open.
                val fragment = owner as CameraFragment3
                (fragment.marker as AnalyticsRegistry).getAnalytics("firebase")?.accept(
                        null,
                        "enter_tools"
                )
                val navigation = argument as TemperatureFormatter
                navigation.openTools(fragment.toolsEnabled)
            }
            // Kind 14 expects a BadgeData input, a BadgesFragment owner and a Context argument.
            14 -> {
                val badge = input as BadgeData
                val fragment = owner as BadgesFragment
                // Fragment.getString needs an attached fragment, so a detached BadgesFragment
                // ignores the tap entirely.
                if (fragment.isAdded) {
                    val photoWeatherApp = fragment.getString(R.string.WS_package_name)
                    val photoPeekApp = fragment.getString(R.string.PP_package_name)
                    val context = argument as Context
                    // An install dialog is shown only when the badge targets WS or PP and that
                    // app's package-name resource differs from the literal; for example, a WS
                    // badge whose resource equals the literal falls through to opening the badge
                    // sheet.
                    if ("WS" == badge.targetApp && "mobi.cylerix.weathershotapp" != photoWeatherApp) {
                        fragment.showInstallDialog(context, R.string.text_download_photoweather, photoWeatherApp)
                    } else if ("PP" == badge.targetApp && "mobi.cylerix.weathershotapp" != photoPeekApp) {
                        fragment.showInstallDialog(context, R.string.text_download_photopeek, photoPeekApp)
                    } else {
                        MiriNorFragment.newInstance(
                            fragment.socialUser,
                            badge.id,
                            false
                        ).show(fragment.parentFragmentManager, MiriNorFragment::class.java.name)
                    }
                }
            }
            12 -> {
                // A fresh TagEditor is built on the dialog's context and given only the incoming
                // editor's text, so the new chip is separate from the incoming editor.
                val incomingEditor = input as TagEditor
                val tagEditor = TagEditor(
                        (owner as EditPostDialogFragment).requireContext()
                ).apply { this.text = incomingEditor.text }
                // The remover gets the same WeatherRepository whose chipGroup receives the chip.
                tagEditor.setIcon(R.drawable.ic_add_facts_24, ChipTagRemover(argument as WeatherRepository, 1))
                (argument as WeatherRepository).chipGroup.addView(tagEditor)
            }
            1 -> {
                val user = input as SocialUser
                val fragment = owner as FollowListFragment
                // The follow list is dismissed before navigating, and the profile opens with the
                // current user from the activity's user repository.
                fragment.dismiss()
                val activity = argument as ActivityHost
                activity.navigation.openProfile(user, activity.userManagerRepository.currentUser, true, activity.viewModel.initProfileTab)
            }
            6 -> {
                val fragment = owner as PostDetailFragment
                val postForComment = fragment.post
                // On a private post, only the post's own author may comment; anyone else returns
                // early with nothing written or changed.
                if (postForComment.`private` && postForComment.userId != (argument as SocialUser).id) {
                    return Unit
                }
                // A random UUID without hyphens gives a 32-character hex id used both as the
                // document key and as the stored id field.
                val commentId = UUID.randomUUID().toString().replace("-", "")
                val binding = fragment.binding
                val comment = binding?.commentInput?.text.toString()
                val commentValues = mutableMapOf<String, Any?>(
                        Pair("id", commentId),
                        Pair("postId", fragment.post.id),
                        Pair("postUserId", fragment.post.userId),
                        Pair("commentUserId", (argument as SocialUser).id),
                        Pair("userName", (argument as SocialUser).displayName),
                        Pair("userPhotoUrl", (argument as SocialUser).photoUrl),
                        Pair("comment", comment),
                        Pair("timestamp", System.currentTimeMillis()),
                        Pair("likes", emptyMap<Any, Any>()),
                        Pair("isPremium", (argument as SocialUser).isPremium),
                        Pair("premiumExpirationTimestamp", (argument as SocialUser).premiumExpirationTimestamp)
                )
                // When a reply target is active, its ids and name are stored with the comment and
                // the target is cleared so the next comment is not a reply.
                val commentUser = fragment.activeOverlay
                if (commentUser != null) {
                    commentValues["annotatedCommentId"] = commentUser.commentId
                    commentValues["annotatedUserId"] = commentUser.userId
                    commentValues["annotatedUserName"] = commentUser.userName
                    // Drop the leading mention of the replied-to user from the stored comment text.
                    val userNameLength = commentUser.userName.length
                    // This keeps the text after the first userNameLength + 1 characters, and trim
                    // then removes any space left at the edges. For example, with userName "anna"
                    // and the text "@anna nice", substring(5) gives " nice" and the stored comment
                    // is "nice". A text shorter than userNameLength + 1 is kept whole.
                    val text = if (comment.length >= userNameLength + 1) comment.substring(userNameLength + 1) else comment
                    commentValues["comment"] = text.trim()
                    fragment.activeOverlay = null
                }
                // The write is started without waiting for its result; the counters and UI below
                // are updated right away.
                Analytics.comments().document(commentId).set(commentValues)
                val context = fragment.context
                if (context != null) {
                    Analytics.logEvent(context, "social_db_write_comment_new", Source.DEFAULT, 1)
                }
                // The post's comment count is raised locally by one so the icon and label reflect
                // the new comment without a reload.
                fragment.post.apply { commentsCount++ }
                if (fragment.post.commentsCount > 0L) {
                    fragment.binding?.apply {
                        commentCount.setText(fragment.post.commentsCount.toString())
                    }
                    fragment.binding?.apply { commentIcon.setImageResource(R.drawable.icon_bubble_flat_notify) }
                } else {
                    fragment.binding?.apply { commentCount.setText("") }
                    fragment.binding?.apply { commentIcon.setImageResource(R.drawable.icon_bubble_flat) }
                }
                fragment.binding?.apply {
                    // A count of zero or less shows an empty label rather than "0".
                    val value = if (fragment.post.commentsCount > 0L) {
                        fragment.post.commentsCount.toString()
                    } else {
                        ""
                    }
                    commentCount.text = value
                }
                // startingList equal to 0 is passed on as the default display mode for the count.
                val isDefaultMode = fragment.startingList == 0
                fragment.showCommentCount(fragment.post.commentsCount, isDefaultMode)
                fragment.binding?.apply { commentInput.setText("") }
                val fragmentView = fragment.getView()
                // The keyboard is hidden through the root view's window token, and only when the
                // fragment still has a view.
                if (fragmentView != null && fragmentView.rootView != null) {
                    val inputMethodManager =
                            fragment.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.hideSoftInputFromWindow(fragmentView.rootView.windowToken, 0)
                }
                // Scrolling to the bottom is scheduled 500 ms later instead of at once.
                fragment.binding?.apply { scrollView.postDelayed({ scrollView.fullScroll(View.FOCUS_DOWN) }, 500L) }
                val arguments = Bundle()
                arguments.putParcelable("post", fragment.post)
                // A missing listPosition reads as -1 and is then left out of the result bundle.
                val listPosition = fragment.arguments?.getInt("listPosition", -1) ?: -1
                if (listPosition >= 0) {
                    arguments.putInt("listPosition", listPosition)
                }
                // The updated post and its list position are stored on the fragment as result data
                // with code 321.
                fragment.resultData = arguments
                fragment.resultCode = 321
                val analytics = fragment.analyticsCenter
                (analytics as AnalyticsRegistry)
                        .getAnalytics("firebase")
                        ?.logEvent(null, "social_comment_add")
            }
            7 -> {
                // toObject returns null for a snapshot whose document does not exist, in which
                // case nothing happens.
                val user = (input as DocumentSnapshot).toObject(SocialUser::class.java)
                if (user != null) {
                    val fragment = owner as PostDetailFragment
                    // Navigation is skipped once the fragment is detached or has saved its state.
                    if (fragment.isAdded && !fragment.isStateSaved) {
                        val navigation = fragment.navigation
                        navigation.openProfile(user, argument as NavigationArgs?, true, fragment.viewModel.initProfileTab)
                    }
                }
            }
            8 -> {
                val likes = input as MutableList<SocialUser>
                val fragment = owner as PostDetailFragment
                val likesAdapter = fragment.likesAdapter
                // Copying into a new ArrayList hands the adapter its own list instance, so later
                // changes to the caller's mutable list do not alter what was submitted.
                likesAdapter.submitList(ArrayList(likes))
            }
        }
        // Every kind that finishes normally, and every unknown kind, ends here with Unit.
        return Unit
    }
}
