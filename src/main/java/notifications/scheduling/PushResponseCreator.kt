/*
 * Rebuilds a PushResponse from a parcel in the order writeToParcel wrote it.
 */
package notifications.scheduling

import android.os.Parcel
import android.os.Parcelable

class PushResponseCreator: Parcelable.Creator<PushResponse> {
    override fun createFromParcel(source: Parcel): PushResponse {
        // Missing required strings become empty, while the two deeplink fields may stay null.
        val title = source.readString() ?: ""
        val description = source.readString() ?: ""
        val responseType = source.readString() ?: ""
        val timestamp = source.readLong()
        val deeplinkType = source.readString()
        val deeplinkObjectId = source.readString()
        return PushResponse(
            title,
            description,
            responseType,
            timestamp,
            deeplinkType,
            deeplinkObjectId,
        )
    }

    /**
     * Slots start as null, for the platform to fill.
     */
    override fun newArray(size: Int): Array<PushResponse?> = arrayOfNulls(size)
}
