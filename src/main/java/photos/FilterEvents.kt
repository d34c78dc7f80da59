package photos

/** A filter of the filter strip picked: [filterId] indexes FilterCatalog.filters (0 is none). */
class FilterItemEvent(val filterId: Int)

/** The filter strip closed without a pick: [filterId] is the filter to go back to. */
class FilterCancelledEvent(val filterId: Int)
