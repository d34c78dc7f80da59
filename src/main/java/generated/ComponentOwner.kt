package generated

/** A view that hands out the dependency component it was injected from. */
interface ComponentOwner<T> {
    fun getComponent(): T
}
