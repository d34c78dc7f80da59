package app.social.feed

import com.google.firebase.firestore.QuerySnapshot
import mobi.cylerix.photoweather.features.social.model.SocialUser

/**
 * The actions of a post's detail: open the author's profile (0), show the comments (1) or the likes (2), like or
 * unlike (3), open a liker's profile (4), and take in a batch of likers read from "users" (5).
 */
internal class PostDetailAction(private val fragment: PostDetailFragment, private val mode: Int) : (Any?) -> Unit {
    override fun invoke(input: Any?) {
        when (mode) {
            0 -> fragment.openUserProfile(fragment.post.userId, fragment.userManagerRepository.currentUser)
            1 -> fragment.showComments()
            2 -> fragment.showLikes()
            3 -> fragment.toggleLike()
            4 -> fragment.openUserProfile((input as SocialUser).id, fragment.userManagerRepository.currentUser)
            else -> {
                val users = (input as QuerySnapshot).toObjects(SocialUser::class.java)
                val list = fragment.likedUsers.value ?: ArrayList()
                list.addAll(users.filter { user -> list.none { it.id == user.id } })
                fragment.likedUsers.setList(list)
            }
        }
    }
}
