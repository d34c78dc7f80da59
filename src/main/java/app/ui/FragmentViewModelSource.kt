package app.ui

import kotlin.jvm.internal.Lambda

/** Supplies the activity's view model store (0), creation extras (1) or factory (other) */
class FragmentViewModelSource(val fragment: ActivityHost, val index: Int) : Lambda<Any>(0), Function0<Any> {

    /**
     * Index 0 returns the store, 1 the creation extras, and any other value the factory.
     * requireActivity throws IllegalStateException when the fragment is not attached.
     */
    override fun invoke(): Any {
        when (this.index) {
            0 -> return this.fragment.requireActivity().viewModelStore
            1 -> return this.fragment.requireActivity().defaultViewModelCreationExtras
            else -> return this.fragment.requireActivity().defaultViewModelProviderFactory
        }
    }
}
