package app.shared

/** The views of a list screen's layout (fragment_places: the list and its two loading views), as PlacesFragment finds them. */
class FragmentPlacesBinding(
    @JvmField val root: Any,
    @JvmField val recyclerView: Any,
    @JvmField val shimmerLayout: Any,
    @JvmField val shimmerViewContainer: Any,
    @JvmField val kind: Int,
)
