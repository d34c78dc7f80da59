/*
 * Binds a paged feed of social photo posts into a RecyclerView, using one view type for posts and
 * another for a sign-in prompt, chosen by the item's numeric type field. Binding runs through
 * bindPost, which fills a PostViewHolder from a SocialPost, showing the sharer's fields when the
 * post is a reshare. It also installs listeners that write likes to Firestore and publish clicks,
 * menu choices, profile taps and login requests on the default EventBus. A single
 * PostGestureListener serves every holder, so each touch on a post image first loads that row's
 * post, position and like state into it before the GestureDetector sees the event. Partial rebinds
 * arrive as payloads: a SocialPost rebinds the row, and a VisibilityListener checks where the like
 * button sits on screen.
 */
package mobi.cylerix.photoweather.features.social.post

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.Layout
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.common.base.application.WeatherShotApplication
import app.common.base.data.firestore.SocialFirestore
import app.common.base.events.LoadingStateChangedEvent
import app.common.base.events.LoginRequestEvent
import app.common.base.events.PostClickEvent
import app.common.base.events.PostLikedEvent
import app.common.base.events.PostMenuItemClickEvent
import app.common.base.events.ProfileClickEvent
import app.common.base.social.data.paging.PagingItem
import app.common.base.social.data.paging.PagingOptions
import app.common.base.storage.files.FileUtils
import app.common.base.ui.TemperatureFormatter
import app.common.base.ui.view.drawable.animation.CallbackAnimationDrawable
import app.common.base.utils.ClickHandler
import app.common.base.utils.TemperatureColors
import app.common.base.utils.TimestampFormatter
import app.common.base.weather.units.TemperatureStyle
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import java.util.HashMap
import java.util.concurrent.TimeUnit
import lib.shared.text.locale.CountryFlags
import mobi.cylerix.photoweather.application.MyApplication
import mobi.cylerix.photoweather.features.social.model.SocialPost
import mobi.cylerix.photoweather.features.social.paging.WeathershotPagingAdapter
import mobi.cylerix.weathershotapp.R
import n.l.c.z.i0
import org.greenrobot.eventbus.EventBus

/**
 * Needs a signed-in user of the Firebase app named "social" for likes and double taps; without
 * one, likes turn into login requests and the image takes plain clicks.
 */
