/*
 * Returns, chosen by selector, the host activity's view-model store, default creation extras or
 * default provider factory, so the fragment can reach view models scoped to its activity.
 */
package app.camera.ui

import kotlin.jvm.internal.Lambda

class ActivityViewModelGetter(
    val fragment: CameraFragment5,
    val selector: Int,
) : Lambda<Any>(0), Function0<Any> {
    override fun invoke(): Any {
        when (selector) {
            0 -> return fragment.requireActivity().viewModelStore
            1 -> return fragment.requireActivity().defaultViewModelCreationExtras
            2 -> return fragment.requireActivity().defaultViewModelProviderFactory
            3 -> return fragment.requireActivity().viewModelStore
            4 -> return fragment.requireActivity().defaultViewModelCreationExtras
            else -> return fragment.requireActivity().defaultViewModelProviderFactory
        }
    }
}
