/*
 * Sets up a post-detail bottom sheet once it is shown. It expands the sheet, decides whether the
 * viewer may act on the author, then counts likes from the post's likes map to set the icons,
 * counts and tab listeners. Signed-in viewers get a list with both tabs wired through
 * DetailsActionHandler kinds, and the selected tab is loaded; other viewers see only the counts.
 * Last, a MapView is built for the post's position and loaded asynchronously through
 * PostMapReadyCallback. pendingFlag is shared state: it is reset here, set from the likes map, and
 * read to pick the like icon.
 */
package app.settings

// Moved aside from DialogShowListener.kt: the branches of this merged show listener that wait for other screens' classes (post details) or use Material's bottom sheet internals. This file stays out of the build
// (build/left-out.txt).

import alert.AlertDialog2
import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import androidx.recyclerview.widget.LinearLayoutManager
import app.dispatch2.HiltContextWrapper
import app.explore.SpacingItemDecoration
import app.social.feed.DetailsActionHandler
import app.social.feed.PostDetailDialog
import app.social.feed.PostMapReadyCallback
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.MapView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import whitelist.ClickListenerWrapper

//     when (kind) {
            1 -> {
                // expand the bottom sheet
                (di as BottomSheetDialog).findViewById<View>(2131362432)?.let {
                    BottomSheetBehavior.from(it).state = 3
                }

                // show the extra action only on other users' posts
                val detailDialog = target as PostDetailDialog
                // A null currentUserId means there is no viewer; this hides the other-user actions
                // and leaves the author listeners null.
                val currentUser = detailDialog.currentUser
                val currentUserId = currentUser?.id
                // The actions row shows only when a viewer exists, is not the post's author, and
                // the author is not the one fixed id listed here.
                if (detailDialog.post.userId == currentUserId || currentUserId == null
                    || detailDialog.post.userId == "z7HOPtom6DWfqdK3s4RK82dI8C22"
                ) {
                    detailDialog.binding?.otherUserActions?.visibility = View.GONE
                } else {
                    detailDialog.binding?.otherUserActions?.visibility = View.VISIBLE
                    detailDialog.bindOtherUserActions()
                }

                // A null or blank id gives a null listener, so the avatar, name and info views
                // lose any earlier click handler.
                val postDetailActionHandler = if (currentUserId != null && !currentUserId.isBlank())
                    ClickListenerWrapper(DetailsActionHandler(detailDialog, 5)) else null

                detailDialog.binding?.authorAvatar?.setOnClickListener(postDetailActionHandler)
                detailDialog.binding?.authorName?.setOnClickListener(postDetailActionHandler)
                detailDialog.binding?.authorInfo?.setOnClickListener(postDetailActionHandler)

                // refresh like count and like icon
                detailDialog.pendingFlag = false
                // Only true entries are counted. For example, {a:true, b:false, viewer:true} gives
                // likesCount 2 and pendingFlag true, which selects the first like icon below.
                val post = detailDialog.post
                var likesCount = 0
                val likes = post.likes
                if (likes != null && likes.entries != null) {
                    for (entry in likes.entries) {
                        // pendingFlag takes the viewer's own entry value, so a false entry or no
                        // entry leaves it false.
                        if (entry.key == currentUserId) {
                            detailDialog.pendingFlag = entry.value
                        }
                        if (entry.value) {
                            likesCount += 1
                        }
                    }
                }
                detailDialog.binding?.commentsIcon?.setImageResource(
                    if (detailDialog.post.commentsCount > 0) 2131231458 else 2131231457
                )
                detailDialog.binding?.likeIcon?.setImageResource(
                    if (detailDialog.pendingFlag) 2131231547 else 2131231548
                )

                // Zero likes show a single space, while zero comments below show empty text.
                detailDialog.binding?.likesCount?.text = if (likesCount > 0) likesCount.toString() else " "

                detailDialog.binding?.commentsCount?.text =
                    if (detailDialog.post.commentsCount > 0) detailDialog.post.commentsCount.toString() else ""
                if (detailDialog.currentUser != null) {
                    // The boolean tells each update whether its tab is the selected one: tab 0 is
                    // comments and tab 1 is likes.
                    detailDialog.updateCommentsCount(
                        detailDialog.post.commentsCount,
                        detailDialog.selectedTab == 0
                    )
                    detailDialog.binding?.commentsTab?.setOnClickListener(
                        ClickListenerWrapper(DetailsActionHandler(detailDialog, 6))
                    )
                    detailDialog.updateLikesCount(
                        likesCount,
                        detailDialog.selectedTab == 1
                    )
                    detailDialog.binding?.likesTab?.setOnClickListener(
                        ClickListenerWrapper(DetailsActionHandler(detailDialog, 0))
                    )
                    // Only signed-in viewers get a like toggle on the icon.
                    detailDialog.binding?.likeIcon?.setOnClickListener(
                        ClickListenerWrapper(DetailsActionHandler(detailDialog, 1))
                    )
                    detailDialog.binding?.recyclerView?.let {
                        it.visibility = View.VISIBLE
                        // The list's layout manager and spacing decoration are added on each run
                        // of this branch.
                        it.setLayoutManager(LinearLayoutManager(detailDialog.requireContext(), 1, false))
                        val applyDimension =
                            TypedValue.applyDimension(
                                1,
                                8.0f,
                                detailDialog.requireContext().resources.displayMetrics
                            ).toInt()
                        it.addItemDecoration(SpacingItemDecoration(applyDimension, 3))
                    }
                    // Any selectedTab other than 0 loads likes.
                    if (detailDialog.selectedTab == 0) {
                        detailDialog.showComments()
                    } else {
                        detailDialog.showLikes()
                    }
                } else {
                    // Without a viewer, the list and both tabs are hidden and only the two counts
                    // remain.
                    detailDialog.binding?.recyclerView?.visibility = View.GONE
                    detailDialog.binding?.commentsCount?.visibility = View.VISIBLE
                    detailDialog.binding?.commentsTab?.visibility = View.GONE
                    detailDialog.binding?.likesCount?.visibility = View.VISIBLE
                    detailDialog.binding?.likesTab?.visibility = View.GONE
                }

                // If either coordinate is exactly zero, the map container is hidden and the branch
                // returns before any MapView is made.
                if (detailDialog.post.latitude == 0.0 || detailDialog.post.longitude == 0.0) {
                    detailDialog.binding?.mapContainer?.visibility = View.GONE
                    return
                }
                detailDialog.context?.let {
                    val options = GoogleMapOptions()
                    options.n = false
                    options.i = false
                    options.j = false
                    options.l = false
                    options.k = false
                    options.m = true
                    // The context is cast to HiltContextWrapper, so any other context type throws
                    // ClassCastException.
                    val hostContext = it as HiltContextWrapper
                    // The MapView is kept on the dialog, and onCreate is forwarded with payload
                    // before getMapAsync starts loading the map.
                    detailDialog.mapView = MapView(hostContext, options).apply {
                        onCreate(payload as Bundle?)
                        getMapAsync(PostMapReadyCallback(detailDialog, this, hostContext, 1))
                    }
                }
            }
//     }
