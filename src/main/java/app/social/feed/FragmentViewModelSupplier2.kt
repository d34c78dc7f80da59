package app.social.feed

import app.camera.ui.CameraFragment

// Mode 0 supplies the activity's view model store, 1 its creation extras, any other its default factory.
class FragmentViewModelSupplier2(val fragment: CameraFragment, val mode: Int) :
    Function0<Any> {

    /**
     * Each call uses requireActivity, which throws if the fragment is not attached.
     */
    override operator fun invoke(): Any = when (mode) {
        0 -> fragment.requireActivity().viewModelStore
        1 -> fragment.requireActivity().defaultViewModelCreationExtras
        else -> fragment.requireActivity().defaultViewModelProviderFactory
    }
}
