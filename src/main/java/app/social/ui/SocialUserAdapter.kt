/*
 * Binds a fixed list of social users to rows inflated from user_list_item, showing avatar, name
 * and bio, plus a frame and badge for current premium accounts. Users without a photo URL get a
 * placeholder drawable. One fixed account id gets a coloured mark after its name instead of
 * premium styling. Row clicks go to the optional onUserClick callback with the user that row
 * shows.
 */
package app.social.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.SocialUser

class SocialUserAdapter(
    context: Context,
    val usersList: ArrayList<SocialUser>,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val placeholderDrawable: ColorDrawable = ColorDrawable(Color.GRAY)
    /**
     * Read when a row is clicked, not when it is bound, so setting it later still reaches rows
     * already shown. While it is null, clicks do nothing.
     */
    var onUserClick: ((Any?) -> Any?)? = null
    val premiumSpan: ForegroundColorSpan

    init {
        // The colour is resolved once from the constructor's context and shared by every
        // special-author row.
        val color = ContextCompat.getColor(context, R.color.onboarding_background)
        premiumSpan = ForegroundColorSpan(color)
    }

    override fun getItemCount(): Int {
        return usersList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val v = holder as SearchUserViewHolder
        val socialUser = usersList[position]
        val specialAuthorUUID = "z7HOPtom6DWfqdK3s4RK82dI8C22"
        val isSpecialAuthor = socialUser.id == specialAuthorUUID
        // Premium needs the flag and an expiry strictly after now. Both branches reset the
        // background and the badge, so a recycled row never keeps the previous user's frame.
        if (socialUser.isPremium && socialUser.premiumExpirationTimestamp > System.currentTimeMillis() && !isSpecialAuthor) {
            v.avatar.setBackgroundResource(R.drawable.premium_avatar_frame)
            v.premiumBadge.setVisibility(View.VISIBLE)
        } else {
            v.avatar.setBackgroundResource(0)
            v.premiumBadge.setVisibility(View.GONE)
        }
        val photoUrl = socialUser.photoUrl
        val context = v.itemView.context
        // A null or blank URL, e.g. "  ", loads the placeholder drawable instead of a network
        // image.
        if (photoUrl == null || photoUrl.isBlank()) {
            Glide.with(context.applicationContext).load(placeholderDrawable).circleCrop().into(v.avatar)
        } else {
            Glide.with(context.applicationContext).load(socialUser.photoUrl).circleCrop().placeholder(R.drawable.gallery_thumbnail_placeholder).into(v.avatar)
        }
        if (isSpecialAuthor) {
            val name = socialUser.displayName + " ✪"
            val spannable = SpannableString(name)
            // Colours only the appended mark, e.g. "Ann ✪" has length 5, so the span covers 4 to
            // 5.
            spannable.setSpan(premiumSpan, spannable.length - 1, spannable.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            v.nameText.setText(spannable)
        } else {
            v.nameText.setText(socialUser.displayName)
        }
        v.bioText.setText(socialUser.bio)
        // The lambda captures this row's user, so each bind replaces the listener with one for the
        // user now shown.
        v.itemView.setOnClickListener { onUserClick?.invoke(socialUser) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.user_list_item, parent, false)
        return SearchUserViewHolder(itemView)
    }
}
