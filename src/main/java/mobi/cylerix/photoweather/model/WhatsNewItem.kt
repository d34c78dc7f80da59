/*
 * What's-new entry usable both with kotlinx serialization and through Android Parcels.
 * writeToParcel writes the four fields in declaration order, and CREATOR reads them back in that
 * same order.
 */
package mobi.cylerix.photoweather.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class WhatsNewItem(
    val title: String,
    val message: String,
    val imageURL: String,
    val timestamp: Long
) : Parcelable {

    fun getTimestampMillis(): Long {
        // Values below 1e11 are treated as seconds: 1500000000 becomes 1500000000000 ms, while
        // 1500000000000 passes through unchanged.
        return if (timestamp < 100000000000L) {
            timestamp * 1000 // Convert seconds to milliseconds
        } else {
            timestamp // Already in milliseconds
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(message)
        dest.writeString(imageURL)
        dest.writeLong(timestamp)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<WhatsNewItem> {
            override fun createFromParcel(source: Parcel) =
                WhatsNewItem(source.readString()!!, source.readString()!!, source.readString()!!, source.readLong())

            override fun newArray(size: Int) = arrayOfNulls<WhatsNewItem>(size)
        }
    }
}
