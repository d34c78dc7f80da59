/*
 * Diff rules for feed items: the same id and document path mean the same item, and only a changed
 * imageUrl counts as changed content.
 */
package feed

import androidx.recyclerview.widget.DiffUtil

object ItemDiffCallback : DiffUtil.ItemCallback<FeedItem>() {

    override fun areItemsTheSame(oldItem: FeedItem, newItem: FeedItem): Boolean {
        return oldItem.id == newItem.id && oldItem.document?.reference?.path == newItem.document?.reference?.path
    }

    override fun areContentsTheSame(oldItem: FeedItem, newItem: FeedItem): Boolean {
        return oldItem.document?.getString("imageUrl") == newItem.document?.getString("imageUrl")
    }
}
