/*
 * Opens the post's overflow menu anchored to the tapped view. Each item is shown or hidden based
 * on the viewer: logged in or not, the post's author or not, and super user or not. The post's
 * overlay, flags and featured state also count. Item clicks go to a PostMenuItemClickListener
 * built with the same post and position.
 */
package app.social.feed

import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.PopupMenu
import app.media.store.MediaStoreHelper
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.SocialPost
import mobi.cylerix.photoweather.features.social.model.SocialUser

class PostMenuClickListener(
    private val holder: PostViewHolder,
    private val owner: SocialFeedAdapter,
    private val post: SocialPost,
    private val position: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        val popupMenu = PopupMenu(
                holder.itemView.context, view,
                Gravity.START,
            )
        val currentUserId = owner.currentUserId
        // A null or blank current user id counts as logged out.
        val isLoggedOut = currentUserId == null || currentUserId.isBlank()
        val isOwnPost = post.userId == owner.currentUserId
        val session = owner.userManagerRepository.currentUser
        val isSuperUser = session != null && (session.user as SocialUser).superUser
        // Super users get a separate menu resource; findItem may return null for ids a resource
        // lacks, hence the safe calls below.
        popupMenu.inflate(if (isSuperUser) R.menu.social_post_menu_super else R.menu.social_post_menu)

        val editItem = popupMenu.menu.findItem(R.id.postMenuVibeDetails)
        // Shown to logged-in users on others' posts, or on their own post only while its local
        // image path resolves to an existing media store entry; a null path hides it.
        editItem?.isVisible = !isLoggedOut
            && (!isOwnPost || post.localImagePath?.let {
                MediaStoreHelper.exists(Uri.parse(it))
            } ?: false)

        val useOverlayItem = popupMenu.menu.findItem(R.id.imageViewObservation)
        useOverlayItem?.isVisible = !post.overlayId.isNullOrEmpty()

        val reportItem = popupMenu.menu.findItem(R.id.postMenuSendWhatsapp)
        reportItem?.isVisible = !isLoggedOut
            && (!isOwnPost && post.flags?.contains(owner.currentUserId) != true)

        val hideUserItem = popupMenu.menu.findItem(R.id.postMenuOpenProfile)
        hideUserItem?.isVisible = !isOwnPost

        val deleteItem = popupMenu.menu.findItem(R.id.removeOverlayFromCamera)
        deleteItem?.isVisible = isOwnPost

        val purgeItem = popupMenu.menu.findItem(R.id.postMenuDeleteFollowers)
        purgeItem?.isVisible = isOwnPost || isSuperUser

        val featureItem = popupMenu.menu.findItem(R.id.make_featured_post)
        featureItem?.isVisible = !post.featured

        val openProfileItem = popupMenu.menu.findItem(R.id.share_image)
        openProfileItem?.isVisible = !isOwnPost

        popupMenu.setOnMenuItemClickListener(PostMenuItemClickListener(post, position))
        popupMenu.show()
    }
}
