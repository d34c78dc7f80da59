package views

/** Registers screens for events (viewtracking.ViewFinder). */
object ViewFinder {
    /** Registers a screen with the default EventBus while it is started (viewtracking.ViewFinder). */
    @JvmStatic
    fun register(subscriber: Any) = viewtracking.ViewFinder.register(subscriber)

    @JvmStatic
    fun unregister(subscriber: Any) = viewtracking.ViewFinder.unregister(subscriber)
}
