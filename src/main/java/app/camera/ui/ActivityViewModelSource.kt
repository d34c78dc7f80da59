/*
 * Returns, on each invoke, one part of the host activity's ViewModel setup chosen by kind: kinds 0
 * and 3 give its store, 1 and 4 its default creation extras, and any other kind its default
 * factory.
 */
package app.camera.ui

class ActivityViewModelSource(fragment: CameraFragment4, kind: Int) : Function0<Any> {
    val fragment: CameraFragment4
    val kind: Int

    init {
        this.fragment = fragment
        this.kind = kind
    }

    override fun invoke(): Any {
        when (kind) {
            0 -> return fragment.requireActivity().viewModelStore
            1 -> return fragment.requireActivity().defaultViewModelCreationExtras
            3 -> return fragment.requireActivity().viewModelStore
            4 -> return fragment.requireActivity().defaultViewModelCreationExtras
            else -> return fragment.requireActivity().defaultViewModelProviderFactory
        }
    }
}
