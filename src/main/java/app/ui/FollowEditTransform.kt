/*
 * Runs inside a Firestore transaction to add or drop a follow link between two social users. The
 * target's followersIds gets the user's id and the user's followingIds gets the target's id, and
 * both documents get lastEditTimestamp. A Firestore update fails when a document does not exist,
 * so both user documents must already be there.
 */
package app.ui

import app.data.Analytics
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.Transaction
import mobi.cylerix.photoweather.features.social.model.SocialUser

// Mode 0 adds the ids to both follow lists, any other mode removes them
class FollowEditTransform: Transaction.Function<Transaction> {
    val mode: Int
    val targetUser: SocialUser
    val timestamp: Long
    val user: SocialUser

    override fun apply(transaction: Transaction): Transaction {
        if ((this.mode == 0) == false) {
            // arrayRemove deletes every copy of the id, and removing an id that is absent leaves
            // the list unchanged.
            val targetUpdate = mapOf<String, Any?>(Pair("followersIds", FieldValue.arrayRemove(this.user.id)), Pair("lastEditTimestamp", this.timestamp))
            val userUpdate = mapOf<String, Any?>(Pair("followingIds", FieldValue.arrayRemove(this.targetUser.id)), Pair("lastEditTimestamp", this.timestamp))
            val targetDoc = Analytics.users().document(this.targetUser.id)
            transaction.update(targetDoc, targetUpdate)
            val userDoc = Analytics.users().document(this.user.id)
            transaction.update(userDoc, userUpdate)
            return transaction
        }
        // arrayUnion adds the id only if it is absent, so following twice does not duplicate it.
        val targetUpdate = mapOf<String, Any?>(Pair("followersIds", FieldValue.arrayUnion(this.user.id)), Pair("lastEditTimestamp", this.timestamp))
        val userUpdate = mapOf<String, Any?>(Pair("followingIds", FieldValue.arrayUnion(this.targetUser.id)), Pair("lastEditTimestamp", this.timestamp))
        val targetDoc = Analytics.users().document(this.targetUser.id)
        transaction.update(targetDoc, targetUpdate)
        val userDoc = Analytics.users().document(this.user.id)
        transaction.update(userDoc, userUpdate)
        return transaction
    }

    /**
     * The same timestamp is written to both documents so their edit stamps match.
     */
    constructor(user: SocialUser, timestamp: Long, targetUser: SocialUser, mode: Int) {
        this.user = user
        this.timestamp = timestamp
        this.targetUser = targetUser
        this.mode = mode
    }
}
