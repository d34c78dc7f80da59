/*
 * Binds social feed entries into RecyclerView rows and picks a log-in row or a post row from each
 * item's type. For a post, bindPostView chooses the shared* fields when sharedUserId is non-blank,
 * and otherwise the post's own fields. It then fills in the header, image, category chip,
 * description, place text, map marker, share block, counters and handlers, and resets each view on
 * both branches because holders are recycled. The signed-in user's id, read once at construction,
 * decides the like state and whether image touches go through a gesture detector or become plain
 * clicks. Partial rebinds with payloads either rebind a whole post or check where the like button
 * sits on screen to start a prompt animation.
 */
package app.social.feed

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.AnimationDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import kotlin.jvm.internal.Ref
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.SocialPost
import feed.BaseListAdapter
import feed.FeedItem
import app.premium.SocialBadgeController
import app.shared.TemperatureFormatter
import app.ui.CategoryLoader
import app.ui.ClickAction
import app.events.EventUtils
import whitelist.ClickListenerWrapper
import units.DegreeStyle
import databinding.PostBinding
import viewbinding.SocialLogBinding
import listeners.ActionClickListener
import geo.flagEmoji
import colors.TemperatureColors
import images.ImageUtils

/**
 * Takes a temperature formatter for the map marker and a category source for the category chip;
 * both are used only in post rows.
 */
