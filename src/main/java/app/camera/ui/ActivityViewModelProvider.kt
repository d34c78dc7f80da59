package app.camera.ui

/** Supplies the host activity's view model store, creation extras or factory for EditorFragment. */
class ActivityViewModelProvider(
    val owner: EditorFragment,
    val caseIndex: Int,
) : () -> Any {
    override fun invoke(): Any =
        when (caseIndex) {
            // Indices 0, 3 and 6 get the store and 1, 4 and 7 the extras. Every other index gets
            // the factory. requireActivity throws if the fragment is detached.
            0, 3, 6 -> owner.requireActivity().viewModelStore
            1, 4, 7 -> owner.requireActivity().defaultViewModelCreationExtras
            else -> owner.requireActivity().defaultViewModelProviderFactory
        }
}
