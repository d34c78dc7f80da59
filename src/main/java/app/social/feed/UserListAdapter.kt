/*
 * RecyclerView adapter for a list of social users, diffed through SocialDiffCallback. Each bound
 * row shows a circle-cropped avatar or a gray placeholder and the display name, colored by
 * privacy, and stores the user in the row's tag so one click listener per row can look it up.
 */
package app.social.feed

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.bumptech.glide.Glide
import androidx.core.content.ContextCompat
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.SocialUser
import listeners.ActionClickListener

class UserListAdapter(val context: Context) : ListAdapter<SocialUser, UserViewHolder>(SocialDiffCallback(1)) {
    var itemClickListener: Function1<SocialUser, Unit>? = null
    /**
     * Shared by every row without a photo URL, loaded through Glide so it gets the same circle
     * crop.
     */
    val placeholderDrawable = ColorDrawable(Color.GRAY)
    val privateColor = ContextCompat.getColor(context, R.color.color_app_text_secondary)

    override fun onBindViewHolder(holder: UserViewHolder, position: Int): Unit {
        val user = getItem(position)

        // prepare photo/placeholder for avatar
        val photoUrl = user.photoUrl
        // Null, empty or whitespace-only URLs all fall back to the placeholder.
        if (photoUrl != null && photoUrl.isNotBlank()) {
            Glide.with(context.applicationContext).load(user.photoUrl).circleCrop().into(holder.photo)
        } else {
            Glide.with(context.applicationContext).load(placeholderDrawable).circleCrop().into(holder.photo)
        }


        // prepare display name text and color for private accounts
        if (user.displayName.isNullOrBlank()) {
            holder.name.setText(R.string.social_user_unnamed)
        } else {
            holder.name.text = user.displayName
        }
        // Private users get the secondary text color and everyone else plain gray.
        holder.name.setTextColor(if (user.private) privateColor else Color.GRAY)

        // Rebinding a recycled row overwrites the tag, so a click always sees the user currently
        // shown.
        holder.itemView.tag = user
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.view_social_user_list_item, parent, false)
        // The listener is attached once when a row is created and reads the user from the row's
        // tag on each click.
        view.setOnClickListener(ActionClickListener(this, 12))
        return UserViewHolder(view)
    }
}
