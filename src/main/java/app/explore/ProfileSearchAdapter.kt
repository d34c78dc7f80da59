/*
 * Lists matched users by display name in single-line system rows; setResult replaces the whole
 * list and rebinds every row, and a tap calls itemCallback with that row's user.
 */
package app.explore

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.firestore.DocumentSnapshot
import mobi.cylerix.photoweather.features.social.model.SocialUser

/** The users whose names the explore search matched; a tap hands the user to [itemCallback]. */
class ProfileSearchAdapter : RecyclerView.Adapter<ProfileSearchAdapter.ProfileViewHolder>() {
    private val users = ArrayList<SocialUser>()
    var itemCallback: ((SocialUser) -> Unit)? = null

    fun setResult(documents: List<DocumentSnapshot>) {
        users.clear()
        // Documents that do not convert to SocialUser are dropped, so the count can be lower than
        // documents.size.
        documents.mapNotNullTo(users) { it.toObject(SocialUser::class.java) }
        notifyDataSetChanged()
    }

    override fun getItemCount() = users.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ProfileViewHolder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)
    )

    override fun onBindViewHolder(holder: ProfileViewHolder, position: Int) {
        val user = users[position]
        holder.name.text = user.displayName
        // itemCallback is read at tap time, so it can be set or replaced after binding; while it
        // is null, taps do nothing.
        holder.itemView.setOnClickListener { itemCallback?.invoke(user) }
    }

    class ProfileViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(android.R.id.text1)
    }
}
