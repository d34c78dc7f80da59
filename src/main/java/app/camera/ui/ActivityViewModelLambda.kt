/*
 * Returns, on each invoke, one value from the host activity of the given CameraFragment3: kind 0
 * gives its ViewModelStore, 1 its default creation extras, any other kind its default factory.
 */
package app.camera.ui

import kotlin.jvm.internal.Lambda

class ActivityViewModelLambda : Lambda<Any>, () -> Any {
    private val kind: Int
    private val fragment: CameraFragment3

    constructor(fragment: CameraFragment3, kind: Int) : super(0) {
        this.kind = kind
        this.fragment = fragment
    }

    override fun invoke(): Any {
        return when(kind) {
            0 -> fragment.requireActivity().viewModelStore
            1 -> fragment.requireActivity().defaultViewModelCreationExtras
            else -> fragment.requireActivity().defaultViewModelProviderFactory
        }
    }
}
