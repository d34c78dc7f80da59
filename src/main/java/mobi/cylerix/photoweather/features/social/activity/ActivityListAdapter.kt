/*
 * Shows the signed-in user's activity as a paged list of rows, each with a main icon, a small
 * secondary icon, a message and a timestamp. The companion factory runs before the superclass
 * constructor. It reads three integer settings and the current user's id once, and builds the
 * paging options from them, so these stay fixed for the adapter's lifetime. bindItem chooses icons
 * and a fallback message from the item's type string, then loads the user photo over the main icon
 * when a URL is present. Clicks and loading-state changes leave the adapter as events posted
 * through w.b.a.c.b().f(...).
 */
package mobi.cylerix.photoweather.features.social.activity

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.shared.core.events.ActivityItemClickEvent
import app.shared.core.events.ActivityUserClickEvent
import app.shared.core.events.LoadingStateEvent
import app.shared.core.features.social.paging.FirestoreItemDataSource
import app.shared.core.features.social.paging.SnapshotItem
import app.shared.core.features.social.paging.SnapshotItemDiffCallback
import app.shared.core.features.social.paging.SocialPagingOptions
import app.shared.core.utils.TimeFormatter
import app.shared.core.utils.ViewClickListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import m.w.g
import m.w.i
import mobi.cylerix.photoweather.features.social.model.SocialActivityItem
import mobi.cylerix.photoweather.features.social.paging.WeathershotPagingAdapter
import mobi.cylerix.weathershotapp.R
import n.e.a.c
import n.i.a.d.b_2
import n.l.c.d
import n.l.c.j0.h

/**
 * Adapter for the activity page that uses Paging
 */
