package tools

import tooltypes.ToolType

/** A tool of the overlay toolbar ([type]), or of the editor's tool strip ([editingTool], with no toolbar type). */
class ToolItem(val type: ToolType?, val editingTool: EditingTool? = null)

/** Posted when a tool of the overlay toolbar or the editor's tool strip is picked; the camera screens or the editor open it. */
class ToolSelectedEvent(val tool: ToolItem)
