package listeners

/** Stops the listener on the signed-in user's document. */
fun interface UserListenerHandle {
    fun detach()
}
