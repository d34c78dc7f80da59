package inflation

/** A sticker view to make: its type ("TextView", "ImageView", "CompoundView") and attributes. */
class ViewSpec(val type: String, val attributes: List<Pair<String, Any>>)
