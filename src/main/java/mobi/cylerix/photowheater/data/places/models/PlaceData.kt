/*
 * Serializable place identified by a type and a name, with coordinates that default to 0.0 and are
 * set after construction.
 */
package mobi.cylerix.photowheater.data.places.models

import kotlinx.serialization.Serializable

@Serializable
class PlaceData(
    val type: String,
    val name: String
) {
    var latitude: Double = 0.0
    var longitude: Double = 0.0

    init {
       // Prints the type and name each time an instance is constructed.
       println("PlaceData $type $name")
    }

    /**
     * Only type and name take part in equality and hashing, so places at different coordinates
     * compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is PlaceData) {
            return false
        }

        if (type != other.type ||
            name != other.name) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()

        result = 31 * result + name.hashCode()

        return result
    }

    override fun toString(): String {
        return "PlaceData(type=$type, name=$name)"
    }
}
