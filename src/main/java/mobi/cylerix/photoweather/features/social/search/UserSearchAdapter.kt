/*
 * Shows Firestore user documents as live search result rows with an avatar, name, bio and premium
 * crown, using the FirebaseUI recycler adapter. Rows are inflated once and their views cached in
 * UserViewHolder, and onBindViewHolder fills them from each SocialUser. Change events feed read
 * analytics in two ways: onChildChanged counts additions in pendingAddedCount, and onDataChanged
 * sends that count as one batch. Row clicks pass the bound model to the listener given to
 * setOnUserClickListener.
 */
package mobi.cylerix.photoweather.features.social.search

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import app.util.firebase.analytics.AppAnalyticsLogger

import com.bumptech.glide.Glide
import com.firebase.ui.common.ChangeEventType
import com.firebase.ui.firestore.FirestoreRecyclerAdapter
import com.firebase.ui.firestore.FirestoreRecyclerOptions
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.Source

import mobi.cylerix.photoweather.features.social.model.SocialUser
import mobi.cylerix.weathershotapp.R

class UserSearchAdapter(
    private val context: Context,
    options: FirestoreRecyclerOptions<SocialUser>
) : FirestoreRecyclerAdapter<SocialUser, UserSearchAdapter.UserViewHolder>(options) {

    /**
     * One gray drawable is shared by every row that has no photo URL.
     */
    private val placeholderDrawable: ColorDrawable = ColorDrawable(Color.GRAY)
    /**
     * Created once, with the accent colour resolved through the constructor's context, and reused
     * by every starred row.
     */
    private val verifiedSpan: ForegroundColorSpan = ForegroundColorSpan(ContextCompat.getColor(context, R.color.newColorAccent))
    private var onUserClickListener: OnUserClickListener? = null
    /**
     * Counts the ADDED events since the last onDataChanged and is reset to zero after they are
     * logged.
     */
    private var pendingAddedCount = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.profile_search_holder, parent, false)
        return UserViewHolder(view)
    }

    override fun onBindViewHolder(holder: UserViewHolder, position: Int, model: SocialUser) {
        // This one account gets a star after its name instead of the premium badge
        val isStarredUser = (model.id == "z7HOPtom6DWfqdK3s4RK82dI8C22")

        // Premium needs both the flag and an expiry in the future; an expiration 1000 ms before
        // now counts as not premium. Both branches set the background and the crown because
        // recycled holders keep the state of the row they showed before.
        if (model.isPremium && model.premiumExpirationTimestamp > System.currentTimeMillis() && !isStarredUser) {
            holder.profilePic.setBackgroundResource(R.drawable.profile_premium_bg)
            holder.premiumCrown.visibility = View.VISIBLE
        } else {
            holder.profilePic.setBackgroundResource(0)
            holder.premiumCrown.visibility = View.GONE
        }

        // A null or blank URL loads the gray placeholder drawable.
        if (model.photoUrl.isNullOrBlank()) {
            Glide.with(context.applicationContext).load(placeholderDrawable).e().into(holder.profilePic)
        } else {
            Glide.with(context.applicationContext).load(model.photoUrl).e().t(R.drawable.circle_placeholder).into(holder.profilePic)
        }

        if (isStarredUser) {
            val sb = SpannableString("${model.displayName} \u272a")
            // The span covers only the last character, the star, so the name keeps its default
            // colour: for "Ann", the text "Ann ✪" has length 5 and the span runs from 4 to 5.
            sb.setSpan(verifiedSpan, sb.length - 1, sb.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            holder.profileName.text = sb
        } else {
            holder.profileName.text = model.displayName
        }

        holder.profileSummary.text = model.bio

        // The listener is read when the click happens, so one set after binding still applies, and
        // a null listener ignores the click.
        holder.itemView.setOnClickListener { onUserClickListener?.onUserClick(model) }
    }

    override fun onDataChanged() {
        // Each data refresh logs the documents added since the last one as reads.
        if (pendingAddedCount > 0) {
            AppAnalyticsLogger.logDbOperation(context, "social_db_read_follow_list_load", Source.DEFAULT, pendingAddedCount)
            pendingAddedCount = 0
        }
    }

    override fun onChildChanged(type: ChangeEventType, snapshot: DocumentSnapshot, newIndex: Int, oldIndex: Int) {
        // The superclass call comes first so the adapter's list is updated before the event is
        // counted.
        super.onChildChanged(type, snapshot, newIndex, oldIndex)
        // Added documents are logged together in onDataChanged.
        if (type == ChangeEventType.ADDED) {
            pendingAddedCount++
            return
        }
        // Every event that is not ADDED is logged at once as a single read.
        AppAnalyticsLogger.logDbOperation(context, "social_db_read_follow_list_load", Source.DEFAULT, 1)
    }

    /**
     * Looks up the row's views once per inflation, so binds do not repeat findViewById.
     */
    class UserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val profilePic: ImageView = itemView.findViewById(R.id.profile_pic)
        val premiumCrown: ImageView = itemView.findViewById(R.id.premium_crown)
        val profileName: TextView = itemView.findViewById(R.id.profile_name)
        val profileSummary: TextView = itemView.findViewById(R.id.profile_summary)
    }

    fun setOnUserClickListener(onUserClickListener: OnUserClickListener) {
        this.onUserClickListener = onUserClickListener
    }

    interface OnUserClickListener {
        fun onUserClick(user: SocialUser)
    }
}
