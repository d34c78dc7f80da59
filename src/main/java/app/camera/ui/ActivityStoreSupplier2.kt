/*
 * Returns the host activity's view-model store for kind 0, its default creation extras for kind 1,
 * and its default factory for any other kind.
 */
package app.camera.ui

class ActivityStoreSupplier2(
    val fragment: CameraFragment2,
    val kind: Int
) : () -> Any {

    override fun invoke(): Any {
        return when (kind) {
            0 -> fragment.requireActivity().viewModelStore
            1 -> fragment.requireActivity().defaultViewModelCreationExtras
            else -> fragment.requireActivity().defaultViewModelProviderFactory
        }
    }
}
