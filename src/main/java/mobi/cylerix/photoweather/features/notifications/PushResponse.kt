/*
 * Carries a push notification's text, response type, time and optional deep-link target through an
 * Android Parcel; the companion holds related intent keys, type strings and the Creator that
 * rebuilds instances.
 */
package mobi.cylerix.photoweather.features.notifications

import android.os.Parcel
import android.os.Parcelable

data class PushResponse(
    val title: String,
    val message: String,
    val responseType: String,
    val timestamp: Long,
    val deeplinkType: String?,
    val deeplinkObjectId: String?
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Write order must match the read order in createFromParcel; the two nullable deep-link fields
     * are written as null strings.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(message)
        dest.writeString(responseType)
        dest.writeLong(timestamp)
        dest.writeString(deeplinkType)
        dest.writeString(deeplinkObjectId)
    }

    companion object {
        const val KEY_EXTRA = "PushResponseExtra"
        const val KEY_NOTIFICATION_ID = "NotificationId"
        const val TYPE_CLICK = "click"
        const val TYPE_DISMISS = "dismiss"
        const val EXTRA_TYPE = "type"
        const val EXTRA_TIME = "timestamp"
        const val EXTRA_CONTENT_DESC = "content_description"
        const val EXTRA_CONTENT_NAME = "content_name"

        @JvmField
        val CREATOR: Parcelable.Creator<PushResponse> = object : Parcelable.Creator<PushResponse> {
            // Reads back in write order; a null in any of the first three strings throws on the !!
            // assertion.
            override fun createFromParcel(source: Parcel) = PushResponse(
                source.readString()!!, source.readString()!!, source.readString()!!, source.readLong(),
                source.readString(), source.readString()
            )

            override fun newArray(size: Int) = arrayOfNulls<PushResponse>(size)
        }
    }
}
