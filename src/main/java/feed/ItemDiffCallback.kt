package feed

import androidx.recyclerview.widget.r_2

object ItemDiffCallback : r_2<FeedItem>() {

    override fun areItemsTheSame(oldItem: FeedItem, newItem: FeedItem): Boolean {
        // Both documents null also counts as the same item when ids match.
        return oldItem.id == newItem.id && oldItem.document?.b?.b?.g() == newItem.document?.b?.b?.g()
    }

    override fun areContentsTheSame(oldItem: FeedItem, newItem: FeedItem): Boolean {
        // Only imageUrl is compared, so other field changes don't rebind.
        return oldItem.document?.e("imageUrl") == newItem.document?.e("imageUrl")
    }
}
