/*
 * Carries a name, an Int array, a String array and a text value, and is marked for both
 * kotlinx.serialization and java.io serialization. Because a data class would otherwise treat the
 * arrays by identity, equals and hashCode are written by hand.
 */
package mobi.cylerix.commonjava.text

import java.io.Serializable
import kotlinx.serialization.Serializable as JsonSerializable
import java.util.Arrays

@JsonSerializable
data class Unicode (
    val name: String,
    val dec: Array<Int>,
    val hex: Array<String>,
    val value: String
) : Serializable {

    // Arrays are compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Unicode

        if (name != other.name) return false
        if (!Arrays.equals(dec, other.dec)) return false
        if (!Arrays.equals(hex, other.hex)) return false
        if (value != other.value) return false

        return true
    }

    /**
     * This mirrors equals field by field, so equal-content arrays hash alike, keeping instances
     * usable as map keys and set members.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + Arrays.hashCode(dec)
        result = 31 * result + Arrays.hashCode(hex)
        result = 31 * result + value.hashCode()
        return result
    }
}
