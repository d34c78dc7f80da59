package app.camera.ui

import kotlin.jvm.internal.Lambda

class ActivityViewModelProvider2(
    val fragment: HomeFragment,
    val selector: Int,
) : Lambda<Any>(0), Function0<Any> {
    override fun invoke(): Any {
        // Selectors 0, 3 and 6 give the store, 1, 4 and 7 give the extras, and 2, 5 and any other
        // value give the factory.
        when (selector) {
            0 -> return fragment.requireActivity().viewModelStore
            1 -> return fragment.requireActivity().defaultViewModelCreationExtras
            2 -> return fragment.requireActivity().defaultViewModelProviderFactory
            3 -> return fragment.requireActivity().viewModelStore
            4 -> return fragment.requireActivity().defaultViewModelCreationExtras
            5 -> return fragment.requireActivity().defaultViewModelProviderFactory
            6 -> return fragment.requireActivity().viewModelStore
            7 -> return fragment.requireActivity().defaultViewModelCreationExtras
            else -> return fragment.requireActivity().defaultViewModelProviderFactory
        }
    }
}
