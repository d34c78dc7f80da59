package util

import tools.EditingTool
import tools.ToolItem
import java.util.Vector

/** A list and the listeners (adapters) that show it. Kind 1: the editor's tools, in the order of the tool list. */
class ListenerRegistry(kind: Int) {
    @JvmField
    val items: ArrayList<ToolItem> = if (kind == 1) EditingTool.values().mapTo(ArrayList()) { ToolItem(null, it) } else ArrayList()

    @JvmField
    val listeners = Vector<Any>()
}
