package app.settings2

/**
 * requireActivity throws if the dialog is not attached to an activity.
 */
class ActivityViewModelSupplier(
    val dialog: EditWeatherDialog,
    val viewModel: Int
) : Function0<Any> {

    // Selects which of the activity's view model parts is supplied
    override fun invoke(): Any {
        return when (viewModel) {
            0 -> dialog.requireActivity().viewModelStore
            1 -> dialog.requireActivity().defaultViewModelCreationExtras
            else -> dialog.requireActivity().defaultViewModelProviderFactory
        }
    }
}
