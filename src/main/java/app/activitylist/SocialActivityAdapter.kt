/*
 * Builds each row of a social activity list: bindItem fills the view that onCreateViewHolder
 * inflates with a type glyph, a message, a timestamp and click targets taken from a
 * SocialActivityItem. The type string selects a branch in a when. Each branch puts its glyph in
 * the icon slot, or in the badge when the item has a photo URL, so that the avatar can be loaded
 * into the icon slot afterwards. A description on the item replaces every generated message,
 * because each branch only appends while the text is still empty. Types that match no branch fall
 * through to a shared default glyph and message.
 */
package app.activitylist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.events.EventUtils
import app.social.feed.PostClickHandler
import com.bumptech.glide.Glide
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import feed.BaseListAdapter
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.SocialActivityItem
import whitelist.ClickListenerWrapper

class SocialActivityAdapter : BaseListAdapter<SocialActivityItem>(SocialActivityItem::class.java) {

    /**
     * Read once when the adapter is created, from the FirebaseApp registered under the name
     * "social". It is null when no user is signed in, and it is used only to choose the reshare
     * message.
     */
    private val currentUserId: String? =
        FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).currentUser?.uid

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_social_activity, parent, false)
        return ActivityViewHolder(view)
    }

    override fun bindEmptyItem(holder: RecyclerView.ViewHolder) {
        // Nothing to bind for an empty item
    }

    override fun bindItem(holder: RecyclerView.ViewHolder, position: Int, item: SocialActivityItem) {
        // Holders built by onCreateViewHolder are ActivityViewHolder instances; any other holder
        // type throws ClassCastException here.
        val activityHolder = holder as ActivityViewHolder
        val activity = item as SocialActivityItem

        val text = StringBuilder()
        // A non-null description is copied in first, so every branch below finds a non-empty
        // builder and keeps it instead of adding its own message. An empty description leaves the
        // builder empty, and the generated message is used.
        activity.description?.let(text::append)

        val iconView = activityHolder.iconView
        val badgeView = activityHolder.badgeView
        val titleView = activityHolder.titleView
        val timestampView = activityHolder.subtitleView

        // When a photo URL exists, the avatar takes the icon slot and the type glyph moves to the
        // badge. The badge is hidden for a null or blank URL.
        badgeView.visibility = if (activity.userPhotoUrl.isNullOrBlank()) View.GONE else View.VISIBLE
        // Rows are recycled, so a view-level tint left over from an earlier bind is cleared before
        // any glyph is set.
        iconView.imageTintList = null

        val handled = when (activity.type) {
            "FOLLOW" -> {
                if (activity.userPhotoUrl.isNullOrBlank()) {
                    iconView.setImageResource(R.drawable.ic_target)
                } else {
                    badgeView.setImageResource(R.drawable.ic_target)
                }
                if (text.isEmpty()) {
                    text.append(titleView.context.getString(R.string.activity_message_follow, activity.userDisplayName))
                }
                true
            }
            "LIKE" -> {
                // A promoted like shows a tinted thumb-up in the icon slot and the heart in the
                // badge. The avatar load below is skipped for it, so the thumb-up stays, and the
                // badge still shows only when a photo URL exists.
                if (activity.promoted) {
                    iconView.setImageResource(R.drawable.ic_thumb_up)
                    iconView.drawable.setTint(ContextCompat.getColor(iconView.context, R.color.colorAppLogo))
                    badgeView.setImageResource(R.drawable.ic_heart)
                } else {
                    if (activity.userPhotoUrl.isNullOrBlank()) {
                        iconView.setImageResource(R.drawable.ic_heart)
                    } else {
                        badgeView.setImageResource(R.drawable.ic_heart)
                    }
                }
                if (text.isEmpty()) {
                    if (activity.promoted) {
                        text.append(titleView.context.getString(R.string.activity_message_promoted))
                    } else {
                        text.append(titleView.context.getString(R.string.activity_message_like, activity.userDisplayName))
                    }
                }
                true
            }
            "POST" -> {
                if (activity.userPhotoUrl.isNullOrBlank()) {
                    if (activity.reshare) {
                        iconView.setImageResource(R.drawable.ic_reply)
                    } else {
                        iconView.setImageResource(R.drawable.ic_post)
                        iconView.drawable.setTint(ContextCompat.getColor(iconView.context, R.color.cool_black))
                    }
                } else {
                    if (activity.reshare) {
                        badgeView.setImageResource(R.drawable.ic_reply)
                    } else {
                        badgeView.setImageResource(R.drawable.ic_post)
                        badgeView.drawable.setTint(ContextCompat.getColor(iconView.context, R.color.cool_black))
                    }
                }
                if (text.isEmpty()) {
                    // A reshare picks the to-me text when the item's sharedUserId equals the
                    // signed-in user's id, and the general reshare text otherwise; a plain post
                    // uses the new-post text.
                    val msgId = when {
                        activity.reshare -> {
                            if (activity.sharedUserId == currentUserId) R.string.activity_message_reshare_to_me else R.string.activity_message_reshare
                        }
                        else -> R.string.activity_message_new_post
                    }
                    text.append(titleView.context.getString(msgId, activity.userDisplayName))
                }
                true
            }
            "COMMENT" -> {
                if (activity.userPhotoUrl.isNullOrBlank()) {
                    iconView.setImageResource(R.drawable.ic_comment)
                } else {
                    badgeView.setImageResource(R.drawable.ic_comment)
                }
                if (text.isEmpty()) {
                    text.append(titleView.context.getString(R.string.activity_message_comment, activity.userDisplayName))
                }
                true
            }
            "COMMENT_LIKE" -> {
                // The heart goes to the icon slot, or to the badge when a photo URL exists.
                if (activity.userPhotoUrl.isNullOrBlank()) {
                    iconView.setImageResource(R.drawable.ic_heart)
                } else {
                    badgeView.setImageResource(R.drawable.ic_heart)
                }
                if (text.isEmpty()) {
                    text.append(titleView.context.getString(R.string.activity_message_comment_like, activity.userDisplayName))
                }
                true
            }
            "COMMENT_REPLY" -> {
                if (activity.userPhotoUrl.isNullOrBlank()) {
                    iconView.setImageResource(R.drawable.ic_reply)
                } else {
                    badgeView.setImageResource(R.drawable.ic_reply)
                }
                if (text.isEmpty()) {
                    text.append(titleView.context.getString(R.string.activity_message_comment_reply, activity.userDisplayName))
                }
                true
            }
            else -> false
        }

        // Any type string not matched above, for example a lowercase "follow", lands here and gets
        // the person outline glyph and the generic post message.
        if (!handled) {
            if (activity.userPhotoUrl.isNullOrBlank()) {
                iconView.setImageResource(R.drawable.ic_person_outline_black_24dp)
            } else {
                badgeView.setImageResource(R.drawable.ic_person_outline_black_24dp)
            }
            if (text.isEmpty()) {
                text.append(titleView.context.getString(R.string.activity_message_post))
            }
        }

        // Glide replaces whatever glyph was set in the icon slot with the round avatar. If the
        // load fails, it shows the person outline. A blank URL starts no load.
        if (!(activity.type == "LIKE" && activity.promoted)) {
            // Only a non-blank URL reaches Glide; otherwise the glyph set above remains. The
            // application context ties the request to the app rather than to the screen showing
            // this row.
            activity.userPhotoUrl?.takeIf { it.isNotBlank() }?.let {
                Glide.with(iconView.context.applicationContext)
                    .load(it)
                    .circleCrop()
                    .error(R.drawable.ic_person_outline_black_24dp)
                    .into(iconView)
            }
        }

        // The icon gets its own listener built from the item and the row position, while the
        // title, badge and timestamp below share one wrapped handler.
        iconView.setOnClickListener(ActivityClickListener(activity, position))
        titleView.text = text.toString()
        timestampView.text = EventUtils.formatTimeAgo(timestampView.context, activity.timestamp)

        // One wrapper instance is shared by the three views, so a tap on any of them reaches the
        // same PostClickHandler for this item and position.
        val nonNullOnItemClickListener = ClickListenerWrapper(PostClickHandler(activity, position, 2))

        titleView.setOnClickListener(nonNullOnItemClickListener)
        badgeView.setOnClickListener(nonNullOnItemClickListener)
        timestampView.setOnClickListener(nonNullOnItemClickListener)
    }
}
