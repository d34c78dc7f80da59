/*
 * Runs the branch of an action dispatcher chosen by an integer kind, casting its owner, argument
 * and input to whatever that kind needs and then acting on them. The branches shown handle several
 * actions: submitting a comment, starting sign-in, loading a post, building a category row,
 * toggling post playback, showing likes, opening a profile or a post, reacting to the capture
 * button or an ad state, and starting a purchase from a plan switch. The caller must pair each
 * kind with matching objects, since a mismatched cast throws ClassCastException before anything
 * happens.
 */
package app.callbacks2

// Moved aside from SocialActionDispatcher.kt: the kinds whose screens and classes are not built yet (social feed, posts,
// badges, sign-in, the CameraFragment4 capture bar, the editor's ad state, the paywall plan switch). This file stays out of the build (build/left-out.txt).

import player.BottomSheetHost
import comparators.BadgePredicate
import com.google.firebase.FirebaseApp
import database.Analytics
import listeners.TaskSuccessListener
import registry.CallbackRegistry
import app.photo.filters.AppSettings
import bindings.BadgeDetailBinding
import bindings.CommentInputBinding
import bindings.LikesBinding
import bindings.PostDetailBinding
import events.OpenLinkEvent
import events.PostPickerArgs
import app.dispatch2.HiltContextWrapper
import app.hilt.fragment.ActionHandler
import app.ads.AdLoadResult
import app.ads.AdState
import utils.JsonUtils
import datastore.DocumentRecord
import datastore.EventCategory
import datastore.QueryResult
import analytics.api.AnalyticsRegistry
import eventbus.MessageBus
import badge.share.TagEditor
import app.explore.CategoryAdapter
import app.explore.CategoryItem
import app.explore.MultiTypeAdapter
import app.explore.PostViewHolder
import runnables.FragmentRunnable
import runnables.LikesListCallback
import app.activity.result.ActivityLauncher
import app.social.feed.ChipTagRemover
import app.social.feed.EditPostDialogFragment
import app.social.feed.FeedLayoutRunnable
import app.social.feed.PostDetailDialog
import app.social.feed.PostDetailFragment
import app.social.feed.PostsFragment
import mirinor.MiriNorFragment
import mirinor.BadgesFragment
import app.shared.NavigationArgs
import app.shared.TemperatureFormatter
import errors.IllegalEnumException
import camerastate.CameraMode
import app.camera.ui.AdPendingState
import app.camera.ui.CameraFragment3
import app.camera.ui.CameraFragment4
import app.camera.ui.CameraResultEvent
import app.camera.ui.EditorFragment
import app.camera.ui.ErrorDialogFragment
import app.ui.ActivityHost
import app.ui.FollowListFragment
import app.ui.SocialLoginDialog
import app.ui.TaskCompletionHandler
import repository.WeatherRepository
import com.batch.android.e.A_2
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.r_2
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.BadgeData
import mobi.cylerix.photoweather.features.social.model.CategoryPost
import mobi.cylerix.photoweather.features.social.model.SocialCategory
import mobi.cylerix.photoweather.features.social.model.SocialPost
import mobi.cylerix.photoweather.features.social.model.SocialUser
import java.util.UUID

