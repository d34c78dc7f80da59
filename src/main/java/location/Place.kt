package location

/** A place the user picked: its name and its address line (empty when the picker gave none). */
class Place(val name: String?, val address: String)
