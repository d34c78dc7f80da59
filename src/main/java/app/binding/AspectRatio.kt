/*
 * Holds an aspect-ratio label with its numeric width-to-height value, compares and hashes on both,
 * and builds one from a "width:height" string.
 */
package app.binding

import java.io.Serializable

class AspectRatio(dimensionRatio: String, val dimensionRatioValue: Float) : Serializable {

    lateinit var dimensionRatio: String

    init {
        this.dimensionRatio = dimensionRatio
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AspectRatio

        // Equality needs both the label and the value to match, so "9:16" and "18:32" differ
        // though both give 0.5625.
        if (dimensionRatio != other.dimensionRatio) return false
        return dimensionRatioValue == other.dimensionRatioValue
    }

    override fun hashCode(): Int {
        return dimensionRatio.hashCode() * 31 + dimensionRatioValue.hashCode()
    }

    override fun toString(): String {
        return "AspectRatio(dimensionRatio='$dimensionRatio', dimensionRatioValue=$dimensionRatioValue)"
    }

    companion object {
        /** The ratio of a "width:height" label such as "9:16" (value 0.5625), or null for no or another label. */
        @JvmStatic
        fun fromLabel(label: String?): AspectRatio? {
            val parts = label?.split(':') ?: return null
            val width = parts.getOrNull(0)?.toFloatOrNull() ?: return null
            val height = parts.getOrNull(1)?.toFloatOrNull() ?: return null
            // The size check runs after parsing, so "16:9:2" still returns null. Zero or negative
            // sides also return null, which rules out division by zero.
            if (parts.size != 2 || width <= 0f || height <= 0f) return null
            return AspectRatio(label, width / height)
        }
    }
}
