/*
 * Shows one social post in a dialog: author header, image or video, map, tags, like and comment
 * counts, and a switchable comment or liked-users list. onCreateView fills the parts that depend
 * only on the post, then calls bindPost. bindPost redoes everything that depends on the signed-in
 * user (menu, follow button, listeners, counts, list), and EventBus events received between
 * onStart and onStop call it again. startingList tracks which list is open and survives recreation
 * through the saved state. toggleLike writes the like to Firestore, changes the post in place and
 * sets resultData and resultCode so the opener gets the changed post.
 */
package app.social.feed

import analytics.api.AnalyticsRegistry
import analytics.api.Marker
import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import listeners.ActionClickListener
import app.adapters.CommentActionCallback
import app.callbacks2.SocialActionDispatcher
import app.callbacks.CallbackHandler
import app.comments.SnapshotCallback
import app.compat.SocialPostParcels
import remoteconfig.RemoteConfig
import app.events.EventUtils
import app.explore.SpacingItemDecoration
import app.di.AppComponent
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.Source
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import app.data.Analytics
import app.photo.filters.AppSettings
import app.premium.SocialBadgeController
import ee.ActivityResultListener
import app.shared.NavigationArgs
import app.shared.TemperatureFormatter
import skinindex.SkinFirebaseIndex as SkinFirebaseDataRepository
import events.ActivityListResetEvent
import events.ActivityReloadEvent
import tasks.TaskSuccessListener
import app.touch.TouchWrapper
import app.viewmodel.data.MutableListLiveData
import app.hilt.fragment.ActionHandler
import whitelist.ClickListenerWrapper as ListenerWrapper
import badge.share.OneShotAnimationDrawable
import badge.share.TagConstants
import badge.share.TagEditor
import com.bumptech.glide.Glide
import javax.inject.Inject
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.databinding.PostDetailBinding
import mobi.cylerix.photoweather.features.social.model.SocialPost
import mobi.cylerix.photoweather.features.social.model.SocialUser
import mobi.cylerix.photoweather.overlays.data.SkinFirebaseData
import mobi.cylerix.photoweather.viewmodels.DataViewModel

/**
 * Holds view state in binding only between onCreateView and onDestroyView. That is why every
 * method that can run later reaches views through safe calls.
 */
class PostDetailFragment : BaseDialogFragment(), ActivityResultListener {

    @Inject
    lateinit var sharer: AppSettings

    @Inject
    lateinit var analyticsCenter: Marker

    @Inject
    lateinit var remoteConfig: RemoteConfig

    /**
     * Not injected: onCreateView builds it, so openUserProfile must not run before the view
     * exists.
     */
    lateinit var navigation: TemperatureFormatter

    @Inject
    lateinit var skinFirebaseDataRepository: SkinFirebaseDataRepository

    @Inject
    lateinit var userManagerRepository: SocialBadgeController

    /**
     * Shared with the hosting activity; openUserProfile reads initProfileTab from it when the
     * tapped profile is the viewer's own.
     */
    val viewModel: DataViewModel by activityViewModels()

    lateinit var post: SocialPost
    /**
     * Null means nobody is signed in, which sends bindPost down the branch that hides both lists
     * and the counters.
     */
    var user: SocialUser? = null

    /**
     * 0 selects the comments list and any other value the likes list, as bindPost checks only for
     * 0; showComments and showLikes set it to 0 and 1.
     */
    var startingList = 0
    /**
     * Set once by showComments while null; onDestroyView removes it and sets it back to null, so
     * the next view attaches a fresh one.
     */
    var commentsListener: ListenerRegistration? = null
    /**
     * The viewer's like before any pending toggle. bindPost and toggleLike recompute it from
     * post.likes, keyed by the viewer's id.
     */
    var liked = false
    /**
     * Users shown in the likes list. toggleLike adds or removes the viewer here, and the observer
     * set in onCreateView reacts to each setList.
     */
    val likedUsers: MutableListLiveData<SocialUser> = MutableListLiveData()
    var videoPlayer: ExoPlayer? = null
    var binding: PostDetailBinding? = null
    lateinit var commentAdapter: CommentsAdapter
    lateinit var likesAdapter: UserListAdapter
    var activeOverlay: ReplyUserData? = null

