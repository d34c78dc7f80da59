package location

/** A place the user picked: its name and its address line (empty when the picker gave no address, null when the address has no line). */
class Place(val name: String?, val address: String?)
