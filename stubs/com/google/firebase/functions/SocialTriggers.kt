// Stand-in for the social app's Cloud Functions triggers (server code that can't be had): after a write to the
// social Firestore, a new like, comment or follower makes an activity document in ws_activities for the user it
// concerns, as the server does; the activity list reads them. A comment made or deleted changes its post's
// commentsCount, a post made or deleted its user's postsCount.
package com.google.firebase.functions

import com.google.firebase.firestore.FirebaseFirestore

internal object SocialTriggers {
    fun onWrite(db: FirebaseFirestore, path: String, before: Map<String, Any?>?, after: Map<String, Any?>?): Map<String, Map<String, Any?>> {
        if (db.app.name != "social") return emptyMap()
        val (collection, id) = path.split('/').let { if (it.size == 2) it[0] to it[1] else return emptyMap() }
        val made = LinkedHashMap<String, Map<String, Any?>>()
        // a comment made or deleted changes its post's commentsCount, a post made or deleted its user's postsCount
        val counted = mapOf("comments" to Triple("posts", "postId", "commentsCount"), "posts" to Triple("users", "userId", "postsCount"))[collection]
        if (counted != null && (before == null) != (after == null)) {
            val (parents, parentId, field) = counted
            val parentPath = "$parents/${(after ?: before)!![parentId]}"
            db.store[parentPath]?.let { parent ->
                val count = ((parent[field] as? Number)?.toLong() ?: 0L) + if (after != null) 1 else -1
                made[parentPath] = parent + (field to count.coerceAtLeast(0L))
            }
        }
        if (after == null) return made
        fun activity(type: String, to: Any?, actor: Any?, extra: Map<String, Any?>) {
            if (to !is String || actor !is String || to == actor) return
            val user = db.store["users/$actor"]
            val activityId = "${type.lowercase()}_${actor}_${System.nanoTime()}"
            made["ws_activities/$activityId"] = mapOf(
                "id" to activityId, "type" to type, "activityUserId" to to, "userId" to actor,
                "userDisplayName" to user?.get("displayName"), "userPhotoUrl" to user?.get("photoUrl"),
                "timestamp" to System.currentTimeMillis(), "administrative" to false,
            ) + extra
        }
        fun added(field: String): List<Any?> {
            fun keys(doc: Map<String, Any?>?) = when (val v = doc?.get(field)) {
                is Map<*, *> -> v.filterValues { it == true }.keys.toList()
                is List<*> -> v
                else -> emptyList()
            }
            return keys(after) - keys(before).toSet()
        }
        when (collection) {
            "posts" -> added("likes").forEach { activity("LIKE", after["userId"], it, mapOf("postId" to id, "postUserId" to after["userId"])) }
            "comments" -> if (before == null) activity("COMMENT", after["postUserId"], after["commentUserId"],
                mapOf("postId" to after["postId"], "postUserId" to after["postUserId"], "commentId" to id, "commentUserId" to after["commentUserId"]))
            "users" -> added("followersIds").forEach { activity("FOLLOW", id, it, emptyMap()) }
        }
        return made
    }
}
