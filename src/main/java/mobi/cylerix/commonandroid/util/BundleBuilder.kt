/*
 * Collects values into one Bundle that is created with the builder. Each put method stores its
 * value under the key and returns the same builder, so calls can be chained.
 */
package mobi.cylerix.commonandroid.util

import android.os.Bundle

import java.io.Serializable

/**
 * Helper class to easily set values to a [Bundle].
 */
class BundleBuilder {
    // MARK: Getter
    // Our internal bundle.
    val bundle: Bundle = Bundle()
    // MARK: Methods

    /**
     * Returns internal [Bundle].
     *
     * @return The bundle
     */
    fun build(): Bundle {
        // Returns the live instance, not a copy, so puts made after build still show up in the
        // returned Bundle.
        return bundle
    }

    /**
     * As with Bundle itself, putting under a key that is already used replaces the earlier value,
     * even one of another type.
     */
    fun putBoolean(key: String, value: Boolean): BundleBuilder {
        bundle.putBoolean(key, value)
        return this
    }

    fun putByte(key: String, value: Byte): BundleBuilder {
        bundle.putByte(key, value)
        return this
    }

    fun putCharSequence(key: String, value: CharSequence): BundleBuilder {
        bundle.putCharSequence(key, value)
        return this
    }

    fun putDouble(key: String, value: Double): BundleBuilder {
        bundle.putDouble(key, value)
        return this
    }

    fun putFloat(key: String, value: Float): BundleBuilder {
        bundle.putFloat(key, value)
        return this
    }

    fun putInt(key: String, value: Int): BundleBuilder {
        bundle.putInt(key, value)
        return this
    }

    fun putLong(key: String, value: Long): BundleBuilder {
        bundle.putLong(key, value)
        return this
    }

    /**
     * The value is stored as a Serializable, so reading it back needs getSerializable and a cast.
     */
    fun putSerializable(key: String, value: Serializable): BundleBuilder {
        bundle.putSerializable(key, value)
        return this
    }

    fun putShort(key: String, value: Short): BundleBuilder {
        bundle.putShort(key, value)
        return this
    }

    fun putString(key: String, value: String): BundleBuilder {
        bundle.putString(key, value)
        return this
    }
}
