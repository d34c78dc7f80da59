package app.settings2

import android.location.Location

/** One place suggestion of the text editor's location fields; the list shows its name. */
data class LocationItem(val name: String?) {
    /** Where the place lies, when known (the date dialog's address suggestions). */
    var location: Location? = null

    override fun toString() = name ?: ""
}
