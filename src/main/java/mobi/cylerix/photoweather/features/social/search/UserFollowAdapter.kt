/*
 * A FirebaseUI Firestore adapter that shows SocialUser profiles as rows with avatar, name, bio and
 * premium markers. Row clicks go to an optional listener. The adapter also counts document reads.
 * ADDED changes pile up in pendingAddedCount and are logged together in onDataChanged, while every
 * other change type is logged at once as one read. Changes arrive only while the adapter is
 * listening.
 */
package mobi.cylerix.photoweather.features.social.search

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.firebase.ui.common.ChangeEventType
import com.firebase.ui.firestore.FirestoreRecyclerAdapter
import com.firebase.ui.firestore.FirestoreRecyclerOptions
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.j_2
import firestore.FirestoreHelper
import mobi.cylerix.photoweather.features.social.model.SocialUser
import mobi.cylerix.weathershotapp.R

class UserFollowAdapter(private val context: Context, options: FirestoreRecyclerOptions<SocialUser>): FirestoreRecyclerAdapter<SocialUser, UserFollowAdapter.ViewHolder>(options) {

    /**
     * When this is null, row clicks do nothing.
     */
    private var listener: OnUserClickListener? = null

    /**
     * One gray drawable is shared by every row without a photo.
     */
    private val placeholderDrawable = ColorDrawable(Color.GRAY)

    /**
     * Resolved once at construction, so the context must be usable then.
     */
    private val accentSpan = ForegroundColorSpan(ContextCompat.getColor(context, R.color.newColorAccent))

    /**
     * Counts the ADDED changes since the last onDataChanged and goes back to 0 after they are
     * logged.
     */
    private var pendingAddedCount = 0

    /**
     * Each non-added document change is logged as one read. Added documents are counted and
     * logged together when the data change completes.
     */
    override fun onChildChanged(type: ChangeEventType, snapshot: DocumentSnapshot, newIndex: Int, oldIndex: Int) {
        // Called first so the RecyclerView still gets its insert, change and remove notifications.
        // For example, a first load of five documents gives five ADDED events and
        // pendingAddedCount 5, then one log of 5. A later MODIFIED event logs 1 at once.
        super.onChildChanged(type, snapshot, newIndex, oldIndex)

        if (type == ChangeEventType.ADDED) {
            pendingAddedCount++
            return
        }
        FirestoreHelper.logRead(context, "social_db_read_follow_list_load", j_2.DEFAULT, 1)
    }

    fun setListener(listener: OnUserClickListener?) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, user: SocialUser) {
        // Premium shows only when the flag is set, the expiry in milliseconds is still in the
        // future and the id is not the fixed one. The else branch resets both views because
        // holders are recycled.
        if (user.isPremium && user.premiumExpirationTimestamp > System.currentTimeMillis() && user.id != "z7HOPtom6DWfqdK3s4RK82dI8C22") {
            holder.profilePic.setBackgroundResource(R.drawable.profile_premium_bg)
            holder.premiumCrown.visibility = View.VISIBLE
        } else {
            holder.profilePic.setBackgroundResource(0)
            holder.premiumCrown.visibility = View.GONE
        }

        // A null or blank URL loads the gray drawable. A real URL shows circle_placeholder while
        // it loads.
        if (user.photoUrl.isNullOrBlank()) {
            Glide.with(context.applicationContext).load(placeholderDrawable).e().into(holder.profilePic)
        } else {
            Glide.with(context.applicationContext).load(user.photoUrl).e().u(R.drawable.circle_placeholder).into(holder.profilePic)
        }

        if (user.id != "z7HOPtom6DWfqdK3s4RK82dI8C22") {
            holder.profileName.text = user.displayName
        } else {
            // The span covers only the last character. For example, "Sky" becomes "Sky ✪", which
            // has length 5, so the span runs from 4 to 5. A null displayName gives "null ✪"
            // through the string template.
            var spanString = SpannableString("${user.displayName} ✪").apply {
                setSpan(accentSpan, length - 1, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            holder.profileName.text = spanString
        }

        // Set on every bind so a recycled row never keeps an earlier bio.
        holder.profileSummary.text = user.bio

        holder.itemView.setOnClickListener {
            // listener is read at click time, so a listener set after binding still gets the
            // click.
            listener?.onUserClick(user)
        }
    }

    override fun onDataChanged() {
        // After every data change, the number of documents added since the last one is logged as reads.
        if (pendingAddedCount > 0) {
            FirestoreHelper.logRead(context, "social_db_read_follow_list_load", j_2.DEFAULT, pendingAddedCount)
            pendingAddedCount = 0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself.
        var view = LayoutInflater.from(parent.context).inflate(R.layout.profile_search_holder, parent, false)
        return ViewHolder(view)
    }

    /**
     * The views are looked up once per holder and reused on each bind.
     */
    class ViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val profilePic: ImageView = itemView.findViewById(R.id.profile_pic)
        val premiumCrown: ImageView = itemView.findViewById(R.id.premium_crown)
        val profileName: TextView = itemView.findViewById(R.id.profile_name)
        val profileSummary: TextView = itemView.findViewById(R.id.profile_summary)
    }

    interface OnUserClickListener {
        fun onUserClick(user: SocialUser)
    }
}
