package gesture2

/** The axis a touch on the overlay pager moves along, once it passed the paging slop. */
enum class PagingState { NONE, HORIZONTAL, VERTICAL }
