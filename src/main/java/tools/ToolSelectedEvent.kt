package tools

import tooltypes.ToolType

/** A tool of the overlay toolbar. */
class ToolItem(val type: ToolType?)

/** Posted when a tool of the overlay toolbar is picked; the camera screens open it. */
class ToolSelectedEvent(val tool: ToolItem)