class ActivityListAdapter(lifecycleOwner: Fragment) :
    WeathershotPagingAdapter(createPagingAdapter(lifecycleOwner)) {

    companion object {
        /*
         * Creates the paging options that will get model data from Firebase
         */
        private fun createPagingAdapter(lifecycleOwner: Fragment): SocialPagingOptions<SocialActivityItem> {
            // The same "social" argument is passed to d.d for the settings, the auth lookup and
            // the query below, so all three use one value.
            val firebaseApp = d.d("social")
            val remoteConfig = h.c(firebaseApp)
            val initialLoadSize =
                remoteConfig.d("page_activity_init_load_size")
                    .toInt()
            var prefetchDistance =
                remoteConfig.d("page_activity_prefetch_distance")
                    .toInt()
            val pageSize =
                remoteConfig.d("page_activity_load_size").toInt()

            // A zero or negative page size stops construction with IllegalArgumentException,
            // because the fallbacks below are derived from pageSize.
            if (pageSize < 1) {
                throw IllegalArgumentException(
                    "Page size must be a positive number"
                )
            }

            // A negative prefetch distance falls back to one page, so pageSize 20 gives
            // prefetchDistance 20; a value of 0 is kept as given.
            if (prefetchDistance < 0) {
                prefetchDistance = pageSize
            }

            // a negative initial load size falls back to three pages
            val loadSize: Int
            // With pageSize 20 and initialLoadSize -1, loadSize becomes 60; an initial load size
            // of 0 is passed on unchanged.
            if (initialLoadSize < 0) {
                loadSize = 3 * pageSize
            } else {
                loadSize = initialLoadSize
            }

            // The arguments go in the order page size, prefetch distance, true, initial load size,
            // Int.MAX_VALUE; this order has to match what i.b_2 expects.
            val pagingConfig =
                i.b_2(
                    pageSize,
                    prefetchDistance,
                    true,
                    loadSize,
                    Int.MAX_VALUE
                )

            // The user is read only once, when the adapter is built, so a later sign-in or
            // sign-out does not change the query made here.
            val currentUser = FirebaseAuth.getInstance(firebaseApp).f

            // When nobody is signed in, userId falls back to "" instead of null, so the query
            // below can still be built.
            val userId = currentUser?.l1() ?: ""

            val ref =
                FirebaseFirestore.d(d.d("social"))
                    .a("ws_activities")
                    .k("activityUserId", userId)

            // The diff callback and the options get the same parser instance, so both read items
            // as SocialActivityItem.
            val parser =
                b_2(SocialActivityItem::class.java)

            // The factory wraps ref and is handed to g below, together with pagingConfig.
            val pagingSource =
                FirestoreItemDataSource.Factory(ref, "activity", 0, false)

            val builder = g(
                m.c.a.a.a_2.c,
                null,
                pagingSource,
                pagingConfig,
                m.c.a.a.a_2.b,
                m.c.a.a.a_2.c
            )

            // builder.b becomes the first argument of SocialPagingOptions, next to the
            // lifecycleOwner passed through from the constructor.
            val activityLiveData = builder.b

            val fsDiffCallback =
                SnapshotItemDiffCallback(parser)

            return SocialPagingOptions(
                activityLiveData, parser,
                fsDiffCallback, lifecycleOwner, null
            )
        }
    }

    /**
     * The id of the currently signed-in user or null if no user is signed in.
     */
    val currentUserId: String?

    init {
        // get the user id to differentiate if user posts were created by the signed-in user or
        //  another user
        val user = FirebaseAuth.getInstance(d.d("social")).f
        // This is read separately from the companion's userId and stays null rather than "" when
        // nobody is signed in; bindItem compares it with sharedUserId.
        currentUserId = user?.l1()
    }

    /**
     * Creates the view holder for activity items.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every row inflates holder_activity_item whatever the viewType. attachToRoot is false
        // because RecyclerView attaches the view itself.
        return ActivityListAdapter.ActivityViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.holder_activity_item,
                parent, false
            )
        )
    }

    /**
     * Binds placeholder items.
     */
    override fun bindPlaceholder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        placeholder: SnapshotItem
    ) {
        // placeholders are not bound
    }

    /**
     * Binds after items are retrieved.
     */
    override fun bindItem(
        holder: RecyclerView.ViewHolder,
        position: Int,
        value: Any
    ) {
        // These casts throw ClassCastException if the base adapter passes any other holder or
        // value type.
        val viewHolder = holder as ActivityListAdapter.ActivityViewHolder
        val socialActivityItem = value as SocialActivityItem
        // A non-null description always wins. Each type branch below appends its own text only
        // while messageText is still empty, so an empty description counts as absent.
        val messageText = StringBuilder()
        if (socialActivityItem.description != null) {
            messageText.append(socialActivityItem.description)
        }

        // make an initial decision about icon visibility
        if (socialActivityItem.userPhotoUrl.isNullOrBlank()) {
            viewHolder.smallIcon.visibility = View.GONE
        } else {
            viewHolder.smallIcon.visibility = View.VISIBLE
        }
        m.i.a_2.M(viewHolder.icon, null)

        // type-specific icons
        when (socialActivityItem.type) {
            "FOLLOW" -> {
                if (socialActivityItem.userPhotoUrl.isNullOrBlank()) {
                    viewHolder.icon.setImageResource(
                        R.drawable.ic_follow_user_fill
                    )
                } else {
                    viewHolder.smallIcon.setImageResource(
                        R.drawable.ic_follow_user_fill
                    )
                }
                if (messageText.isEmpty()) {
                    messageText.append(
                        viewHolder.message.context.getString(
                            R.string.user_is_following_you,
                            socialActivityItem.userDisplayName
                        )
                    )
                }
            }
            "COMMENT" -> {
                if (socialActivityItem.userPhotoUrl.isNullOrBlank()) {
                    viewHolder.icon.setImageResource(R.drawable.ic_feedback_filled)
                } else {
                    viewHolder.smallIcon.setImageResource(R.drawable.ic_feedback_filled)
                }
                if (messageText.isEmpty()) {
                    messageText.append(
                        viewHolder.message.context.getString(
                            R.string.user_commented_on_your_post,
                            socialActivityItem.userDisplayName
                        )
                    )
                }
            }
            "POST" -> {
                if (socialActivityItem.userPhotoUrl.isNullOrBlank()) {
                    // A reshare shows ic_share_alt untinted; only a new post's ic_insert_photo
                    // gets the green_500 tint.
                    if (socialActivityItem.reshare) {
                        viewHolder.icon.setImageResource(R.drawable.ic_share_alt)
                    } else {
                        viewHolder.icon.setImageResource(R.drawable.ic_insert_photo)
                        viewHolder.icon.drawable.setTint(
                            m.i.d.a_2.b(
                                viewHolder.icon.context,
                                R.color.green_500
                            )
                        )
                    }
                } else {
                    if (socialActivityItem.reshare) {
                        viewHolder.smallIcon.setImageResource(R.drawable.ic_share_alt)
                    } else {
                        viewHolder.smallIcon.setImageResource(R.drawable.ic_insert_photo)
                        viewHolder.smallIcon.drawable.setTint(
                            m.i.d.a_2.b(
                                viewHolder.icon.context,
                                R.color.green_500
                            )
                        )
                    }
                }
                if (messageText.isEmpty()) {
                    val resId: Int
                    if (socialActivityItem.reshare) {
                        // A reshare whose sharedUserId equals the signed-in user's id reads
                        // user_shared_your_post. Any other sharer id, such as another user's,
                        // reads user_shared_another_post.
                        if (socialActivityItem.sharedUserId == currentUserId) {
                            resId = R.string.user_shared_your_post
                        } else {
                            resId = R.string.user_shared_another_post
                        }
                    } else {
                        resId = R.string.user_posted_new_shot
                    }
                    messageText.append(
                        viewHolder.message.context.getString(
                            resId,
                            socialActivityItem.userDisplayName
                        )
                    )
                }
            }
            "LIKE" -> {
                // A promoted like puts the yellow star in icon and the sun in smallIcon whatever
                // the photo URL. smallIcon can still be hidden by the visibility check above, and
                // the promoted message carries no user name.
                if (socialActivityItem.promoted) {
                    viewHolder.icon.setImageResource(R.drawable.ic_star_black_24dp)
                    viewHolder.icon.drawable.setTint(
                        m.i.d.a_2.b(
                            viewHolder.icon.context,
                            R.color.premium_yellow
                        )
                    )
                    viewHolder.smallIcon.setImageResource(R.drawable.ic_sun_happy)
                } else if (socialActivityItem.userPhotoUrl.isNullOrBlank()) {
                    viewHolder.icon.setImageResource(R.drawable.ic_sun_happy)
                } else {
                    viewHolder.smallIcon.setImageResource(R.drawable.ic_sun_happy)
                }
                if (messageText.isEmpty()) {
                    if (socialActivityItem.promoted) {
                        messageText.append(
                            viewHolder.message.context.getString(
                                R.string.your_post_was_promoted
                            )
                        )
                    } else {
                        messageText.append(
                            viewHolder.message.context.getString(
                                R.string.user_liked_your_post,
                                socialActivityItem.userDisplayName
                            )
                        )
                    }
                }
            }
            "COMMENT_LIKE" -> {
                // A comment like reuses the sun icon of a plain like and differs only in its
                // message.
                if (socialActivityItem.userPhotoUrl.isNullOrBlank()) {
                    viewHolder.icon.setImageResource(R.drawable.ic_sun_happy)
                } else {
                    viewHolder.smallIcon.setImageResource(R.drawable.ic_sun_happy)
                }
                if (messageText.isEmpty()) {
                    messageText.append(
                        viewHolder.message.context.getString(
                            R.string.user_liked_your_comment,
                            socialActivityItem.userDisplayName
                        )
                    )
                }
            }
            "COMMENT_REPLY" -> {
                // A reply reuses ic_share_alt, the same drawable a reshared post shows.
                if (socialActivityItem.userPhotoUrl.isNullOrBlank()) {
                    viewHolder.icon.setImageResource(R.drawable.ic_share_alt)
                } else {
                    viewHolder.smallIcon.setImageResource(R.drawable.ic_share_alt)
                }
                if (messageText.isEmpty()) {
                    messageText.append(
                        viewHolder.message.context.getString(
                            R.string.user_replied_to_your_comment,
                            socialActivityItem.userDisplayName
                        )
                    )
                }
            }
            else -> {
                if (socialActivityItem.userPhotoUrl.isNullOrBlank()) {
                    viewHolder.icon.setImageResource(R.drawable.circle_placeholder)
                } else {
                    viewHolder.smallIcon.setImageResource(R.drawable.circle_placeholder)
                }
                if (messageText.isEmpty()) {
                    messageText.append(
                        viewHolder.message.context.getString(
                            R.string.unknown_activity
                        )
                    )
                }
            }
        }

        // load user photo into the main icon, except for promoted likes
        if (socialActivityItem.type != "LIKE" || !socialActivityItem.promoted) {
            // Only a non-blank URL starts a load; otherwise the icon chosen in the type branch
            // stays.
            if (!socialActivityItem.userPhotoUrl.isNullOrBlank()) {
                // The load chain starts from the application context and ends at icon, so the
                // photo replaces the type icon chosen above. circle_placeholder is also passed
                // within the chain.
                c.h(viewHolder.icon.context.applicationContext)
                    .u(socialActivityItem.userPhotoUrl)
                    .e()
                    .s(R.drawable.circle_placeholder)
                    .O(viewHolder.icon)
            }
        }

        // report clicks on the main icon
        viewHolder.icon.setOnClickListener {
            // position is captured when the row is bound, so the event carries the adapter
            // position from that bind, not one shifted by later inserts.
            w.b.a.c.b().f(ActivityUserClickEvent(socialActivityItem, position))
        }

        // The text is set only after all branches, so it holds either the description or the
        // fallback chosen above.
        viewHolder.message.text = messageText.toString()

        viewHolder.timestamp.text =
            TimeFormatter.format(
                viewHolder.timestamp.context, socialActivityItem.timestamp
            )

        // message, small icon and timestamp share one click listener
        val clickListener = ViewClickListener {
            // This event differs from the main icon's ActivityUserClickEvent. Icon taps report the
            // user, and taps on the rest of the row report the activity item.
            w.b.a.c.b().f(ActivityItemClickEvent(socialActivityItem, position))
        }
        viewHolder.message.setOnClickListener(clickListener)
        viewHolder.smallIcon.setOnClickListener(clickListener)
        viewHolder.timestamp.setOnClickListener(clickListener)
    }

    /**
     * Forwards loading state changes of the underlying data source.
     */
    override fun onLoadStateChanged(state: n.i.a.d.g.a_2) {
        // Send status information via EventBus
        w.b.a.c.b().f(LoadingStateEvent(state))
    }

    /**
     * Looks up the four child views once per holder so bindItem can reuse them each time the row
     * is recycled. Each lookup is cast with as, so holder creation throws if the layout lacks one
     * of these ids.
     */
    class ActivityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        // "icon" is the main icon (user image if available, otherwise a static icon)
        val icon: ImageView

        // "smallIcon" is a small secondary icon
        val smallIcon: ImageView

        // "message" is the text message
        val message: TextView

        // "timestamp" is the TextView that is used for the activity timestamp
        val timestamp: TextView


        init {
            icon = itemView.findViewById(R.id.icon) as ImageView
            smallIcon = itemView.findViewById(R.id.icon_small) as ImageView
            message = itemView.findViewById(R.id.text_message) as TextView
            timestamp = itemView.findViewById(R.id.text_timestamp) as TextView

        }
    }

}
