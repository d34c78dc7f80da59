package badge.share

/** The tag that marks a post made with this app: posts keep it, the tag chips never show it. */
object TagConstants {
    private const val PLACEHOLDER_TAG = "weathershot"

    @JvmStatic
    fun placeholderTag() = PLACEHOLDER_TAG

    @JvmStatic
    fun get() = PLACEHOLDER_TAG
}
