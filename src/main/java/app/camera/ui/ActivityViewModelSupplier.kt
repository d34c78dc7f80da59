/*
 * Returns the host activity's ViewModel store for kind 0 or 3, its default creation extras for 1
 * or 4, and its default ViewModel factory for any other kind.
 */
package app.camera.ui

class ActivityViewModelSupplier(private val host: CameraFragment, private val kind: Int) : () -> Any {
    override fun invoke(): Any {
        return when (kind) {
            0 -> host.requireActivity().viewModelStore
            1 -> host.requireActivity().defaultViewModelCreationExtras
            2 -> host.requireActivity().defaultViewModelProviderFactory
            3 -> host.requireActivity().viewModelStore
            4 -> host.requireActivity().defaultViewModelCreationExtras
            else -> host.requireActivity().defaultViewModelProviderFactory
        }
    }
}
