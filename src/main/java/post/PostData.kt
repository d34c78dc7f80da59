package post

/**
 * A what's new post: its key, image and texts.
 */
data class PostData(val key: String, val imageUrl: String, val title: String, val message: String)
