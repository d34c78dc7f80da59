/*
 * Binds each PostComment of the submitted list to an item_comment row. SocialDiffCallback(0)
 * decides which rows change between lists. Every tap, on the row or its name, like or delete view,
 * goes through one callback.
 */
package app.social.feed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.adapters.CommentActionCallback
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.PostComment

/** The comments of a post: author, text, likes; each tap goes to [onClickListener] with its comment. */
class CommentsAdapter(val context: Context) : ListAdapter<PostComment, CommentsAdapter.CommentViewHolder>(SocialDiffCallback(0)) {
    /**
     * While this is null, taps do nothing.
     */
    var onClickListener: CommentActionCallback? = null

    class CommentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.commentUserName)
        val text: TextView = view.findViewById(R.id.commentText)
        val like: ImageView = view.findViewById(R.id.commentLike)
        val likeCount: TextView = view.findViewById(R.id.commentLikeCount)
        val delete: ImageView = view.findViewById(R.id.commentDelete)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CommentViewHolder(LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false))

    override fun onBindViewHolder(holder: CommentViewHolder, position: Int) {
        val comment = getItem(position)
        holder.name.text = comment.userName
        holder.text.text = comment.comment
        // Counts only the entries whose value is true, so {a=true, b=false, c=true} gives 2.
        val likes = comment.likes.count { it.value }
        // Zero likes shows blank instead of "0".
        holder.likeCount.text = if (likes > 0) likes.toString() else ""
        // The icons are set again on every bind because rows are reused.
        holder.like.setImageResource(R.drawable.like_icon)
        holder.delete.setImageResource(R.drawable.ic_clear)
        // The callback receives the tapped view, so it can tell the row, name, like and delete
        // apart.
        val click = View.OnClickListener { onClickListener?.onCommentAction(it, comment) }
        // Four views share one listener. Giving the children their own listener stops their taps
        // from reaching the row.
        listOf(holder.itemView, holder.name, holder.like, holder.delete).forEach { it.setOnClickListener(click) }
    }
}
