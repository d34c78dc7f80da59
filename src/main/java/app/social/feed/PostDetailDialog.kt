/*
 * Shows one social post in a full-screen dialog, with its author, location and time, description,
 * tags, and a list that switches between the post's comments and the users who liked it.
 * showComments and showLikes point the shared recycler view at one of two adapters and style the
 * two count labels so that the active one is bold. Comments arrive through a snapshot listener
 * that is registered once and removed in onDestroyView. Liked users are loaded into likedUsers,
 * which onCreateView observes. Results from other screens come back through onDialogResult, which
 * refreshes the description and tags or shows a toast.
 */
package app.social.feed

import android.app.Activity
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import ee.ActivityResultListener
import app.callbacks2.SocialActionDispatcher
import app.common.ActionClickListener
import app.databinding.LikesBinding
import app.events.EventCategory
import app.events.EventTracker
import app.events.EventUtils
import app.photo.filters.AppSettings
import app.premium.SocialBadgeController
import app.retrofit.AdapterClickListener
import app.settings.DialogShowListener
import app.shared.NavigationArgs
import app.shared.TemperatureFormatter
import app.social.db.SocialDatabase
import app.tasks.TaskSuccessListener
import app.ui.SocialDataCallback
import app.viewmodel.data.MutableListLiveData
import analytics.api.Marker
import badge.share.TagEditor
import com.bumptech.glide.Glide
import com.google.android.gms.maps.MapView
import javax.inject.Inject
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.SocialPost
import mobi.cylerix.photoweather.features.social.model.SocialUser
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import remoteconfig.RemoteConfig
import whitelist.ClickListenerWrapper

class PostDetailDialog : BaseDialogFragment(), ActivityResultListener {

    companion object

    private val viewModel: DataViewModel by activityViewModels()

    @Inject
    lateinit var eventTracker: Marker

    @Inject
    lateinit var dataRepository: AppSettings

    @Inject
    lateinit var remoteConfig: RemoteConfig

    @Inject
    lateinit var userManagerRepository: SocialBadgeController

    /**
     * Set in onCreateView and cleared in onDestroyView, so every method that touches views goes
     * through this nullable reference and does nothing while no view exists.
     */
    private var binding: LikesBinding? = null
    /**
     * Must be assigned before onCreateView runs, because that method reads it right away and an
     * unset lateinit property throws.
     */
    lateinit var post: SocialPost
    private lateinit var navigation: TemperatureFormatter

    private lateinit var commentAdapter: CommentsAdapter
    private lateinit var likesAdapter: UserListAdapter
    /**
     * 0 means the comments list and 1 means the likes list; onSaveInstanceState saves it and
     * onCreateView reads it back.
     */
    private var selectedTab = 0
    /**
     * Filled only at the end of onCreateView, so it is null for any call made before that.
     */
    private var currentUser: SocialUser? = null

    private var cacheHolder: ReplyUserData? = null

    private var pendingFlag = false

    private var mapView: MapView? = null

    /**
     * Stays empty until the batched user queries in showLikes return, and showLikes uses that
     * emptiness to decide whether to query.
     */
    private val likedUsers = MutableListLiveData<SocialUser>()
    private var commentsListener: EventTracker? = null

    /**
     * Opens a profile for the given uid; the viewer's own profile opens straight from currentUser,
     * and any other uid is first read from the users collection.
     */
    fun openProfile(uid: String, navigationArgs: NavigationArgs) {
        val ctx = context ?: return
        val myUid = currentUser?.id
        // If currentUser is null, myUid is null and never equals a String uid, so the code takes
        // the database branch.
        if (uid == myUid) {
            navigation.openUserProfile(currentUser, navigationArgs, false, viewModel.launchScreen)
            dismiss()
        } else {
            // The read source depends on a per-user key, and the same source is passed to logRead
            // so that the logged single read matches the query.
            val source = SocialDatabase.sourceFor(ctx, "user_$uid")
            SocialDatabase.users().document(uid).get(source)
                .addOnSuccessListener(TaskSuccessListener(SocialActionDispatcher(11, this, navigationArgs), 25))
            SocialDatabase.logRead(ctx, "social_db_read_post_profile_tap", source, 1)
        }
    }

    fun showComments() {
        updateCommentsCount(post.commentsCount, true)
        // Counts only entries whose value is true, so likes {a=true, b=false, c=true} give 2.
        val likesCount = post.likes?.count { it.value } ?: 0
        updateLikesCount(likesCount, false)
        // Guarded so that showing the comments tab again does not stack a second listener on the
        // same query.
        if (commentsListener == null) {
            commentsListener = SocialDatabase.comments()
                .whereEquals(post.id, "postId")
                .withOrder(1)
                .addSnapshotListener(SocialDataCallback(this, 2))
        }
        selectedTab = 0
        binding?.recyclerView?.adapter = commentAdapter
    }

