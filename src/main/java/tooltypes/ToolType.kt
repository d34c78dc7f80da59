package tooltypes

/** The tools of the overlay toolbar that the camera screens open. */
enum class ToolType { RATIO, COLOR, TRANSFORM, ORDER, EDIT, STYLE, TWEAK }
