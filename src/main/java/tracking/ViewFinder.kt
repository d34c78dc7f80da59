package tracking

/** Registers a screen with the default EventBus while it is started (see viewtracking.ViewFinder). */
object ViewFinder {
    @JvmStatic
    fun attach(subscriber: Any) = viewtracking.ViewFinder.register(subscriber)

    @JvmStatic
    fun detach(subscriber: Any) = viewtracking.ViewFinder.unregister(subscriber)
}
