package app.settings2

/** One place suggestion of the text editor's location fields; the list shows its name. */
data class LocationItem(val name: String?) {
    override fun toString() = name ?: ""
}
