/*
 * Holds what the app knows about one gallery image or video, and passes it between components as a
 * Parcelable. writeToParcel and CREATOR must handle the fields in the same order.
 */
package app.media.store

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/**
 * One image or video of the media store. A coordinate of -1.0 and a date of -1 mark what the file
 * doesn't hold.
 */
class MediaItem(
    val uri: Uri,
    val filePath: String?,
    val mimeType: String,
    var width: Int,
    var height: Int,
    var latitude: Double,
    var longitude: Double,
    var dateTaken: Long,
    var timestamp: Long
) : Parcelable {

    /**
     * Each coordinate is checked on its own, so a point with either value at exactly -1.0 also
     * counts as having no location.
     */
    fun hasLocation(): Boolean = latitude != -1.0 && longitude != -1.0

    val isLocationMissing: Boolean
        get() = !hasLocation()

    override fun describeContents(): Int = 0

    /**
     * The order must match createFromParcel field for field. Moving one write shifts every later
     * field on read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(uri, flags)
        dest.writeString(filePath)
        dest.writeString(mimeType)
        dest.writeInt(width)
        dest.writeInt(height)
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
        dest.writeLong(dateTaken)
        dest.writeLong(timestamp)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MediaItem> = object : Parcelable.Creator<MediaItem> {
            // The !! calls hold because writeToParcel always writes a uri and a non-null mimeType.
            override fun createFromParcel(parcel: Parcel) = MediaItem(
                parcel.readParcelable(Uri::class.java.classLoader)!!, parcel.readString(), parcel.readString()!!,
                parcel.readInt(), parcel.readInt(), parcel.readDouble(), parcel.readDouble(), parcel.readLong(), parcel.readLong()
            )

            override fun newArray(size: Int): Array<MediaItem?> = arrayOfNulls(size)
        }
    }
}
