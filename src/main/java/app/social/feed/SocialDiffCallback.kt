/*
 * DiffUtil callback for three list types chosen by kind: 0 for comments, 1 for users, and any
 * other value for DiffableItem.
 */
package app.social.feed

import androidx.recyclerview.widget.DiffUtil
import app.lists.DiffableItem
import mobi.cylerix.photoweather.features.social.model.PostComment
import mobi.cylerix.photoweather.features.social.model.SocialUser

class SocialDiffCallback<T : Any>(private val kind: Int) : DiffUtil.ItemCallback<T>() {
    override fun areItemsTheSame(oldItem: T, newItem: T): Boolean = when (kind) {
        0 -> (oldItem as PostComment).id == (newItem as PostComment).id
        1 -> (oldItem as SocialUser).id == (newItem as SocialUser).id
        else -> (oldItem as DiffableItem).id == (newItem as DiffableItem).id
    }

    override fun areContentsTheSame(oldItem: T, newItem: T): Boolean = when (kind) {
        // For comments and users, matching ids also count as matching contents, so an item that
        // keeps its id is never rebound.
        0 -> (oldItem as PostComment).id == (newItem as PostComment).id
        1 -> (oldItem as SocialUser).id == (newItem as SocialUser).id
        else -> (oldItem as DiffableItem).areContentsTheSame(newItem as DiffableItem)
    }

    /**
     * Only kind 2 returns a payload mask; kind 3 and above fall back to the default null payload.
     */
    override fun getChangePayload(oldItem: T, newItem: T): Any? =
        if (kind == 2) (oldItem as DiffableItem).getChangePayloadMask(newItem as DiffableItem)
        else super.getChangePayload(oldItem, newItem)
}
