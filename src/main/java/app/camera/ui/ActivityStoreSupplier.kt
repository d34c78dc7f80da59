/*
 * Returns one of three objects from the fragment's host activity, picked by kind: 0 and 3 give its
 * ViewModel store, 1 and 4 its default creation extras, and any other value its default ViewModel
 * factory.
 */
package app.camera.ui

class ActivityStoreSupplier(private val fragment: HomeFragment2, private val kind: Int) : () -> Any {
    override fun invoke(): Any {
        return when (kind) {
            0 -> fragment.requireActivity().viewModelStore
            1 -> fragment.requireActivity().defaultViewModelCreationExtras
            2 -> fragment.requireActivity().defaultViewModelProviderFactory
            3 -> fragment.requireActivity().viewModelStore
            4 -> fragment.requireActivity().defaultViewModelCreationExtras
            else -> fragment.requireActivity().defaultViewModelProviderFactory
        }
    }
}