//     when (kind) {
            // input may be null when no Uri is returned.
            0 -> (owner as MediaPickerSheet).returnResult(argument as CallbackRegistry, input as Uri?)
            // 1 is in SocialActionDispatcher.kt.
            2 -> {
                // Kind 2 submits a comment in two guarded steps: a blank field stops with one
                // toast, and no signed-in user stops with another, so a request goes out only with
                // text and a user.
                val binding = owner as CommentInputBinding
                val commentEditText = binding.inputField as EditText
                val commentText = commentEditText.text
                val commentContainer = binding.rootLayout as ConstraintLayout
                if (commentText.isNullOrBlank()) {
                    Toast.makeText(commentContainer.context, R.string.toast_comment_empty, Toast.LENGTH_LONG).show()
                } else {
                    // The user comes from the Firebase app registered under the name "social", not
                    // the default app; FirebaseApp.getInstance(name) throws IllegalStateException
                    // when no app has that name.
                    val currentUser = FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).currentUser
                    if (currentUser == null) {
                        Toast.makeText(commentContainer.context, R.string.social_text_not_authenticated_toast, Toast.LENGTH_LONG).show()
                    } else {
                        val sendButton = binding.submitButton as Button
                        // The send button is disabled and the dialog put into loading before the
                        // read starts, so a second tap can't send a second request meanwhile;
                        // nothing in this branch turns them back.
                        sendButton.isEnabled = false
                        val sendRequest = commentEditText.text.toString()
                        val loginDialog = argument as SocialLoginDialog
                        loginDialog.setLoading(true)
                        // The comment text itself is used as the document id in the user names
                        // collection, and TaskCompletionHandler gets the binding, dialog, user and
                        // text to act once the read finishes.
                        Analytics.userNamesCollection().document(sendRequest).get(EventCategory.DEFAULT).addOnCompleteListener(
                                TaskCompletionHandler(binding, loginDialog, currentUser, sendRequest, 0)
                        )
                    }
                }
            }
            /**
             * Kind 3 puts the login dialog into loading first, then hands the Google client's
             * sign-in intent to the launcher from the argument.
             */
            3 -> {
                val loginDialog = owner as SocialLoginDialog
                loginDialog.setLoading(true)
                val googleClient = loginDialog.googleClient
                val signInIntent = googleClient.signInIntent
                (argument as ActivityLauncher).launch(signInIntent)
            }
            4 -> {
                // The view holder is used only to reach a Context; the post is read from the
                // source that Analytics.sourceFor picks for the key "post_" plus the id, e.g.
                // "post_42" for id 42.
                val context = (owner as PostViewHolder).photo.getContext()
                val post = argument as CategoryPost
                val source = Analytics.sourceFor(context, "post_" + post.id)
                Analytics.postsCollection()
                    .document(post.id)
                    .get(source)
                    .addOnSuccessListener(TaskSuccessListener(ActionHandler(11), 13))
            }
            /**
             * Kind 5 maps each document of a query result to a CategoryPost of the category in
             * argument: missing id, image URL and user id become empty strings, a missing
             * timestamp becomes 0, and the temperature, country, locality and ratio may stay null.
             */
            5 -> {
                val value = input as QueryResult
                val posts = ArrayList<CategoryPost?>()
                for (documentSnapshot in value.documents) {
                    val post = CategoryPost()
                    val category = argument as SocialCategory
                    post.categoryId = category.id
                    post.id = documentSnapshot.getString("id") ?: ""
                    // getLong gives a nullable Long and toInt keeps only the low 32 bits, so a
                    // stored 5000000000 would read as 705032704.
                    post.displayTemperature = documentSnapshot.getLong("displayTemperature")?.toInt()
                    post.engCountry = documentSnapshot.getString("engCountry")
                    post.engLocality = documentSnapshot.getString("engLocality")
                    post.imageDimensionRatio = documentSnapshot.getString("imageDimensionRatio")
                    post.imageUrl = documentSnapshot.getString("imageUrl") ?: ""
                    post.timestamp = documentSnapshot.getLong("timestamp") ?: 0L
                    post.userId = documentSnapshot.getString("userId") ?: ""
                    posts.add(post)
                }
                // With zero or one post the order can't change, so the comparator is only run for
                // two or more.
                if (posts.size > 1) {
                    posts.sortWith(BadgePredicate(9))
                }
                val adapter = owner as CategoryAdapter
                // The new row gets its own adapter over the mapped posts; afterwards the whole row
                // list is resorted with adapter.locale as the comparator, so the row may land
                // anywhere and the full list is redrawn.
                adapter.items.add(
                        CategoryItem(argument as SocialCategory?, MultiTypeAdapter(adapter.context as HiltContextWrapper?, posts, adapter.settings as AppSettings?))
                )
                adapter.items.sortWith(adapter.locale as A_2)
                adapter.notifyDataSetChanged()
            }
            /**
             * Kind 9 takes the first path only when status.phase is 3, wantsPlayback is true and
             * suppressReason is 0; every other combination takes the second path.
             */
            9 -> {
                val fragment = owner as BottomSheetHost
                fragment.checkThread()
                var expandedSheetAtTop = false
                if (fragment.status.phase == 3 && fragment.wantsPlayback()) {
                    fragment.checkThread()
                    expandedSheetAtTop = fragment.status.suppressReason == 0
                }
                val binding = argument as PostDetailBinding
                val pageCoordinator = fragment.focusHelper
                val arrow = binding.playIcon as ImageView
                if (expandedSheetAtTop) {
                    fragment.checkThread()
                    fragment.checkThread()
                    // This path passes false to resolveCommand and applyPlayState and shows the
                    // play icon; a result of -1 is sent with mode 2, any other result with mode 1.
                    val nextPage =
                            pageCoordinator.resolveCommand(fragment.status.phase, false)
                    fragment.applyPlayState(nextPage, if (nextPage != -1) 1 else 2, false)
                    arrow.visibility = View.VISIBLE
                } else {
                    fragment.checkThread()
                    fragment.checkThread()
                    // The mirror path passes true and hides the icon, with the same -1 to mode 2
                    // rule.
                    val currentPage =
                            pageCoordinator.resolveCommand(fragment.status.phase, true)
                    fragment.applyPlayState(currentPage, if (currentPage != -1) 1 else 2, true)
                    arrow.visibility = View.GONE
                }
            }
            10 -> {
                // Kind 10's cast to a list of maps is unchecked, so a list of other elements
                // passes here and fails only where an element is read.
                val likes = input as ArrayList<Map<String, *>>
                val fragment = owner as PostDetailDialog
                val likesAdapter = fragment.likesAdapter
                val listUpdateCallback = LikesListCallback(27, fragment, argument as LikesBinding)
                likesAdapter.submitList(likes, listUpdateCallback)
            }
            11 -> {
                // Kind 11 does nothing when the document maps to no user; the dialog stays open in
                // that case.
                val user = (input as DocumentRecord).toObject(SocialUser::class.java) as SocialUser?
                if (user != null) {
                    val fragment = owner as PostDetailDialog
                    // Navigation is skipped when the dialog is detached or its state already
                    // saved, yet the dismiss below still runs.
                    if (fragment.isAdded && !fragment.isStateSaved) {
                        val navigation = fragment.navigation
                        navigation.openUserProfile(user, argument as NavigationArgs, true, fragment.viewModel.launchScreen)
                    }
                    fragment.dismiss()
                }
            }
            /**
             * Kind 13 opens a post: video posts go to PostDetailFragment, others to a
             * PostDetailDialog, both with request code 5432 and the post's list position.
             */
            13 -> {
                val post = input as SocialPost?
                if (post != null) {
                    val fragment = owner as PostsFragment
                    if (fragment.isAdded && !fragment.isStateSaved) {
                        val listPosition = (argument as PostPickerArgs).position
                        if (post.isVideo) {
                            PostDetailFragment.Companion.newInstance(
                                    5432,
                                    post,
                                    listPosition
                            ).show(
                                    fragment.parentFragmentManager,
                                    PostDetailFragment::class.java.name
                            )
                        } else {
                            val bundle = Bundle()
                            bundle.putInt("request_code", 5432)
                            // A negative position is left out of the bundle, so the dialog finds
                            // no listPosition key instead of a negative value.
                            if (listPosition >= 0) {
                                bundle.putInt("listPosition", listPosition)
                            }
                            val dialog = PostDetailDialog()
                            dialog.post = post
                            dialog.arguments = bundle
                            dialog.show(fragment.parentFragmentManager, PostDetailDialog::class.java.name)
                        }
                        val postsViewModel = fragment.getPostsViewModel()
                        // Logging happens only when a "firebase" analytics entry exists; the event
                        // name follows the feed type's ordinal, only the explore-category case
                        // adds the category id (possibly null), and an ordinal past 3 throws after
                        // the post is already shown.
                        val analytics = (postsViewModel.analyticsCenter as AnalyticsRegistry).getAnalytics("firebase")
                        if (analytics != null) {
                            when (postsViewModel.feedType.ordinal) {
                                0 -> analytics.accept(null, "social_home_list_item_click")
                                1 -> analytics.accept(null, "social_profile_list_item_click")
                                2 -> {
                                    val bundle = Bundle()
                                    bundle.putString("categoryId", postsViewModel.currentCategory?.id)
                                    analytics.accept(bundle, "social_explore_category_list_item_click")
                                }
                                3 -> analytics.accept(null, "social_explore_search_list_item_click")
                                else -> throw IllegalEnumException(0)
                            }
                        }
                    }
                }
            }
            /**
             * Kind 15 always posts a CameraResultEvent on the default bus first; the image view at
             * binding.b is made unclickable only afterwards and only under the check below.
             */
            15 -> {
                val event = CameraResultEvent()
                MessageBus.getDefault().post(event)
                val preview = owner as CameraFragment4
                // === compares by identity with CameraMode.Photo, and the camera permission must
                // also be granted for the image view to be changed.
                if (preview.cameraState.mode.value === CameraMode.Photo &&
                        JsonUtils.hasPermission(preview.requireContext(), "android.permission.CAMERA")) {
                    val binding = argument as r_2
                    val galleryThumbnail = binding.b as ImageView
                    galleryThumbnail.isClickable = false
                }
            }
            17 -> {
                // Kind 17: closed and failed both call hideLoading, loading shows the container
                // and progress bar, completed exports the pending state's payload, and any other
                // AdState throws IllegalEnumException.
                val adState = input as AdState
                when (adState) {
                    AdLoadResult.closed -> {
                        val fragment = owner as EditorFragment
                        fragment.hideLoading()
                    }
                    AdLoadResult.failed -> {
                        val fragment = owner as EditorFragment
                        fragment.hideLoading()
                    }
                    AdLoadResult.loading -> {
                        val fragment = owner as EditorFragment
                        // binding is nullable, so once the view is gone these two calls do nothing
                        // instead of failing.
                        fragment.binding?.apply { loadingContainer.visibility = View.VISIBLE }
                        fragment.binding?.apply { progressBar.visibility = View.VISIBLE }
                    }
                    AdLoadResult.completed -> {
                        val fragment = owner as EditorFragment
                        val exportArgs = argument as AdPendingState
                        fragment.exportImage(exportArgs.payload)
                    }
                    else -> throw IllegalEnumException(0)
                }
            }
            else -> {
                // The default kind reads the plan switch: checked picks productWhenChecked's id,
                // unchecked productWhenUnchecked's; either product may be null, and then the event
                // carries a null id.
                val binding = owner as BadgeDetailBinding
                val isSwitchChecked = (binding.planSwitch as SwitchCompat).isChecked
                val dialog = argument as ErrorDialogFragment
                val item = dialog.productWhenChecked
                val resId = if (isSwitchChecked) {
                    item?.productId
                } else {
                    dialog.productWhenUnchecked?.productId
                }
                // The event is posted before logging, so the purchase starts even when no
                // "firebase" analytics is registered.
                MessageBus.getDefault().post(OpenLinkEvent(resId))
                val bundle = Bundle()
                // "from" set to "subscription_dialog" marks where the initiate_purchase_flow event
                // came from.
                bundle.putString("from", "subscription_dialog")
                (dialog.analyticsCenter as AnalyticsRegistry).getAnalytics("firebase")?.accept(bundle, "initiate_purchase_flow")
                // The dialog closes only after the event and the log, so it is dismissed on both
                // the logged and unlogged paths.
                dialog.dismiss()
            }
//     }