    fun showLikes() {
        val likesCount = post.likes?.count { it.value } ?: 0
        updateCommentsCount(post.commentsCount, false)
        updateLikesCount(likesCount, true)
        // Queries only when nothing is loaded yet and there is at least one like; for example, 23
        // true entries give batches of 10, 10 and 3, which makes three queries.
        if (likedUsers.value?.isEmpty() == true && likesCount > 0) {
            // Users are fetched in batches of ten ids
            post.likes?.filter { it.value }?.keys?.chunked(10)?.forEach { batch ->
                SocialDatabase.users().whereIn("id", batch).get(EventCategory.DEFAULT)
                    .addOnSuccessListener(TaskSuccessListener(DetailsActionHandler(this, 2), 24))
            }
        } else {
            // Reached when users are already loaded or there are no likes, so the list is filled
            // from the cached value without a new query.
            likesAdapter.submitList(likedUsers.value)
        }
        selectedTab = 1
        binding?.recyclerView?.adapter = likesAdapter
    }

    /**
     * The selected label gets the quaternary colour and a bold span over the whole string; the
     * other gets the tertiary colour and plain text. The two tab methods always call this with
     * opposite flags to updateLikesCount.
     */
    fun updateCommentsCount(count: Long, selected: Boolean) {
        binding?.commentsCountText?.apply {
            if (selected) {
                setTextColor(ContextCompat.getColor(context, R.color.quaternaryText))
                text = SpannableString(getString(R.string.social_feed_item_comments_count, count)).apply { setSpan(StyleSpan(Typeface.BOLD), 0, length, 0) }
            } else {
                setTextColor(ContextCompat.getColor(context, R.color.tertiaryText))
                text = getString(R.string.social_feed_item_comments_count, count)
            }
        }
    }

    fun updateLikesCount(count: Int, selected: Boolean) {
        binding?.likesCountText?.apply {
            if (selected) {
                setTextColor(ContextCompat.getColor(context, R.color.quaternaryText))
                text = SpannableString(getString(R.string.social_feed_item_likes_count, count)).apply { setSpan(StyleSpan(Typeface.BOLD), 0, length, 0) }
            } else {
                setTextColor(ContextCompat.getColor(context, R.color.tertiaryText))
                text = getString(R.string.social_feed_item_likes_count, count)
            }
        }
    }

    /**
     * Does nothing until both the current user and the binding exist; otherwise it shows the
     * followed or unfollowed text and background depending on whether the author's id is in
     * followingIds.
     */
    fun setupFollowButton() {
        val me = currentUser ?: return
        val b = binding ?: return
        val btn = b.followButton
        val targetId = post.userId
        if (me.followingIds.contains(targetId)) {
            btn.setText(R.string.social_feed_follows)
            btn.setBackgroundResource(R.drawable.app_theme_button_background_stroke)
            // The handler gets mode 0 in the followed state and mode 1 in the other branch.
            btn.setOnClickListener(ClickListenerWrapper(FollowToggleHandler(me, targetId, btn, this, 0)))
        } else {
            btn.setText(R.string.social_feed_follow)
            btn.setBackgroundResource(R.drawable.app_theme_button_background)
            btn.setOnClickListener(ClickListenerWrapper(FollowToggleHandler(me, targetId, btn, this, 1)))
        }
    }

