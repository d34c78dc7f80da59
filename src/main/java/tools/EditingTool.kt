package tools

/** The tools of the editor's tool strip (EditorFragment opens each one). */
enum class EditingTool {
    RESET, TEXT, CROP, ASPECT_RATIO, BACKGROUND, COLOR, OPACITY, FILTERS, PERSPECTIVE, MIRROR, ROTATION,
    DATE, LOCATION, TEMPERATURE, WEATHER, EMOJI
}
