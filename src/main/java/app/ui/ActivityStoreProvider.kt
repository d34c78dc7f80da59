package app.ui

// Supplies the activity's view-model store, creation extras or factory, depending on classId.
class ActivityStoreProvider(
    val fragment: ImageInfoDialogFragment,
    val classId: Int,
) : () -> Any {

    override fun invoke(): Any {
        // Ids map in threes to store, extras and factory. Any id not listed returns the factory.
        return when (classId) {
            0, 3, 6 -> fragment.requireActivity().viewModelStore
            1, 4, 7 -> fragment.requireActivity().defaultViewModelCreationExtras
            else -> fragment.requireActivity().defaultViewModelProviderFactory
        }
    }
}