class SocialFeedAdapter(
    val context: Context,
    private val weatherDataFormatter: TemperatureFormatter,
    val userManagerRepository: SocialBadgeController,
    private val socialCategoriesRepository: CategoryLoader
) : BaseListAdapter<SocialPost>(SocialPost::class.java) {

    /**
     * Built lazily on the first post holder creation, then handed to every PostViewHolder, so all
     * post rows share the same two drawable instances.
     */
    private val shimmerDrawable by lazy { buildShimmerDrawable(context) }
    private val placeholderDrawable by lazy { buildPlaceholderDrawable(context) }

    /**
     * Set once in init and null when nobody is signed in; the two gesture fields below are then
     * null as well.
     */
    var currentUserId: String? = null
    var gestureListener: PostGestureListener2? = null
    var gestureDetector: GestureDetector? = null

    private val highlightSpan = ForegroundColorSpan(ContextCompat.getColor(context, R.color.byss_hyper_blue))
    private val highlightColor = ContextCompat.getColor(context, R.color.byssPremiumYellow)
    private val premiumBadgeText: SpannableString

    init {

        // Reads the user from the FirebaseApp named "social"; FirebaseApp.getInstance throws
        // IllegalStateException if that app was not initialized before this adapter is
        // constructed.
        val firebaseUser = FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).currentUser
        currentUserId = firebaseUser?.uid

        // The listener and detector exist only when there is a user; bindPostView tests
        // gestureDetector to choose between a touch listener and a click listener on the image.
        if (currentUserId != null) {
            gestureListener = PostGestureListener2(currentUserId!!)
            gestureDetector = GestureDetector(context, gestureListener!!)
        }

        // The color span runs from index 2 to the end, so the premium string must be at least two
        // characters long or setSpan throws.
        premiumBadgeText = SpannableString(context.getString(R.string.premium)).apply {
            setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.premiumColor)),
                2, this.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
    }

    /**
     * Feed items of type 1 map to the log-in row and anything else, a null item included, maps to
     * a post row; these values must match the branches in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        val feedItem = getItem(position) as FeedItem?
        return when (feedItem?.type) {
            1 -> 1
            else -> 0
        }
    }

    /**
     * Only log-in holders are wired here; any other holder passed as the empty item is left
     * untouched.
     */
    override fun bindEmptyItem(holder: RecyclerView.ViewHolder) {
        if (holder is LogInViewHolder) {
            holder.logInButton.setOnClickListener(ClickAction(3))
        }
    }

    override fun bindItem(holder: RecyclerView.ViewHolder, position: Int, model: SocialPost) {
        if (holder is PostViewHolder) {
            bindPostView(holder, position, model)
        }
    }

    /**
     * Every view gets a value on each branch, because a recycled holder still shows whatever the
     * previous post set.
     */
    private fun bindPostView(holder: PostViewHolder, position: Int, post: SocialPost) {
        // A blank id counts as not shared, so sharedUserId " " makes every primary* value come
        // from the post's own fields.
        val isSharedPost = !post.sharedUserId.isNullOrBlank()
        val primaryUserId = if (isSharedPost) post.sharedUserId else post.userId
        val primaryUserName = if (isSharedPost) post.sharedUserName else post.userName
        val primaryUserPhoto = if (isSharedPost) post.sharedUserPhotoUrl else post.userPhotoUrl
        val primaryDescription = if (isSharedPost) post.sharedDescription else post.description
        val primaryTimestamp = if (isSharedPost) post.sharedTimestamp else post.timestamp
        val primaryIsPremium = if (isSharedPost) post.sharedIsPremium else post.isPremium

        val isVideo = post.isVideo()
        val likeAnimationView = holder.likeAnimationView
        // Videos show a half-transparent play overlay with no background. Images hide the overlay
        // and put holder.likeAnimation back as its background, undoing what a previous video bind
        // changed.
        if (isVideo) {
            likeAnimationView.apply {
                visibility = View.VISIBLE
                setImageResource(R.drawable.doubletap_play)
                alpha = 0.5f
                background = null
            }
        } else {
            likeAnimationView.apply {
                visibility = View.GONE
                setImageDrawable(null)
                alpha = 1f
                background = holder.likeAnimation
            }
        }

        // This local value shadows the field of the same name and colors both the profile name and
        // the description.
        val highlightColor = ContextCompat.getColor(context, R.color.byssPremiumYellow)
        holder.profileName.setTextColor(highlightColor)

        // For the badge account a star is appended and highlightSpan covers only that last
        // character; the name "Name" becomes "Name ✪" (length 6), with the span on [5, 6).
        val isBadgeUser =
            (primaryUserId == BADGE_USER_ID)
        if (isBadgeUser) {
            val nameWithBadge = "$primaryUserName ✪"
            val spannableName = SpannableString(nameWithBadge).apply {
                setSpan(highlightSpan, this.length - 1, this.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            holder.profileName.text = spannableName
        } else {
            holder.profileName.text = primaryUserName
        }

        // Newlines in the location become spaces, and a null location becomes empty text so the
        // recycled view is cleared.
        holder.location.text = (post.location?.replace("\n", " ") ?: "")
        holder.timestamp.text =
            EventUtils.formatTimeAgo(holder.itemView.context, primaryTimestamp)

        val profilePicView = holder.profilePic
        // A null or blank URL skips Glide and sets the default picture directly.
        if (!primaryUserPhoto.isNullOrBlank()) {
            Glide.with(context.applicationContext)
                .load(primaryUserPhoto)
                .circleCrop()
                .placeholder(R.drawable.profile_picture)
                .transform(ImageUtils.imageTransformation())
                .into(profilePicView)
        } else {
            profilePicView.setImageResource(R.drawable.profile_picture)
        }

        val premiumCrown = holder.premiumCrown
        // The crown needs the primary premium flag, an expiration time in milliseconds later than
        // now, and a non-badge author. The expiration and the author id are read from the post
        // itself, not from the primary* values.
        if (primaryIsPremium && post.premiumExpirationTimestamp > System.currentTimeMillis() && post.userId != BADGE_USER_ID) {
            premiumCrown.visibility = View.VISIBLE
            profilePicView.setBackgroundResource(R.drawable.circle_premium_shape)
        } else {
            premiumCrown.visibility = View.GONE
            profilePicView.background = null
        }

        val postImageView = holder.postImage
        // The ratio is "W:H" and the height becomes scaledDensity / W * H; with scaledDensity 1080
        // and "4:5", that is 1080 / 4 * 5 = 1350. Non-numeric parts throw NumberFormatException,
        // and a null ratio or one with fewer than two parts leaves the height from the previous
        // bind.
        post.imageDimensionRatio?.split(':')?.let { parts ->
            if (parts.size >= 2) {
                val ratioX = parts[0].toFloat()
                val ratioY = parts[1].toFloat()
                val imageHeight = (holder.scaledDensity / ratioX * ratioY).toInt()
                val params = postImageView.layoutParams
                params.height = imageHeight
                postImageView.layoutParams = params
            }
        }

        Glide.with(context.applicationContext)
            .load(post.imageUrl)
            .placeholder(R.color.image_placeholder_bg)
            .transform(ImageUtils.imageTransformation())
            .into(postImageView)

        // Every view listed in the constraint group gets the same handler, so a tap anywhere on
        // the profile area runs one action.
        val onClickListener = PostActionHandler(post, 0)
        holder.profileGroup.referencedIds.forEach {
            holder.profileGroup.rootView.findViewById<View>(it)
                ?.setOnClickListener(ActionClickListener(onClickListener, 14))
        }

        // This category takes precedence over the other selected ones
        val selectedFor = post.categories["selectedFor"]
        // The one fixed id is looked up directly and wins even if that category is not visible.
        // Otherwise the first visible repository category whose id appears in selectedFor is used,
        // in the map's iteration order.
        val category = if (!selectedFor.isNullOrEmpty()) {
            if (selectedFor.contains("642b8a677df04ada9302cbc762813c66")) {
                socialCategoriesRepository.categories["642b8a677df04ada9302cbc762813c66"]
            } else {
                socialCategoriesRepository.categories.values.find { selectedFor.contains(it.id) && it.visible }
            }
        } else null

        if (category != null) {
            holder.categoryGroup.visibility = View.VISIBLE
            // The icon is chosen by category id, and any id not listed falls back to the general
            // icon.
            val iconRes = when (category.id) {
                "A72EED7A40FF438C9C8CEFBD69676193" -> R.drawable.ic_category_creative_arts
                "B10B102B281648559D40862712B88F8C" -> R.drawable.ic_category_nostalgia
                "94093EF2A8A3413D9547FE1D5F95FD95" -> R.drawable.ic_category_angst
                "82DAC1C094874D2DAAC597BD3F427385" -> R.drawable.ic_category_docu_art
                "B487E441B7194413AD9BE4E13137EDAC" -> R.drawable.ic_category_music
                "49ACBDE2E8B2451EA7DEE238CD8C4E0F" -> R.drawable.ic_category_tech
                "2420df0f589f415c8c4b260a96bdec30" -> R.drawable.ic_category_history
                "58517906AE1F496C827A43973CE028E2" -> R.drawable.ic_category_travel_vlog
                "27845453081B463A9D54076C7D2FB39C" -> R.drawable.ic_category_food_drinks
                "E74B2788FA2E4714AB7461630D7B5D2C" -> R.drawable.ic_category_politics
                "4DABFBBFDBA44C04A91F620E7C82C859" -> R.drawable.ic_category_nsfw
                "E87F964D382D44F19C30FBAF3A1BFD86" -> R.drawable.ic_category_spam
                "cohSqywO8xydmwoGH3Qs" -> R.drawable.ic_category_health_fitness
                "5a6ba013217943a697af3bceacc9db99" -> R.drawable.ic_category_fashion_style
                "642b8a677df04ada9302cbc762813c66" -> R.drawable.ic_category_daily_life_vlog
                else -> R.drawable.ic_category_general
            }
            holder.categoryBackground.setImageResource(iconRes)
            holder.categoryName.setText(category.name)
            holder.categoryType.setText(category.type)
        } else if (post.featured && post.userId != BADGE_USER_ID) {
            holder.categoryGroup.visibility = View.VISIBLE
            holder.categoryBackground.setImageResource(R.drawable.ic_category_general)
            holder.categoryName.setText(R.string.category_featured_name)
            holder.categoryType.setText(R.string.category_featured_subtext)
        } else {
            holder.categoryGroup.visibility = View.GONE
        }

        val descriptionView = holder.postDescription
        if (primaryDescription.isNullOrEmpty()) {
            descriptionView.visibility = View.GONE
            descriptionView.setOnClickListener(null)
        } else {
            descriptionView.visibility = View.VISIBLE
            descriptionView.text = "\"$primaryDescription\""

            // The posted runnable runs after layout, so the TextView's layout exists. If the last
            // line is ellipsized, it keeps the displayed length minus the ellipsized count,
            // clamped to the description length, then trims trailing non-letter, non-digit
            // characters and adds " […]" inside the quotes. For a 100-character description, the
            // displayed text is 102 characters; with 40 ellipsized, the first 62 are kept.
            descriptionView.post {
                val layout = holder.postDescription.layout
                if (layout != null) {
                    val lineCount = layout.lineCount
                    if (lineCount > 0) {
                        val ellipsisCount = layout.getEllipsisCount(lineCount - 1)
                        if (ellipsisCount > 0) {
                            val visibleCount = (holder.postDescription.text.length - ellipsisCount)
                                .coerceIn(0, primaryDescription.length)
                            val prettyString = primaryDescription.substring(0, visibleCount)
                                .replace(Regex("[^\\p{L}\\p{N}]+$"), "")
                            holder.postDescription.text = "\"$prettyString […]\""
                        }
                    }
                }
            }
        }
        // Set on every bind, even when the description is hidden.
        descriptionView.setTextColor(highlightColor)

        // The locality is bold, with the country on the next line; when only a country exists, the
        // country is bold. "Oslo" and "Norway" give a bold "Oslo", then "\nNorway", then a space
        // and the flag.
        val cityText = SpannableStringBuilder()
        val engLocality = post.engLocality
        val engCountry = post.engCountry
        if (engLocality != null) {
            cityText.append(engLocality)
            cityText.setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                engLocality.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            if (engCountry != null) {
                cityText.append('\n')
                cityText.append(engCountry)
            }
        } else if (engCountry != null) {
            cityText.append(engCountry)
            cityText.setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                engCountry.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        val isoCountryCode = post.isoCountryCode
        if (isoCountryCode != null) {
            // The separating space goes in only when there is text before the flag, so a post with
            // only a country code shows just the flag.
            if (cityText.isNotBlank()) {
                cityText.append(" ")
            }
            cityText.append(flagEmoji(isoCountryCode))
        }
        holder.postCity.text = cityText

        // The coordinates are stored on the holder before the map visibility is decided, so hidden
        // rows carry them too.
        holder.latitude = post.latitude
        holder.longitude = post.longitude
        // If either coordinate is exactly 0.0, the map is hidden.
        if (post.latitude == 0.0 || post.longitude == 0.0) {
            holder.mapLayout.visibility = View.GONE
        } else {
            holder.mapLayout.visibility = View.VISIBLE
            // The map reference can be null, and then the camera is not moved during this bind.
            holder.map?.moveCamera(CameraUpdateFactory.newLatLng(LatLng(post.latitude, post.longitude)))
            // displayTemperature takes priority, and temperature is used only when it is null.
            val temperature = post.displayTemperature ?: post.temperature
            val mapMarker = holder.mapMarker
            if (temperature != null) {
                // The background is reset before tinting so the tint applies to a fresh circle.
                // With no temperature, the marker shows no text and an empty circle.
                mapMarker.setBackgroundResource(R.drawable.circle_shape)
                mapMarker.background?.setTint(TemperatureColors.colorFor(temperature))
                mapMarker.text = weatherDataFormatter.formatTemperature(temperature, DegreeStyle.SHORT)
            } else {
                mapMarker.text = null
                mapMarker.setBackgroundResource(R.drawable.circle_empty)
            }
        }

        val shareLayout = holder.shareLayout
        // The share block shows the post's own userName, userPhotoUrl, description and timestamp,
        // while the header above shows the primary* values.
        if (isSharedPost) {
            shareLayout.visibility = View.VISIBLE
            shareLayout.setOnClickListener(ClickListenerWrapper(PostActionHandler(post, 1)))

            val context = holder.itemView.context
            holder.shareTimestamp.text =
                EventUtils.formatTimeAgo(context, post.timestamp)

            if (!post.userPhotoUrl.isNullOrBlank()) {
                // This premium check reads only isPremium and the badge id, with no expiration
                // test.
                if (post.isPremium && post.userId != BADGE_USER_ID) {
                    holder.sharePic.setBackgroundResource(R.drawable.circle_premium_shape)
                    holder.sharePremiumCrown.visibility = View.VISIBLE
                } else {
                    holder.sharePic.background = null
                    holder.sharePremiumCrown.visibility = View.GONE
                }
                // this.context is the adapter's context; the local context above shadows it inside
                // this branch.
                Glide.with(this.context.applicationContext)
                    .load(post.userPhotoUrl)
                    .circleCrop()
                    .into(holder.sharePic)
            } else {
                holder.sharePic.background = null
                // The default picture is loaded through Glide rather than set directly, so Glide
                // replaces any request still pending on sharePic from a recycled bind.
                Glide.with(this.context.applicationContext).load(R.drawable.profile_picture).into(holder.sharePic)
            }

            val isBadgeUser = (post.userId == BADGE_USER_ID)
            if (isBadgeUser) {
                val nameWithBadge = "${post.userName} ✪"
                val spannableName = SpannableString(nameWithBadge).apply {
                    setSpan(highlightSpan, this.length - 1, this.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                holder.shareName.text = spannableName
            } else {
                holder.shareName.text = post.userName
            }

            holder.shareDescription.text = (post.description)

        } else {
            shareLayout.visibility = View.GONE
        }

        // One mutable box is handed to the like click handler and the touch listener, so a value
        // written through either is visible to the other.
        val isLiked = Ref.BooleanRef()
        var likeCount = 0
        val likes = post.likes
        if (likes != null) {
            // Only true entries are counted, and the current user's own entry sets isLiked; {a:
            // true, b: false, me: true} gives a count of 2 and liked = true.
            for ((userId, liked) in likes.entries) {
                if (userId == currentUserId) isLiked.element = liked
                if (liked) likeCount++
            }
        }
        // A count of zero shows a single space, while a zero comment count below shows empty text.
        holder.likeCount.text = if (likeCount > 0) likeCount.toString() else " "

        holder.commentCount.text =
            if (post.commentsCount > 0) post.commentsCount.toString() else ""
        holder.feedbackButton.setImageResource(if (post.commentsCount > 0) R.drawable.top_bar_message_feedback_dot else R.drawable.top_bar_message_feedback)

        val likeIconRes = if (isLiked.element) R.drawable.like_byss else R.drawable.like_icon
        holder.favoriteButton
            .apply { setImageResource(likeIconRes) }
            .setOnClickListener(
                ClickListenerWrapper(PostLikeClickHandler(this, isLiked, holder, post, position))
            )

        // With a detector, image touches go to PostTouchListener, which gets the shared like box.
        // Without one, a plain click handler with action 0 is set instead.
        gestureDetector?.let { detector ->
            holder.postImage.setOnTouchListener(
                PostTouchListener(
                    this,
                    holder,
                    post,
                    position,
                    isLiked,
                    detector
                ))
        } ?: run {
            postImageView.setOnClickListener(ClickListenerWrapper(PostClickHandler(post, position, 0)))
        }

        // The feedback button uses the same handler type as the image click, with action 1.
        holder.feedbackButton.setOnClickListener(
            ClickListenerWrapper(PostClickHandler(post, position, 1))
        )
        holder.menuButton.setOnClickListener(
            PostMenuClickListener(holder, this, post, position)
        )
    }

    /** Posts here are shown as images: the feed has no video player to start or pause. */
    fun playPlayerAtCurrentPosition() {}

    fun pausePlayer() {}

    /**
     * View type 1 inflates the log-in layout. Anything else builds a post holder with the parent's
     * measured width, which is 0 if the parent has not been measured yet.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> {
                val binding = SocialLogBinding.bind(
                    LayoutInflater.from(parent.context).inflate(R.layout.social_log_in, parent, false)
                )
                LogInViewHolder(binding)
            }

            else -> {
                val binding = PostBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                PostViewHolder(
                    binding,
                    parent.measuredWidth.toFloat(),
                    shimmerDrawable,
                    placeholderDrawable
                )
            }
        }
    }

    /**
     * Empty payloads fall through to a full bind in the base class. Otherwise only the first
     * payload is read, and non-post holders are ignored.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else if (holder is PostViewHolder) {
            when (val payload = payloads[0]) {
                is SocialPost -> bindPostView(holder, position, payload)
                is VisibilityListener -> {
                    // The like prompt starts only when the button's top edge lies between half the
                    // screen height and the full screen height. With heightPixels 2000 the
                    // threshold is 1000, so a top edge at y 1400 starts the animation and reports
                    // true. A background that is not an AnimationDrawable makes the cast throw.
                    val location = IntArray(2)
                    holder.favoriteButton.getLocationOnScreen(location)
                    val displayMetrics = context.resources.displayMetrics
                    val thresholdHeight = (displayMetrics.heightPixels * 0.5).toInt()
                    val buttonYPosition = location[1]
                    if (buttonYPosition >= thresholdHeight && buttonYPosition <= displayMetrics.heightPixels) {
                        (holder.likePromptView.background as AnimationDrawable?)?.apply {
                            // setVisible(true, true) restarts the animation from its first frame
                            // before start runs it.
                            setVisible(true, true)
                            start()
                        }
                        payload.onVisibilityChecked(true)
                    } else {
                        payload.onVisibilityChecked(false)
                    }
                }
            }
        }
    }

    /**
     * BADGE_USER_ID controls the star after the name, and it also suppresses the crown and the
     * featured chip for that account.
     */
    companion object {
        // Posts by this account get a star badge next to the name
        private const val BADGE_USER_ID = "z7HOPtom6DWfqdK3s4RK82dI8C22"
    }
}
