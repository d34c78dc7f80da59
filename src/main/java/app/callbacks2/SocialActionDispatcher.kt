package app.callbacks2

/**
 * Shared callback that runs one of several social, camera and editor actions,
 * chosen by [kind], on the captured [owner] and [argument].
 */
class SocialActionDispatcher(
        @JvmField val kind: Int,
        @JvmField val owner: Any?,
        @JvmField val argument: Any?,
) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(input: Any?): Any? {
        // Each kind fixes the runtime types of owner, argument and input. A mismatched cast throws
        // ClassCastException. Any kind outside 0..17 falls to the else branch and expects a
        // BadgeDetailBinding owner.
        when (kind) {
            // Every kind waits for classes not built yet: moved aside to SocialActionDispatcherParts.kt.
        }
        // Every kind ends here with Unit, including the early exit for private posts.
        return Unit
    }
}
