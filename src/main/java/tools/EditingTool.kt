package tools

/** The tools of the editor's tool list (EditorFragment opens each one; DONE closes the list). */
enum class EditingTool {
    RESET, TEXT, CROP, ASPECT_RATIO, BACKGROUND, COLOR, OPACITY, FILTERS, PERSPECTIVE, MIRROR, ROTATION,
    DATE, LOCATION, TEMPERATURE, WEATHER, EMOJI, DONE
}