    /**
     * Each block reacts only to RESULT_OK under its own request code, and the blocks are
     * independent, so any other code is ignored.
     */
    override fun onDialogResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            // From API 33 the typed getParcelable overload is used; older releases fall back to
            // the untyped call.
            val updatedPost: SocialPost? = if (Build.VERSION.SDK_INT >= 33) data?.getParcelable("post", SocialPost::class.java) else data?.getParcelable("post")
            if (updatedPost != null) {
                binding?.let { b ->
                    b.descriptionText.apply {
                        text = updatedPost.description
                        visibility = if (updatedPost.description.isNullOrBlank()) View.GONE else View.VISIBLE
                    }
                    b.tagsChipGroup.run {
                        // Clearing the chips before adding keeps repeated results from duplicating
                        // tags.
                        removeAllViews()
                        updatedPost.tags?.forEach { tagText ->
                            if (tagText != TagEditor.defaultTag()) {
                                TagEditor(context).apply { setText(tagText) }.also { addView(it) }
                            }
                        }
                    }
                }
                editResultCode = 321
            }
        }

        if (requestCode == 213 && resultCode == Activity.RESULT_OK) {
            context?.applicationContext?.let { ctx -> Toast.makeText(ctx, R.string.social_post_reported_info_message, Toast.LENGTH_LONG).show() }
        }

        if (requestCode == 231 && resultCode == Activity.RESULT_OK) {
            context?.applicationContext?.let { ctx -> Toast.makeText(ctx, R.string.social_comment_submitted_info_message, Toast.LENGTH_LONG).show() }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(0, R.style.AppTheme)
    }

    /**
     * Builds the navigation helper, the two adapters and the header views from post, and wires the
     * comment input; currentUser is read last.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val fm = parentFragmentManager
        navigation = TemperatureFormatter(fm, remoteConfig)

        dialog?.setOnShowListener(DialogShowListener(this, savedInstanceState, 1))

        val binding = LikesBinding.inflate(inflater, container, false)
        this.binding = binding

        val context = binding.root.context
        likesAdapter = UserListAdapter(context)
        likesAdapter.itemClickListener = DetailsActionHandler(this, 3)
        commentAdapter = CommentsAdapter(context)
        commentAdapter.listener = AdapterClickListener(this, 16)
        // A saved state takes priority over the fragment arguments. Bundle.getInt returns 0 for a
        // missing key, so the chain falls through only when a bundle itself is null.
        selectedTab = savedInstanceState?.getInt("startingList") ?: arguments?.getInt("startingList") ?: 0

        binding.scrollView.isSmoothScrollingEnabled = true

        if (!post.userPhotoUrl.isNullOrBlank()) {
            Glide.with(this).load(post.userPhotoUrl).r(R.drawable.avatar_person_49x49_separator_round).c().into(binding.avatarImage)
        } else {
            Glide.with(this).load(2131231523).into(binding.avatarImage)
        }

        binding.userNameText.text = post.userName
        // The badge needs both the premium flag and an expiry later than now; an expired premium
        // post clears the avatar background.
        if (post.isPremium && post.premiumExpirationTimestamp > System.currentTimeMillis()) {
            binding.avatarImage.setBackgroundResource(R.drawable.drawable)
            binding.premiumBadge.visibility = View.VISIBLE
        } else {
            binding.avatarImage.background = null
            binding.premiumBadge.visibility = View.GONE
        }

        val metadata = StringBuilder()
        // A location of "Oslo\nNorway" becomes "Oslo Norway - " followed by the relative time.
        post.location?.let { location -> metadata.append(location.replace("\n", " ") + " - ") }
        metadata.append(EventUtils.formatTimeAgo(context, post.timestamp))
        binding.locationTimeText.text = metadata.toString()

        binding.descriptionText.text = post.description
        binding.descriptionText.visibility = if (post.description.isNullOrBlank()) View.GONE else View.VISIBLE

        post.tags?.forEach { tagText ->
            if (tagText != TagEditor.defaultTag()) {
                binding.tagsChipGroup.addView(TagEditor(requireContext()).apply { setText(tagText) })
            }
        }

        val clickListener = ActionClickListener(binding, 10)
        binding.actionIcon.setOnClickListener(clickListener)
        binding.actionText.setOnClickListener(clickListener)

        likedUsers.observe(this, Observer(SocialActionDispatcher(10, this, binding)))

        // mutate() gives this button its own drawable state instead of sharing it with other users
        // of the same resource.
        val navAdvanced = ContextCompat.getDrawable(requireContext(), R.drawable.ic_esim_icon_24x24_accent)?.mutate()
        val sendButton = binding.sendButton

        if (navAdvanced != null) {
            sendButton.setImageDrawable(navAdvanced)
        }

        val watcher = MentionTextWatcher(this, binding, navAdvanced)
        val input = binding.commentInput
        input.addTextChangedListener(watcher)

        // Sets the starting enabled state from the input's current text; a blank input starts
        // disabled.
        sendButton.isEnabled = !input.text.isNullOrBlank()

        sendButton.setOnClickListener(ClickListenerWrapper(DetailsActionHandler(this, 4)))

        currentUser = userManagerRepository.currentUser?.data as SocialUser?

        return binding.root
    }

    /**
     * Stores the active tab under the same key onCreateView reads, so a recreated dialog reopens
     * on the same list.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("startingList", selectedTab)
        super.onSaveInstanceState(outState)
    }

    /**
     * Each lifecycle callback forwards to mapView before calling the superclass, and does nothing
     * while mapView is null.
     */
    override fun onLowMemory() {
        mapView?.b?.a?.onLowMemory()
        super.onLowMemory()
    }

    override fun onDestroy() {
        mapView?.b?.c()
        super.onDestroy()
    }

    override fun onPause() {
        mapView?.b?.d()
        super.onPause()
    }

    override fun onStop() {
        mapView?.b?.f()
        super.onStop()
    }

    /**
     * The adapter is detached and the comments listener removed before the binding is dropped, so
     * no snapshot updates or adapter references outlive the view. Resetting the listener to null
     * lets showComments register a new one on the next view.
     */
    override fun onDestroyView() {
        binding?.recyclerView?.adapter = null
        commentsListener?.remove()
        commentsListener = null
        binding = null
        super.onDestroyView()
    }
}