class UserPostAdapter(
    private val context: Context,
    options: PagingOptions<SocialPost>
) : WeathershotPagingAdapter<SocialPost, RecyclerView.ViewHolder>(
    options
) {
    /**
     * Shared by every PostViewHolder; null when no user was signed in at construction, and then
     * the detector below is null too.
     */
    val gestureListener: PostGestureListener?
    val gestureDetector: GestureDetector?
    private val likeColorSpan: ForegroundColorSpan
    private val descriptionColor: Int
    private val temperatureFormatter: TemperatureFormatter
    /**
     * Localized "more" text, coloured from its third character on; its length is subtracted when
     * truncating descriptions.
     */
    private val moreLabel: SpannableString
    /**
     * Read once at construction, so signing in or out later is not reflected in this adapter.
     */
    private val currentUserId: String?
    var hasRecentPost = false
    @JvmField
    var fromProfile = false

    /**
     * Keeps the gesture listener's copy in step, since double-tap analytics read the listener's
     * flag rather than the adapter's.
     */
    fun setFromProfile(fromProfile: Boolean) {
        this.fromProfile = fromProfile
        gestureListener?.fromProfile = fromProfile
    }

    /**
     * Turns a confirmed single tap into PostClickEvent and a double tap into a like; its per-row
     * fields are overwritten by the image touch listener before each event, so they describe the
     * last touched row.
     */
    class PostGestureListener(val currentUserId: String) : GestureDetector.SimpleOnGestureListener() {
        var currentPost: SocialPost? = null
        var currentHolder: PostViewHolder? = null
        var position = -1
        var liked = false
        var fromProfile = false
        /**
         * Fires only once the double-tap window has passed, so a double tap does not also open the
         * post.
         */
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            val post = currentPost
            if (post != null) {
                EventBus.getDefault().post(PostClickEvent(post, position))
            }
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            // A double tap only adds a like; when the cached state is already liked, nothing
            // happens.
            if (!liked) {
                val post = currentPost
                if (post != null) {
                    // The dotted Firestore field path updates only this user's entry in the likes
                    // map, e.g. "likes.abc" to true, and leaves other entries untouched.
                    val map: Map<String, Any> = mapOf("likes.$currentUserId" to !liked)
                    val sharedPostId: String? = post.sharedPostId
                    // A reshare writes the like to the original post's document and leaves the
                    // local likes map unchanged; only a non-shared post also mirrors the like into
                    // post.likes, so a later rebind shows it.
                    if (!sharedPostId.isNullOrBlank()) {
                        SocialFirestore.posts().document(sharedPostId).update(map)
                    } else {
                        SocialFirestore.posts().document(post.id).update(map)
                        val likes: HashMap<String, Boolean>? = post.likes
                        if (likes != null) {
                            likes[currentUserId] = !liked
                        } else {
                            val newLikes = HashMap<String, Boolean>()
                            newLikes[currentUserId] = !liked
                            post.likes = newLikes
                        }
                    }
                    // The context comes from the last touched holder; without a holder the write
                    // is not logged.
                    val context = currentHolder?.itemView?.context
                    if (context != null) {
                        SocialFirestore.logWrite(
                            context,
                            "social_db_write_post_like",
                            i0.DEFAULT,
                            1
                        )
                    }
                    // The background is the CallbackAnimationDrawable set in PostViewHolder, which
                    // shows the overlay when the animation starts and hides it when it ends.
                    val likeAnimation = currentHolder?.likeAnimationView?.background as AnimationDrawable?
                    if (likeAnimation != null) {
                        // setVisible with restart true rewinds the frames, so a repeated like
                        // replays from the first frame.
                        likeAnimation.setVisible(true, true)
                        likeAnimation.start()
                    }
                    // With no current holder the chain yields null and analytics are skipped.
                    val application: MyApplication? =
                        currentHolder?.favoriteButton?.context?.applicationContext as MyApplication?
                    application?.analyticsCenter?.getTracker("firebase")
                        ?.logEvent(if (fromProfile) "social_like_from_profile" else "social_like_from_feed",
                            null)
                    // Flips the cached state; the next touch on the image overwrites it with the
                    // value captured when the row was last bound.
                    liked = !liked
                    EventBus.getDefault().post(PostLikedEvent(post, position))
                }
            }
            return true
        }

        /**
         * Returning true claims the gesture, so the detector keeps receiving the later events it
         * needs to recognise single and double taps.
         */
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

    }

    /**
     * An item whose type converts to 1 with toInt becomes the login prompt; any other type, a
     * missing type or a null item renders as a post.
     */
    override fun getItemViewType(position: Int): Int {
        val viewModel: PagingItem = getItem(position) as PagingItem? ?: return VIEW_TYPE_POST
        val postType: Number? = viewModel.type
        return if (postType != null && postType.toInt() == 1) {
            VIEW_TYPE_LOGIN
        } else VIEW_TYPE_POST
    }

    /**
     * Called by the paging base class for model items; non-post holders are ignored here.
     */
    override fun onBindModel(viewHolder: RecyclerView.ViewHolder, position: Int, post: SocialPost) {
        if (viewHolder is PostViewHolder) {
            bindPost(viewHolder, position, post)
        }
    }

    /**
     * An empty payload list falls back to the full bind through the base class; otherwise only the
     * first payload is examined.
     */
    override fun onBindViewHolder(
        viewHolder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(viewHolder, position, payloads)
        } else if (viewHolder is PostViewHolder) {
            val payload: Any? = payloads[0]
            if (payload is SocialPost) {
                bindPost(viewHolder, position, payloads[0] as SocialPost)
            } else if (payload is VisibilityListener) {
                // After the call, location[1] holds the top edge of the like button in screen
                // coordinates.
                val location = IntArray(2)
                viewHolder.favoriteButton.getLocationOnScreen(location)
                val heightPixels: Int = context.getResources().getDisplayMetrics().heightPixels
                val listener = payload as VisibilityListener?
                if ((heightPixels * 0.5).toInt() <= location[1] && location[1] <= heightPixels) {
                    // The prompt plays only in the visible case, but the listener is told the
                    // outcome either way.
                    val promptAnimation = viewHolder.likePromptView?.background as AnimationDrawable?
                    promptAnimation?.setVisible(true, true)
                    promptAnimation?.start()
                    listener!!.onVisibilityChanged(true)
                } else {
                    listener!!.onVisibilityChanged(false)
                }
            }
        }
    }

    /**
     * A post holder takes the parent's measured width at inflation time, and bindPost sizes every
     * image from that width; it is not refreshed if the RecyclerView later changes width.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_LOGIN) {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.photos_share_item, parent, false)
            LoginViewHolder(view)
        } else {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.holder_social_post_large, parent, false)
            PostViewHolder(view, parent.getMeasuredWidth().toFloat())
        }
    }

    /**
     * Every login row uses the single LoginClickListener object.
     */
    override fun onBindOtherItem(viewHolder: RecyclerView.ViewHolder, i: Int, model: PagingItem?) {
        if (viewHolder is LoginViewHolder) {
            viewHolder.loginButton.setOnClickListener(LoginClickListener)
        }
    }

    /**
     * On LOADED, reads the first item's "timestamp". hasRecentPost becomes true when that post is
     * more than 18 hours (64,800,000 ms) old, or when the list is empty. For example, 20 hours
     * gives true and 2 hours gives false. The flag keeps its previous value if the first item or
     * its timestamp is missing. The event is posted for every state, not only LOADED.
     */
    override fun onLoadingStateChanged(state: n.i.a.d.g.a_2) {
        if (state === n.i.a.d.g.a_2.LOADED) {
            val count: Int = getItemCount()
            if (count > 0) {
                val viewModel: PagingItem? = getItem(0) as PagingItem?
                if (viewModel != null) {
                    val timestamp: Number? = viewModel.getNumber("timestamp")
                    if (timestamp != null) {
                        val postTimestamp: Long = timestamp.toLong()
                        val now = System.currentTimeMillis()
                        hasRecentPost =
                            now - postTimestamp > TimeUnit.HOURS.toMillis(18)
                    }
                }
            } else {
                hasRecentPost = true
            }
        }
        EventBus.getDefault().post(LoadingStateChangedEvent(state))
    }

    /**
     * Holds every view of one post row plus its map state; imageWidth is the width each post image
     * is scaled to.
     */
    class PostViewHolder(itemView: View, val imageWidth: Float) : RecyclerView.ViewHolder(itemView) {
        /**
         * Null until getMapAsync delivers the map; bindPost moves the camera only once it is set.
         */
        var googleMap: GoogleMap? = null
        val profilePic: ImageView
        val premiumCrown: ImageView
        val profileName: TextView
        val timestamp: TextView
        val location: TextView
        val postImage: ImageView
        val editorsPick: TextView
        val likeAnimationView: ImageView?
        val likePromptView: ImageView?
        val description: TextView
        val feedbackButton: ImageView
        val menuButton: ImageView
        val favoriteButton: ImageView
        val likeCount: TextView
        val commentCount: TextView
        val mapLayout: ConstraintLayout
        val mapMarker: TextView
        val city: TextView
        val sharePhoto: ImageView
        val sharePremiumCrown: ImageView
        val shareProfileName: TextView
        val shareTimestamp: TextView
        val shareDescription: TextView
        val shareLayout: ViewGroup

        // Map fields
        var latitude = 0.0
        var longitude = 0.0
        val profilePanel: Group

        init {
            profilePic = itemView.findViewById(R.id.profile_pic)
            premiumCrown = itemView.findViewById(R.id.premium_crown)
            profileName = itemView.findViewById(R.id.profile_name)
            timestamp = itemView.findViewById(R.id.text_timestamp)
            location = itemView.findViewById(R.id.post_location)
            city = itemView.findViewById(R.id.post_city)
            postImage = itemView.findViewById(R.id.post_image)
            editorsPick = itemView.findViewById(R.id.editors_pick)

            likeAnimationView = itemView.findViewById(R.id.like_animation_view)
            likePromptView = itemView.findViewById(R.id.like_prompt_view)
            mapLayout = itemView.findViewById(R.id.map_layout)
            // The container takes clicks while the MapView itself does not.
            mapLayout.setClickable(true)
            val mapView = itemView.findViewById<MapView>(R.id.map_view)
            mapView.setClickable(false)
            mapView.b(null)
            // If the row was bound before the map loaded, the callback centres it on the stored
            // coordinates; the MapView is made visible only here.
            mapView.getMapAsync { map: GoogleMap ->
                this@PostViewHolder.googleMap = map
                map.e(null)
                if (latitude != 0.0 && longitude != 0.0) {
                    map.d(n.l.a.e.d.a_2.L(LatLng(latitude, longitude)))
                }
                mapView.visibility = View.VISIBLE
            }
            mapMarker = itemView.findViewById(R.id.map_marker)
            description = itemView.findViewById(R.id.post_description)
            feedbackButton = itemView.findViewById(R.id.btn_feedback)
            menuButton = itemView.findViewById(R.id.btn_post_menu)
            favoriteButton = itemView.findViewById(R.id.btn_favorite)
            likeCount = itemView.findViewById(R.id.like_count)
            commentCount = itemView.findViewById(R.id.comment_count)
            profilePanel = itemView.findViewById(R.id.profile_panel)
            shareLayout = itemView.findViewById(R.id.share_layout)
            sharePhoto = itemView.findViewById(R.id.share_profile_pic)
            sharePremiumCrown = itemView.findViewById(R.id.share_premium_crown)
            shareProfileName = itemView.findViewById(R.id.share_profile_name)
            shareTimestamp = itemView.findViewById(R.id.share_text_timestamp)
            shareDescription = itemView.findViewById(R.id.share_description)

            //Like animation
            val likeBackground = CallbackAnimationDrawable(
                itemView.context.resources
                    .getDrawable(R.drawable.like_animation, null) as AnimationDrawable
            )
            // Wrapping the frames in CallbackAnimationDrawable keeps the like overlay hidden
            // except while the animation runs.
            likeBackground.onAnimationStart = { likeAnimationView?.visibility = View.VISIBLE }
            likeBackground.onAnimationEnd = { likeAnimationView?.visibility = View.GONE }
            likeAnimationView?.background = likeBackground

            //Like prompt
            val promptBackground = CallbackAnimationDrawable(
                itemView.context.resources
                    .getDrawable(R.drawable.like_prompt_animation, null) as AnimationDrawable
            )
            // Same pattern for the prompt, which is played from the VisibilityListener payload.
            promptBackground.onAnimationStart = { likePromptView?.visibility = View.VISIBLE }
            promptBackground.onAnimationEnd = { likePromptView?.visibility = View.GONE }
            likePromptView?.background = promptBackground
        }
    }

    class LoginViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val loginButton: Button

        init {
            loginButton = itemView.findViewById(R.id.btn_log_in)
        }
    }

    /**
     * Fully rebinds a post row. Holders are recycled, so it must set or clear every view state.
     * The listeners it installs capture this post, this position and the like state computed
     * below. It is reached both from a normal bind and from a SocialPost payload, for example
     * after a like tap calls notifyItemChanged.
     */
    fun bindPost(holder: PostViewHolder, position: Int, post: SocialPost) {
        // A non-blank sharedUserId marks a reshare. The header then shows the sharer's name,
        // photo, text, time and premium flag, while the share box further down shows the original
        // post's fields.
        val isBaseItem = post.sharedUserId.isNullOrBlank()
        val userId: String? = if (isBaseItem) post.userId else post.sharedUserId
        val userName: String? = if (isBaseItem) post.userName else post.sharedUserName
        val userPhotoUrl: String? = if (isBaseItem) post.userPhotoUrl else post.sharedUserPhotoUrl
        val description: String? = if (isBaseItem) post.description else post.sharedDescription
        val timestamp: Long =
            if (isBaseItem) post.timestamp else post.sharedTimestamp
        val isPremium: Boolean = if (isBaseItem) post.isPremium else post.sharedIsPremium
        holder.profileName.setTextColor(
            ContextCompat.getColor(
                context,
                R.color.newColorTextPrimary
            )
        )
        // For this fixed user id, a ✪ follows the name, and the accent span covers only that last
        // character.
        if (userId == "z7HOPtom6DWfqdK3s4RK82dI8C22") {
            val name = SpannableString(userName + " ✪")
            name.setSpan(likeColorSpan, name.length - 1, name.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            holder.profileName.text = name
        } else {
            holder.profileName.text = userName
        }
        // Newlines in the location are flattened to spaces.
        val locationText: String = post.location ?: ""
        holder.location.setText(locationText.replace("\n", " "))
        holder.timestamp.setText(TimestampFormatter.format(holder.itemView.context, timestamp))
        // A null or blank photo URL loads the bundled circle icon instead.
        if (userPhotoUrl.isNullOrBlank()) {
            Glide.with(context.getApplicationContext()).load(R.drawable.ic_profile_circle)
                .into(holder.profilePic)
        } else {
            Glide.with(context.getApplicationContext()).load(userPhotoUrl).e().into(holder.profilePic)
        }
        val premiumCrown: ImageView = holder.premiumCrown
        // The crown appears only when the premium flag is set and the expiration timestamp is
        // still in the future, and not when post.userId is the fixed id; for a reshare, isPremium
        // comes from the sharer while the id check uses the original author.
        val premiumExpiration: Long = post.premiumExpirationTimestamp
        val isExpired = premiumExpiration > System.currentTimeMillis()
        if (isPremium && isExpired && post.userId != "z7HOPtom6DWfqdK3s4RK82dI8C22") {
            premiumCrown.visibility = View.VISIBLE
            holder.profilePic.setBackgroundResource(R.drawable.profile_premium_bg)
        } else {
            premiumCrown.visibility = View.GONE
            holder.profilePic.background = null
        }
        // The ratio string is "width:height", and the height is scaled to the holder's imageWidth;
        // e.g. imageWidth 1080 with "4:5" gives scale 270 and height 1350. Fewer than two parts
        // keeps the previous height, and a non-numeric part makes toFloat throw.
        val imageDimensionRatio: String? = post.imageDimensionRatio
        if (imageDimensionRatio != null) {
            val size: List<String> = imageDimensionRatio.split(':')
            if (size.size >= 2) {
                val scale = holder.imageWidth / (size[0]).toFloat()
                val layoutParams: ViewGroup.LayoutParams = holder.postImage.getLayoutParams()
                layoutParams.height = ((size[1]).toFloat() * scale).toInt()
                holder.postImage.setLayoutParams(layoutParams)
            }
        }
        // Loading through the application context ties the request to the application lifecycle
        // rather than to a screen.
        Glide.with(context.getApplicationContext())
            .load(post.imageUrl)
            .X(0.1f)
            .s(R.color.placeholderBackgroundColor)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(holder.postImage)
        // Profile taps are ignored when already on a profile and the header shows the owner's own
        // post, meaning either not a reshare or a reshare of the sharer's own post.
        val profileClick: (View) -> Unit = {
            if (!(fromProfile && (post.sharedUserId.isNullOrBlank() || post.userId == post.sharedUserId))) {
                EventBus.getDefault().post(ProfileClickEvent(post))
            }
        }
        // A ConstraintLayout Group does not receive clicks itself, so the listener goes on each
        // referenced view, looked up from the root.
        for (id in holder.profilePanel.referencedIds) {
            holder.profilePanel.rootView.findViewById<View>(id)
                ?.setOnClickListener(FunctionClickListener(profileClick))
        }
        // The editors' pick badge needs the featured flag and is hidden when post.userId is the
        // fixed id.
        holder.editorsPick
            .setVisibility(if (post.featured && post.userId != "z7HOPtom6DWfqdK3s4RK82dI8C22") View.VISIBLE else View.GONE)

        //Description
        if (description.isNullOrEmpty()) {
            // The listener is cleared too, because a recycled holder may still carry an expand
            // toggle from another post.
            holder.description.visibility = View.GONE
            holder.description.setOnClickListener(null)
        } else {
            holder.description.visibility = View.VISIBLE
            // The text is first shown in quotes; the posted ExpandTextRunnable then measures the
            // laid-out lines and may replace it with a shortened version ending in moreLabel.
            holder.description.text = "\"$description\""
            // post defers the measuring until after layout, when TextView.layout is available.
            holder.description.post(ExpandTextRunnable(holder, description, this))
        }
        holder.description.setTextColor(descriptionColor)

        //Map section with city, marker and location
        val city = SpannableStringBuilder()
        // The city label is a bold locality, then the country flag if an ISO code exists, then the
        // country on a new line. Without a locality it is the bold country plus flag; with
        // neither, only the flag, or nothing.
        val engLocality: String? = post.engLocality
        val engCountry: String? = post.engCountry
        if (engLocality != null) {
            city.append(engLocality)
            // The bold span covers only the locality; text appended later is not bold because the
            // span's end is exclusive.
            city.setSpan(StyleSpan(Typeface.BOLD), 0, engLocality.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            val isoCountryCode: String? = post.isoCountryCode
            if (isoCountryCode != null) {
                city.append(" ")
                city.append(
                    CountryFlags.flagOf(
                        isoCountryCode
                    )
                )
            }
            // Reads engCountry again, so this is the same value as engCountry above.
            val country: String? = post.engCountry
            if (country != null) {
                city.append('\n')
                city.append(country)
            }
        } else if (engCountry != null) {
            city.append(engCountry)
            city.setSpan(StyleSpan(Typeface.BOLD), 0, engCountry.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            val isoCountryCode: String? = post.isoCountryCode
            if (isoCountryCode != null) {
                city.append(" ")
                city.append(
                    CountryFlags.flagOf(
                        isoCountryCode
                    )
                )
            }
        } else {
            val isoCountryCode: String? = post.isoCountryCode
            if (isoCountryCode != null) {
                city.append(
                    CountryFlags.flagOf(
                        isoCountryCode
                    )
                )
            }
        }
        holder.city.setText(city)
        // The coordinates are stored on the holder before the check, so the async map callback can
        // use them if the map is not ready yet.
        holder.latitude = post.latitude
        holder.longitude = post.longitude
        // Both coordinates must be non-zero; a post lying exactly on the equator or the prime
        // meridian hides the map.
        if (post.latitude != 0.0 && post.longitude != 0.0) {
            holder.mapLayout.visibility = View.VISIBLE
            holder.googleMap?.d(
                n.l.a.e.d.a_2.L(
                    LatLng(
                        post.latitude,
                        post.longitude
                    )
                )
            )
            // displayTemperature is used when present, then the raw temperature; with neither, the
            // no-temperature marker is shown.
            val temp: Int? =
                if (post.displayTemperature != null) post.displayTemperature else post.temperature
            if (temp != null) {
                holder.mapMarker.setBackgroundResource(R.drawable.ic_map_marker_temp)
                val markerBackground: Drawable? = holder.mapMarker.background
                // The tint goes onto the background drawable just set, coloured from the
                // temperature by TemperatureColors.
                markerBackground?.setTint(TemperatureColors.colorFor(temp))
                holder.mapMarker.setText(
                    temperatureFormatter.format(
                        temp.toInt(),
                        TemperatureStyle.SHORT
                    )
                )
            } else {
                holder.mapMarker.text = null
                holder.mapMarker.setBackgroundResource(R.drawable.ic_map_marker_no_temp)
            }
        } else {
            holder.mapLayout.visibility = View.GONE
        }

        //User shared item
        if (!isBaseItem) {
            // The share box shows the original author's fields from post, and tapping it posts a
            // ProfileClickEvent with true as the second argument through ProfileClickFunction.
            holder.shareLayout.visibility = View.VISIBLE
            holder.shareLayout.setOnClickListener(
                ClickHandler(
                    ProfileClickFunction(
                        post
                    )
                )
            )
            holder.shareTimestamp.setText(TimestampFormatter.format(holder.itemView.context, post.timestamp))
            if (post.userPhotoUrl.isNullOrBlank()) {
                holder.sharePhoto.background = null
                Glide.with(context.getApplicationContext()).load(R.drawable.ic_profile_circle)
                    .into(holder.sharePhoto)
            } else {
                // The premium frame here checks only isPremium and the fixed id, not the
                // expiration used for the header crown.
                if (post.isPremium && post.userId != "z7HOPtom6DWfqdK3s4RK82dI8C22") {
                    holder.sharePhoto.setBackgroundResource(R.drawable.profile_premium_bg)
                    holder.sharePremiumCrown.visibility = View.VISIBLE
                } else {
                    holder.sharePhoto.background = null
                    holder.sharePremiumCrown.visibility = View.GONE
                }
                Glide.with(context.getApplicationContext()).load(post.userPhotoUrl).e()
                    .into(holder.sharePhoto)
            }
            if (post.userId == "z7HOPtom6DWfqdK3s4RK82dI8C22") {
                val weathershotName = SpannableString(post.userName + " ✪")
                weathershotName.setSpan(
                    likeColorSpan,
                    weathershotName.length - 1,
                    weathershotName.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                holder.shareProfileName.setText(weathershotName)
            } else {
                holder.shareProfileName.setText(post.userName)
            }
            holder.shareDescription.setText(post.description)
        } else {
            holder.shareLayout.visibility = View.GONE
        }

        //Prepare gesture listener for later use
        var liked = false
        // Counts every true entry and picks out this user's own value; e.g. {a:true, b:false,
        // me:true} gives likeCount 2 and liked true. A false entry stays in the map and is not
        // counted.
        var likeCount = 0
        val likes: Map<String, Boolean>? = post.likes
        if (likes != null) {
            for ((key, value) in likes) {
                if (key == currentUserId) {
                    liked = value
                }
                if (value) {
                    likeCount++
                }
            }
        }

        //Like event
        if (likeCount > 0) {
            // Zero likes show a single space rather than "0".
            holder.likeCount.text = likeCount.toString()
        } else {
            holder.likeCount.text = " "
        }
        if (post.commentsCount > 0) {
            holder.commentCount.text = java.lang.Long.toString(post.commentsCount)
        } else {
            holder.commentCount.text = ""
        }
        holder.feedbackButton.setImageResource(if (post.commentsCount > 0) R.drawable.ic_feedback_filled else R.drawable.ic_feedback_empty)
        holder.favoriteButton
            .setImageResource(if (liked) R.drawable.ic_sun_happy else R.drawable.ic_sun_unhappy)
        // Tapping writes the negation of the bind-time state, so a liked post is unliked and an
        // unliked one is liked; signed-out users get a LoginRequestEvent instead.
        holder.favoriteButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (currentUserId != null) {
                    val map: Map<String, Any> = mapOf("likes.$currentUserId" to !liked)
                    val sharedPostId: String? = post.sharedPostId
                    if (!sharedPostId.isNullOrBlank()) {
                        SocialFirestore.posts().document(sharedPostId).update(map)
                    } else {
                        SocialFirestore.posts().document(post.id).update(map)
                        val likes: HashMap<String, Boolean>? = post.likes
                        if (likes != null) {
                            likes[currentUserId] = !liked
                        } else {
                            val newLikes = HashMap<String, Boolean>()
                            newLikes[currentUserId] = !liked
                            post.likes = newLikes
                        }
                    }
                    SocialFirestore.logWrite(
                        holder.itemView.context,
                        "social_db_write_post_like",
                        i0.DEFAULT,
                        1
                    )
                    // The animation and analytics run only when a like is being added, not when
                    // one is removed.
                    if (!liked) {
                        val likeAnimation = holder.likeAnimationView?.background as AnimationDrawable?
                        if (likeAnimation != null) {
                            likeAnimation.setVisible(true, true)
                            likeAnimation.start()
                        }
                        val application: MyApplication =
                            holder.favoriteButton.context.applicationContext as MyApplication
                        application.analyticsCenter.getTracker("firebase")
                            ?.logEvent(if (fromProfile) "social_like_from_profile" else "social_like_from_feed",
                                null)
                    }
                    // Passing the post as payload routes through onBindViewHolder to bindPost,
                    // which recounts likes from the updated local map and swaps the sun icon.
                    notifyItemChanged(position, post)
                } else {
                    EventBus.getDefault().post(LoginRequestEvent())
                }
            }
        })

        //Image double-tap listener
        if (gestureDetector != null) {
            holder.postImage.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    // Loads this row's state into the shared listener on every touch event,
                    // because that one listener serves all rows.
                    if (gestureListener != null) {
                        gestureListener!!.currentHolder = holder
                        gestureListener!!.currentPost = post
                        gestureListener!!.position = position
                        gestureListener!!.liked = liked
                    }
                    // The detector's result becomes the touch result, so the view keeps the
                    // gesture stream once onDown has returned true.
                    return gestureDetector!!.onTouchEvent(event)
                }
            })
        } else {
            holder.postImage.setOnClickListener(
                PostActionClickListener(
                    0,
                    position,
                    post
                )
            )
        }
        // Type 1 posts the same PostClickEvent as the image click.
        holder.feedbackButton.setOnClickListener(
            PostActionClickListener(
                1,
                position,
                post
            )
        )
        // The menu listener keeps the adapter so it can read currentUserId and context when
        // opened.
        holder.menuButton.setOnClickListener(PostMenuClickListener(holder, this, post, position))
    }

    /**
     * Used only by the share box; unlike the header's profile click, it passes true as the second
     * event argument.
     */
    class ProfileClickFunction(private val post: SocialPost) : (View) -> Unit {
        override fun invoke(view: View) {
            EventBus.getDefault().post(ProfileClickEvent(post, true))
        }
    }

    /**
     * Adapts a Kotlin function to View.OnClickListener for the views in the profile panel.
     */
    class FunctionClickListener(private val listener: (View) -> Unit) :
        View.OnClickListener {
        override fun onClick(view: View) {
            listener(view)
        }
    }

    /**
     * Shortens a description that overflows its third line so moreLabel fits at the end of the
     * visible text, and installs a toggle that expands it.
     */
    class ExpandTextRunnable(
        private val holder: PostViewHolder,
        private val description: String,
        private val adapter: UserPostAdapter
    ) : Runnable {
        override fun run() {
            //Load more
            val textLayout: Layout? = holder.description.layout
            // start stays 0 unless the third line (index 2) is ellipsized; then displayEnd goes
            // negative, the text stays whole and no click handler is set.
            var start = 0
            if (textLayout != null && textLayout!!.lineCount > 2) {
                val ellipsis = textLayout!!.getEllipsisStart(2)
                if (ellipsis > 0) {
                    // This is the character offset where the ellipsis begins. E.g. a third line
                    // starting at 80 with the ellipsis at 30 gives start 109; with a 7-character
                    // label, displayEnd is 102, so the first 102 characters plus the label are
                    // shown.
                    start = textLayout!!.getLineStart(2) + ellipsis - 1
                }
            }
            val end = description.length
            val displayEnd: Int = start - adapter.moreLabel.length
            // displayEnd must fall strictly inside the description, and removeRange drops
            // everything from there to the end.
            if (displayEnd > 0 && displayEnd < end) {
                val truncated: CharSequence = description.removeRange(displayEnd, end)
                val spannable = SpannableStringBuilder(truncated.toString())
                spannable.append(adapter.moreLabel)
                holder.description.setText(spannable)
                holder.description
                    .setOnClickListener(ExpandToggleClickListener(holder, description, spannable))
            } else {
                holder.description.setOnClickListener(null)
            }
        }

        /**
         * Switches between the full text with unlimited lines and the shortened spannable at three
         * lines; a maxLines of exactly 3 is read as collapsed.
         */
        class ExpandToggleClickListener(
            private val holder: PostViewHolder,
            private val description: String,
            private val spannable: SpannableStringBuilder
        ) : View.OnClickListener {
            override fun onClick(v: View) {
                val collapsed: Boolean = holder.description.maxLines == 3
                holder.description.maxLines = if (collapsed) Int.MAX_VALUE else 3
                holder.description.text = if (collapsed) description else spannable
            }
        }
    }

    /**
     * Type 0 is the image and 1 the feedback button; both post PostClickEvent, and any other type
     * does nothing.
     */
    class PostActionClickListener(
        private val type: Int,
        private val position: Int,
        private val post: SocialPost
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            when (type) {
                0 -> EventBus.getDefault().post(PostClickEvent(post, position))
                1 -> EventBus.getDefault().post(PostClickEvent(post, position))
            }
        }
    }

    /**
     * Builds the post's popup menu on each tap, showing items by login, authorship and admin
     * status, and forwards the chosen item id on EventBus.
     */
    class PostMenuClickListener(
        private val holder: PostViewHolder,
        private val adapter: UserPostAdapter,
        private val post: SocialPost,
        private val position: Int
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            val popupMenu = PopupMenu(holder.itemView.context, v, Gravity.START)
            // A null or blank id counts as signed out.
            val isLoggedIn = adapter.currentUserId != null && adapter.currentUserId!!.isNotBlank()
            val isAuthor = post.userId == adapter.currentUserId
            val app: WeatherShotApplication =
                adapter.context.applicationContext as WeatherShotApplication
            // Admin status comes from the session user's superUser flag and also picks the admin
            // menu resource; a missing session or user means not admin.
            val isAdmin = app.socialSession?.user?.superUser == true
            popupMenu.inflate(if (isAdmin) R.menu.menu_social_post_admin else R.menu.menu_social_post)
            val shareExternal: MenuItem? = popupMenu.menu.findItem(R.id.share_external)
            if (shareExternal != null) {
                // External sharing needs sign-in; for the author it also needs the local image
                // file to still exist, while other signed-in users may always share.
                var canShare = isLoggedIn
                if (canShare) {
                    if (isAuthor) {
                        canShare = post.localImagePath != null && FileUtils.exists(
                            Uri.parse(
                                post.localImagePath
                            )
                        )
                    }
                }
                shareExternal.isVisible = canShare
            }
            val useSkin: MenuItem? = popupMenu.menu.findItem(R.id.use_skin)
            useSkin?.isVisible = !post.overlayId.isNullOrEmpty()
            val flagPost: MenuItem? = popupMenu.menu.findItem(R.id.flag_post)
            if (flagPost != null) {
                // Flagging needs sign-in, not being the author, and the user not already being in
                // post.flags; a null flags list allows it.
                var canFlag = isLoggedIn
                if (canFlag) {
                    canFlag = !isAuthor
                    if (canFlag && post.flags != null) {
                        canFlag = !post.flags!!.contains(adapter.currentUserId)
                    }
                }
                flagPost.isVisible = canFlag
            }
            val edit: MenuItem? = popupMenu.menu.findItem(R.id.edit)
            edit?.isVisible = isAuthor
            val remove: MenuItem? = popupMenu.menu.findItem(R.id.remove)
            // Remove is offered to the author or an admin, edit only to the author, and award
            // badge only while the post is not featured.
            remove?.isVisible = isAuthor or isAdmin
            val awardBadge: MenuItem? = popupMenu.menu.findItem(R.id.award_badge)
            awardBadge?.isVisible = !post.featured
            popupMenu.setOnMenuItemClickListener(PostMenuItemClickListener(post, position))
            popupMenu.show()
        }

        /**
         * After forwarding the item id, post and position, every item click is reported as
         * consumed.
         */
        class PostMenuItemClickListener(private val post: SocialPost, private val position: Int) : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                EventBus.getDefault().post(PostMenuItemClickEvent(item.itemId, post, position))
                return true
            }
        }
    }

    /**
     * One stateless object shared by every login row.
     */
    object LoginClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            EventBus.getDefault().post(LoginRequestEvent())
        }
    }

    /**
     * Passed as a notifyItemChanged payload; it is told whether the like button's top edge was
     * found in the lower half of the screen.
     */
    interface VisibilityListener {
        fun onVisibilityChanged(visible: Boolean)
    }

    /**
     * Reads the signed-in user of the Firebase app named "social"; the gesture listener and
     * detector exist only when a user is present.
     */
    init {
        currentUserId = FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).currentUser?.uid
        gestureListener = if (currentUserId != null) PostGestureListener(currentUserId) else null
        gestureDetector = if (gestureListener != null) GestureDetector(context, gestureListener) else null
        likeColorSpan = ForegroundColorSpan(ContextCompat.getColor(context, R.color.newColorAccent))
        descriptionColor = ContextCompat.getColor(context, R.color.newColorTextPrimary)
        temperatureFormatter = TemperatureFormatter(
            context,
            (context.applicationContext as WeatherShotApplication).settings
        )
        // The colour span starts at index 2, so the first two characters keep the default colour,
        // and the string must be at least two characters long for setSpan to accept the range.
        val operationMore: CharSequence? = context.getString(R.string.more)
        moreLabel = SpannableString(operationMore)
        moreLabel.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    context,
                    R.color.newColorTextSecondary
                )
            ), 2, moreLabel.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
    }

    /**
     * View type ids; any value other than VIEW_TYPE_LOGIN creates a post holder.
     */
    companion object {
        private val VIEW_TYPE_POST = 0
        private val VIEW_TYPE_LOGIN = 1
    }
}
