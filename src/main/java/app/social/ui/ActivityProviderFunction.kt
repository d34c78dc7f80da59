/*
 * Supplies a value from the owning SearchListFragment's activity on each call: its view model
 * store for type 0, its default creation extras for type 1, and its default factory for any other
 * type.
 */
package app.social.ui

class ActivityProviderFunction(
    private val owner: SearchListFragment,
    private val type: Int,
) : Function0<Any> {
    override fun invoke(): Any {
        return when (type) {
            0 -> owner.requireActivity().viewModelStore
            1 -> owner.requireActivity().defaultViewModelCreationExtras
            else -> owner.requireActivity().defaultViewModelProviderFactory
        }
    }
}
