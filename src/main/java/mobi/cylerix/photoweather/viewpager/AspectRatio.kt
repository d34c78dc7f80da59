/*
 * Holds an aspect ratio as a "width:height" string and as a float, and can give either form
 * swapped for the opposite orientation. Equality and hashing use both fields.
 */
package mobi.cylerix.photoweather.viewpager

import java.io.Serializable

class AspectRatio : Serializable {
    /**
     * Reading this before either constructor argument or a later assignment sets it throws,
     * because it is lateinit.
     */
    lateinit var dimensionRatio: String
    var dimensionRatioValue = 0f

    constructor() {

    }

    constructor(dimensionRatio: String, dimensionRatioValue: Float) {
        this.dimensionRatio = dimensionRatio
        this.dimensionRatioValue = dimensionRatioValue
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AspectRatio

        if (dimensionRatio != other.dimensionRatio) return false
        if (dimensionRatioValue != other.dimensionRatioValue) return false

        return true
    }

    /**
     * Returns the reciprocal when inverse is true, so 0.75 becomes about 1.333. A value of 0 gives
     * infinity under float division.
     */
    fun getDimensionRatioValueWhenInverse(inverse: Boolean): Float {
        return if (inverse) {
            1 / dimensionRatioValue
        } else dimensionRatioValue
    }

    /**
     * Swaps the parts around the first colon, so "3:4" becomes "4:3". The string must contain a
     * colon; otherwise indexOf gives -1 and substring throws.
     */
    fun getDimensionRatioWhenInverse(inverse: Boolean): String {
        return if (inverse) {
            val colonIndex = dimensionRatio.indexOf(':')
            val width = dimensionRatio.substring(0, colonIndex)
            val height = dimensionRatio.substring(colonIndex + 1)
            "$height:$width"
        } else {
            dimensionRatio
        }
    }

    override fun hashCode(): Int {
        var result = dimensionRatio.hashCode()
        result = 31 * result + dimensionRatioValue.hashCode()
        return result
    }

    override fun toString(): String {
        return "AspectRatio(dimensionRatio='$dimensionRatio', dimensionRatioValue=$dimensionRatioValue)"
    }
}