    companion object {
        private const val POST = "post"
        private const val LIST_POSITION = "listPosition"
        private const val STARTING_LIST = "startingList"

        /**
         * Leaves STARTING_LIST out of the arguments, so getInt returns 0 and the comments list
         * opens first.
         */
        fun newInstance(post: SocialPost, listPosition: Int): PostDetailFragment? {
            val fragment = PostDetailFragment()
            val bundle = Bundle()
            bundle.putParcelable(POST, post)
            bundle.putInt(LIST_POSITION, listPosition)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Passing 1 as startingList opens the likes list first.
         */
        fun newInstance(post: SocialPost, listPosition: Int, startingList: Int): PostDetailFragment? {
            val fragment = PostDetailFragment()
            val bundle = Bundle()
            bundle.putParcelable(POST, post)
            bundle.putInt(LIST_POSITION, listPosition)
            bundle.putInt(STARTING_LIST, startingList)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun inject(component: AppComponent) {
        sharer = component.appSettingsProvider.get() as AppSettings
        analyticsCenter = component.markerProvider.get() as Marker
        remoteConfig = component.remoteConfigProvider.get() as RemoteConfig
        skinFirebaseDataRepository = component.skinFirebaseIndexProvider.get() as SkinFirebaseDataRepository
        userManagerRepository = component.socialBadgeControllerProvider.get() as SocialBadgeController
    }

    override fun shouldShowToolbar(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // DialogFragment.setStyle only takes effect before the dialog is created, so it stays here
        // rather than in onCreateView.
        setStyle(STYLE_NORMAL, R.style.CustomDialog)
        // newInstance hands the post in the arguments, PostFragmentFactory sets it directly
        if (!::post.isInitialized) post = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) requireArguments().getParcelable(POST, SocialPost::class.java) else requireArguments().getParcelable<SocialPost>(POST))!!
    }

    /**
     * Builds the parts that come only from the post, such as media, map, header and tags. It then
     * reads the current user and ends with bindPost for everything user-dependent.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        navigation = TemperatureFormatter(parentFragmentManager, remoteConfig)
        val binding = PostDetailBinding.inflate(inflater, container, false)
        val context = binding.root.context
        this.binding = binding
        // Adapters are recreated with each view; showComments and showLikes only swap which one
        // the RecyclerView holds.
        likesAdapter = UserListAdapter(context).apply {
            itemClickListener = PostDetailAction(this@PostDetailFragment, 4)
        }
        commentAdapter = CommentsAdapter(context).apply {
            onClickListener = CommentActionCallback(this@PostDetailFragment, 17)
        }
        // A video post gets a half-transparent static icon. An image post gets a one-shot
        // animation whose start and delayed steps both act on this binding.
        if (post.isVideo()) {
            binding.videoImage.setImageResource(R.drawable.icon_d)
            binding.videoImage.alpha = 0.5f
        } else {
            val drawable = context.resources.getDrawable(R.drawable.based_16, null) as AnimationDrawable
            val animation = OneShotAnimationDrawable(drawable)
            animation.onStartAction = LikeAnimationStep(binding, 0)
            animation.onDelayedAction = LikeAnimationStep(binding, 1)
            binding.videoImage.background = animation
        }
        // Saved state wins over the arguments, so after recreation the list last chosen reopens
        // instead of the one the caller asked for.
        startingList = if (savedInstanceState != null) {
            savedInstanceState.getInt("startingList")
        } else {
            arguments?.getInt("startingList") ?: 0
        }

        binding.toolbar.setNavigationOnClickListener(
            ActionClickListener(this, 8)
        )
        // A MapView must get the host lifecycle forwarded by hand: this call, plus the onStart,
        // onResume, onPause, onStop, onDestroy and onLowMemory calls in the matching overrides
        // below.
        binding.mapView.onCreate(savedInstanceState)
        // Both coordinates must be non-zero for the map to show: (0.0, 12.5) hides the map
        // container.
        if (post.latitude != 0.0 && post.longitude != 0.0) {
            binding.mapView.getMapAsync(
                PostMapReadyCallback(this, binding, context, 0)
            )
        } else {
            binding.mapContainer.setVisibility(View.GONE)
        }
        binding.scrollView.setSmoothScrollingEnabled(true)
        val userPhotoUrl = post.userPhotoUrl
        // A null or blank photo URL falls back to the bundled default picture, without the circle
        // crop.
        if (userPhotoUrl != null && !userPhotoUrl.isBlank()) {
            Glide.with(binding.avatar)
                .load(post.userPhotoUrl)
                .placeholder(R.drawable.avatar_placeholder)
                .circleCrop()
                .into(binding.avatar)
        } else {
            Glide.with(binding.avatar)
                .load(Integer.valueOf(R.drawable.default_profile_picture))
                .into(binding.avatar)
        }
        binding.username.setText(post.userName)
        // The expiry is compared with the current time in milliseconds, so an expired premium post
        // shows no badge and no avatar ring.
        if (post.isPremium && post.premiumExpirationTimestamp > System.currentTimeMillis()) {
            binding.avatar.setBackgroundResource(R.drawable.chilled)
            binding.premiumBadge.setVisibility(View.VISIBLE)
        } else {
            binding.avatar.background = null
            binding.premiumBadge.setVisibility(View.GONE)
        }
        // Builds "location - " plus the relative time. Line breaks in the location become spaces,
        // so "Paris\nFrance" gives "Paris France - " before the time; without a location only the
        // time shows.
        val sb = StringBuilder()
        val location = post.location
        if (location != null) {
            sb.append(location.replace("\n", " ") + " - ")
        }
        binding.postInfoLabel.setText(sb.append(EventUtils.formatTimeAgo(context, post.timestamp)).toString())
        Glide.with(this)
            .load(post.imageUrl)
            .into(binding.postImage)

        // The player stores in videoPlayer so onDestroyView can release it. play() only sets
        // playWhenReady, so playback begins once prepare() has loaded the item. A null videoUrl
        // gives a null URI.
        if (post.isVideo()) {
            val player = ExoPlayer.Builder(context).build()
            val videoUrl = post.videoUrl
            val uri: Uri? = if (videoUrl == null) null else Uri.parse(videoUrl)
            val mediaItem = MediaItem.Builder()
                .setUri(uri)
                .setMimeType("application/mp4")
                .build()
            player.setVideoTextureView(binding.textureView)
            player.play()
            player.setMediaItem(mediaItem)
            player.addListener(PlayerListener(player, binding, this))
            player.prepare()
            videoPlayer = player
        }

        binding.description.setText(post.description)
        val description = post.description
        binding.description.setVisibility(
            if (description == null || description.isBlank())
                View.GONE
            else
                View.VISIBLE
        )
        // Tags equal to TagConstants.get() get no chip; onFragmentResult uses the same filter when
        // it rebuilds the chips.
        if (post.tags != null) {
            for (tag in post.tags!!) {
                if (tag != TagConstants.get()) {
                    val chip = TagEditor(context)
                    chip.text = tag
                    binding.tagGroup.addView(chip)
                }
            }
        }
        // One listener serves both the comment icon and its count.
        val listener = ActionClickListener(binding, 9)
        binding.commentIcon.setOnClickListener(listener)
        binding.commentCount.setOnClickListener(listener)

        // mutate gives this button its own drawable state. Changes made through sendIcon, which
        // MentionTextWatcher receives, therefore do not reach other views that use
        // R.drawable.hold.
        val sendDrawable = ContextCompat.getDrawable(context, R.drawable.hold)
        val sendIcon = sendDrawable?.mutate()
        if (sendIcon != null) {
            binding.sendCommentButton.setImageDrawable(sendIcon)
        }

        // Observing with viewLifecycleOwner ends delivery when the view is destroyed, although
        // likedUsers itself outlives the view.
        val likedUsersShown = SocialActionDispatcher(8, this, binding)
        likedUsers.observe(viewLifecycleOwner, Observer { likedUsersShown(it) })

        binding.commentInput.addTextChangedListener(
            MentionTextWatcher(context, this, binding, sendIcon)
        )
        // The send button starts disabled when the input is empty or blank; from then on
        // MentionTextWatcher follows the text.
        val commentText = binding.commentInput.getText()
        binding.sendCommentButton.setEnabled(
            commentText != null && !commentText.isBlank()
        )

        // Must be set before bindPost, which picks its signed-in or signed-out branch from this
        // value.
        user = userManagerRepository.currentUser?.user
        bindPost()
        return binding.root
    }

    /**
     * Can run many times per view, from onCreateView and from both EventBus events. It clears the
     * menu before inflating it, adds the spacing decoration only when none exists and replaces
     * listeners, so repeated calls do not stack state.
     */
    fun bindPost() {
        // Looks the overlay up by id first, then by name. If neither matches, data stays null,
        // which hides the use-skin menu item and passes null to the menu handler.
        var data: SkinFirebaseData? = null
        val overlayId = post.overlayId
        if (overlayId != null) {
            data = skinFirebaseDataRepository.byId[overlayId]
            if (data == null) {
                data = skinFirebaseDataRepository.byName[overlayId]
            }
        }

        binding?.toolbar?.menu?.clear()
        val userId = user?.id
        val isOwnPost = post.userId == userId
        val isSuperUser = user?.superUser == true

        binding?.toolbar?.inflateMenu(
            if (isSuperUser)
                R.menu.more_social_menu_paid_super
            else R.menu.more_social_menu_paid
        )

        binding?.toolbar?.menu?.findItem(R.id.action_use_skin)?.setVisible(data != null)
        // Shown only to a signed-in viewer who is not the author and whose id is not yet in
        // post.flags.
        binding?.toolbar?.menu?.findItem(R.id.action_flag)?.setVisible(
            userId != null && !isOwnPost && (post.flags == null || !post.flags!!
                .contains(userId))
        )
        binding?.toolbar?.menu?.findItem(R.id.action_manager)?.setVisible(isOwnPost || isSuperUser)
        binding?.toolbar?.menu?.findItem(R.id.premium)?.setVisible(isOwnPost || isSuperUser)

        // The follow button is never shown for this account's posts
        if (isOwnPost || userId == null || post.userId == "z7HOPtom6DWfqdK3s4RK82dI8C22") {
            binding?.followButton?.setVisibility(View.GONE)
        } else {
            binding?.followButton?.setVisibility(View.VISIBLE)
            bindFollowButton()
        }

        // The menu handler receives the overlay found above, which may be null.
        binding?.toolbar?.setOnMenuItemClickListener(
            CallbackHandler(16, this, data)
        )

        // With no signed-in id the listener is null; setting null removes any profile listener an
        // earlier bind set.
        val profileListener: ListenerWrapper? =
            if (userId == null || userId.isBlank()) null else ListenerWrapper(
                PostDetailAction(this, 0)
            )

        binding?.avatar?.setOnClickListener(profileListener)
        binding?.username?.setOnClickListener(profileListener)
        binding?.postInfoLabel?.setOnClickListener(profileListener)

        // Counts true entries and takes the viewer's own entry as liked. For {a: true, b: false,
        // c: true} and viewer b, liked is false and likes is 2.
        liked = false
        var likes = 0
        if (post.likes != null) {
            for ((key, value) in post.likes!!) {
                if (key == user?.id) {
                    liked = value
                }
                if (value) {
                    likes++
                }

            }
        }

        binding?.commentIcon?.setImageResource(
            if (post.commentsCount > 0)
                R.drawable.icon_bubble_flat_notify
            else R.drawable.icon_bubble_flat
        )

        binding?.likeIcon?.setImageResource(
            if (liked) R.drawable.favorite_flat_red else
                R.drawable.favorite_flat_black
        )

        // With no likes the label shows a single space rather than a number.
        binding?.likeCount?.setText(
            if (likes > 0) likes.toString() else " "
        )

        binding?.commentCount?.setText(
            if (post.commentsCount > 0) post.commentsCount.toString() else ""
        )

        // Signed-in branch: shows both list tabs, wires every interactive control and fills the
        // list chosen by startingList.
        if (user != null) {
            binding?.commentsButton?.visibility = View.VISIBLE
            showCommentCount(
                post.commentsCount,
                startingList == 0
            )

            binding?.commentsButton?.setOnClickListener(
                ListenerWrapper(PostDetailAction(this, 1))
            )

            binding?.likesButton?.visibility = View.VISIBLE
            showLikeCount(likes, startingList == 1)

            binding?.likesButton?.setOnClickListener(
                ListenerWrapper(
                    PostDetailAction(this, 2)
                )
            )

            // Touch gestures on the image are handled only for non-video posts; the detector gets
            // events through TouchWrapper.
            if (!post.isVideo()) {
                val gestureDetector = GestureDetector(
                    requireContext(),
                    PostGestureListener(this, 0)
                )
                binding?.postImage?.setOnTouchListener(
                    TouchWrapper(
                        gestureDetector,
                        4
                    )
                )
            }

            binding?.likeIcon?.setOnClickListener(
                ListenerWrapper(
                    PostDetailAction(this, 3)
                )
            )

            // user is non-null inside this branch, so the !! holds here.
            binding?.sendCommentButton?.setOnClickListener(
                ListenerWrapper(
                    SocialActionDispatcher(6, this, user!!)
                )
            )

            binding?.recyclerView?.layoutManager =
                LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)

            binding?.recyclerView?.visibility = View.VISIBLE
            // The itemDecorationCount check keeps repeated binds from stacking spacing. 8 dp
            // becomes pixels via display density; at density 2.0 that is 16 px.
            if (binding?.recyclerView?.itemDecorationCount == 0) binding?.recyclerView?.addItemDecoration(
                SpacingItemDecoration(
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        8.0f,
                        requireContext().resources.displayMetrics
                    ).toInt()
                )
            )

            if (startingList == 0) showComments() else showLikes()

        } else {
            // Signed-out branch: hides the list and both tabs, and the send button gets an
            // ActionHandler in place of the comment sender.
            binding?.recyclerView?.visibility = View.GONE

            binding?.sendCommentButton?.setOnClickListener(
                ListenerWrapper(
                    ActionHandler(
                        17
                    )
                )
            )

            binding?.commentsButton?.visibility = View.GONE

            binding?.likesButton?.visibility = View.GONE
        }
    }

    /**
     * For the viewer's own id it opens the profile through navigation and dismisses the dialog.
     * The isAdded and isStateSaved guard avoids fragment transactions after state is saved, which
     * FragmentManager rejects. For another id it reads that user's document, with a source chosen
     * per "user_$id", and hands the result and args to the dispatcher.
     */
    fun openUserProfile(id: String?, args: NavigationArgs?) {
        if (id == user?.id) {
            if (isAdded && !isStateSaved) {
                navigation.openProfile(
                    user,
                    args,
                    false,
                    viewModel.initProfileTab
                )
                dismiss()
            }
        } else {
            val context = context
            if (context != null) {
                val source = Analytics.getSource(context, "user_$id")
                Analytics.users().document(id!!)
                    .get(source)
                    .addOnSuccessListener(
                        TaskSuccessListener(
                            SocialActionDispatcher(7, this, args),
                            21
                        )
                    )

                Analytics.logEvent(context, "social_db_read_post_profile_tap", source, 1)
            }
        }
    }

    /**
     * Highlights the comments tab and recounts likes for the plain likes tab. The snapshot query
     * is attached only once per view and orders the post's comments newest first; each snapshot
     * goes to SnapshotCallback.
     */
    fun showComments() {
        showCommentCount(post.commentsCount, true)
        var count = 0
        if (post.likes != null) {
            for ((_, likeVal) in post.likes!!) {
                if (likeVal) {
                    count++
                }
            }
        }
        showLikeCount(count, false)
        if (commentsListener == null) {
            commentsListener = Analytics.comments()
                .whereEqualTo("postId", post.id)
                .orderBy("timestamp", Query.Direction.DESCENDING)
                .addSnapshotListener(SnapshotCallback(this, 1))
        }

        startingList = 0
        binding?.recyclerView?.adapter = commentAdapter
    }

    /**
     * Fetches liked users only when the loaded list exists but is empty and some like is true. For
     * 23 liking ids that means three whereIn queries of 10, 10 and 3, each handled as it succeeds.
     * Otherwise it resubmits what is already loaded.
     */
    fun showLikes() {
        var count = 0
        if (post.likes != null) {
            for ((_, likeVal) in post.likes!!) {
                if (likeVal) {
                    count++
                }
            }

        }
        showCommentCount(post.commentsCount, false)
        showLikeCount(count, true)

        val loadedUsers = likedUsers.value
        if (loadedUsers != null && loadedUsers.isEmpty() && count > 0) {
            val likes = post.likes
            if (likes != null) {
                // Liked users are fetched in batches of ten ids
                for (ids: List<String> in likes.filterValues { it }.keys.chunked(10)) {
                    Analytics.users()
                        .whereIn("id", ids)
                        .get(Source.DEFAULT)
                        .addOnSuccessListener(
                            TaskSuccessListener(
                                PostDetailAction(this, 5),
                                22
                            )
                        )
                }
            }
        } else {
            // a copy: the list adapter compares with the list it holds, which a like must not change
            likesAdapter.submitList(likedUsers.value?.let { ArrayList(it) })
        }

        startingList = 1
        binding?.recyclerView?.adapter = likesAdapter
    }

    /**
     * Does nothing when signed out. The dotted field path "likes.<id>" makes Firestore update only
     * that map entry, leaving other users' likes untouched.
     */
    fun toggleLike() {
        if (user == null) {
            return
        }
        Analytics.posts().document(post.id)
            .update("likes.${user!!.id}", !liked)
        val context = context
        if (context != null) {
            Analytics.logEvent(context, "social_db_write_post_like", Source.DEFAULT, 1)
        }

        if (post.likes != null) {
            // The same change is made on the local post, so counts and the result bundle reflect
            // it without a reload.
            post.likes!![user!!.id] = !liked
        } else {
            val hashMap = HashMap<String, Boolean>()
            hashMap[user!!.id] = !liked
            post.likes = hashMap
        }

        // The opener gets the changed post under "post", plus its list position when the arguments
        // carry one that is 0 or more.
        val bundle = Bundle()
        bundle.putParcelable("post", post)
        var listPosition = -1
        if (arguments != null) {
            listPosition = requireArguments().getInt("listPosition", -1)
        }

        if (listPosition >= 0) {
            bundle.putInt("listPosition", listPosition)
        }

        resultData = bundle
        resultCode = 321

        // liked still holds the state before this toggle, so !liked means the viewer just liked.
        // The viewer then goes to the front of the list; an unlike removes every entry with the
        // viewer's id.
        if (!liked) {
            val value = likedUsers.value
            if (value != null) {
                value.add(0, user!!)
                likedUsers.setList(
                    value
                )
            }

            (analyticsCenter as AnalyticsRegistry)
                .getAnalytics("firebase")
                ?.logEvent(
                    null,
                    "social_like_from_details"
                )
        } else {
            likedUsers.value?.let { users -> users.removeAll { it.id == user!!.id }; likedUsers.setList(users) }
        }

        // The icon follows the new state, which is the opposite of liked at this point.
        binding?.likeIcon?.setImageResource(
            if (!liked) R.drawable.favorite_flat_red
            else R.drawable.favorite_flat_black
        )

        // Recount from the updated map; this also sets liked to the new state, ready for the next
        // toggle.
        var likes = 0
        if (post.likes != null) {
            for ((id, value) in post.likes!!) {
                if (id == user!!.id) {
                    liked = value
                }
                if (value) {
                    likes++
                }
            }

        }

        // Unlike bindPost, a zero count here gives an empty label.
        binding?.likeCount?.setText(if (likes == 0) "" else likes.toString())
        showLikeCount(likes, startingList == 1)
    }

    /**
     * Returns early without a view. Selected means gold text and bold over the whole label;
     * otherwise white plain text. count fills the label's format argument.
     */
    fun showCommentCount(count: Long, selected: Boolean) {
        val textView = binding?.commentsButton ?: return

        val text = if (selected) {
            val context = context
            if (context != null) {
                val v: TextView? = binding?.commentsButton
                v?.setTextColor(ContextCompat.getColor(context, R.color.app_gold))
            }

            SpannableString(getString(R.string.social_post_comment_count_label, count))
                .apply {
                    setSpan(StyleSpan(Typeface.BOLD), 0, length, 0)
                }
        } else {
            val context = context
            if (context != null) {
                val v: TextView? = binding?.commentsButton
                v?.setTextColor(ContextCompat.getColor(context, R.color.app_white))
            }

            getString(R.string.social_post_comment_count_label, count)
        }

        textView.setText(text)
    }

    /**
     * Mirrors showCommentCount for the likes tab, with the same colours and bold span.
     */
    fun showLikeCount(count: Int, selected: Boolean) {
        val textView = binding?.likesButton ?: return

        val text = if (selected) {
            val context = context
            if (context != null) {
                val v: TextView? = binding?.likesButton
                v?.setTextColor(ContextCompat.getColor(context, R.color.app_gold))
            }

            SpannableString(getString(R.string.social_post_like_count_label, count))
                .apply {
                    setSpan(StyleSpan(Typeface.BOLD), 0, length, 0)
                }
        } else {
            val context = context
            if (context != null) {
                val v: TextView? = binding?.likesButton
                v?.setTextColor(ContextCompat.getColor(context, R.color.app_white))
            }
            getString(R.string.social_post_like_count_label, count)
        }

        textView.setText(text)
    }

    /**
     * Needs both a viewer and a view. The button's text, background and toggle mode depend on
     * whether the viewer's followingIds contains the author: mode 0 when already following, 1
     * otherwise.
     */
    fun bindFollowButton() {
        val currentUser = user ?: return
        val followButton = binding?.followButton ?: return
        val id = post.userId
        if (currentUser.followingIds.contains(id)) {
            followButton.setText(R.string.social_post_following)
            followButton.setBackgroundResource(R.drawable.white_small_corner_rounded_background)
            followButton.setOnClickListener(
                ListenerWrapper(
                    FollowToggleAction(
                        currentUser, id, followButton, this, 0
                    )
                )
            )
        } else {
            followButton.setText(R.string.social_post_follow)
            followButton.setBackgroundResource(R.drawable.button_background)
            followButton.setOnClickListener(
                ListenerWrapper(
                    FollowToggleAction(currentUser, id, followButton, this, 1)
                )
            )
        }
    }

    /**
     * Handles only RESULT_OK. Request 123 carries an edited post, read through SocialPostParcels
     * on API 33 and above, which refreshes the description and tag chips. It also sets resultCode
     * 321 so the opener knows the post changed.
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            val socialPost: SocialPost? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (data != null) SocialPostParcels.readPost(data) else null
            } else {
                if (data != null) data.getParcelable("post") else null
            }
            if (socialPost == null) return
            binding?.description?.setText(socialPost.description)
            val description = socialPost.description
            binding?.description?.setVisibility(
                if (description == null || description.isBlank()) View.GONE else View.VISIBLE
            )

            binding?.tagGroup?.removeAllViews()
            if (socialPost.tags != null) {
                for (tag in socialPost.tags!!) {
                    if (tag != TagConstants.get()) {
                        val chip = TagEditor(requireContext())
                        chip.text = tag
                        binding?.tagGroup?.addView(chip)
                    }
                }
            }
            this.resultCode = 321
        }
        // Request 213 shows the moderation notice; the toast uses the application context rather
        // than the fragment's.
        if (requestCode == 213 && resultCode == Activity.RESULT_OK) {
            val context: Context? = getContext()
            if (context != null) {
                context.getApplicationContext().also { appContext ->
                    if (appContext != null) {
                        Toast.makeText(appContext, R.string.saved_added_moderation, Toast.LENGTH_LONG)
                            .show()
                    }
                }
            }
        }
        // Request 231 shows the error message, again through the application context.
        if (requestCode == 231 && resultCode == Activity.RESULT_OK) {
            val context: Context? = getContext()
            if (context != null) {
                context.getApplicationContext().also { appContext ->
                    if (appContext != null) {
                        Toast.makeText(appContext, R.string.error_message, Toast.LENGTH_LONG)
                            .show()
                    }
                }
            }
        }
    }

    /**
     * Adopts the user from the event and rebinds all user-dependent views.
     */
    @Subscribe
    fun onEvent(event: ActivityReloadEvent) {
        this.user = event.user
        bindPost()
    }

    /**
     * Treats the viewer as signed out and rebinds, which hides the lists and tabs.
     */
    @Subscribe
    fun onEvent(event: ActivityListResetEvent) {
        user = null
        bindPost()
    }

    /**
     * Registering here and unregistering in onStop limits event delivery to the started state,
     * when the binding exists.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
        binding?.mapView?.onStart()
    }

    override fun onStop() {
        binding?.mapView?.onStop()
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /**
     * Stored under the key onCreateView reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("startingList", startingList)
        super.onSaveInstanceState(outState)
    }

    /**
     * Releases the player and the Firestore listener before the binding goes. This stops callbacks
     * into a fragment without views, and a null commentsListener lets the next view attach a new
     * one.
     */
    override fun onDestroyView() {
        videoPlayer?.release()
        videoPlayer = null
        commentsListener?.remove()
        commentsListener = null
        binding?.recyclerView?.adapter = null
        binding?.mapView?.onDestroy()
        binding = null
        super.onDestroyView()
    }

    /**
     * onPause, onResume and onLowMemory only forward to the MapView; the binding may already be
     * gone.
     */
    override fun onPause() {
        binding?.mapView?.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        binding?.mapView?.onResume()
    }

    override fun onLowMemory() {
        binding?.mapView?.onLowMemory()
        super.onLowMemory()
    }
}
