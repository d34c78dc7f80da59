package editor

/**
 * The editor's edit history: its items, the first and last index in use (Int.MIN_VALUE while
 * empty) and whether it records.
 */
class PageListener {
    var items: ArrayList<Any> = ArrayList()
    var firstIndex = Int.MIN_VALUE
    var lastIndex = Int.MIN_VALUE
    var enabled = true
}
