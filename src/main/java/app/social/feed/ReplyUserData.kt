package app.social.feed

// Identifies the comment and the user being replied to
data class ReplyUserData(
    val commentId: String,
    val userId: String,
    val userName: String
)
