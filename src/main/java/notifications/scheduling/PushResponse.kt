/*
 * Records how the user answered a posted notification, by click or dismiss, and travels as a
 * Parcelable intent extra. Equality, hashing, text form and the parcel all use the six constructor
 * fields in one order, which PushResponseCreator reads back.
 */
package notifications.scheduling

import android.os.Parcel
import android.os.Parcelable

class PushResponse constructor(
    val title: String,
    val message: String,
    val responseType: String,
    val timestamp: Long,
    var deeplinkType: String? = null,
    var deeplinkObjectId: String? = null,
) : Parcelable {

    /** Ids of an in-app message that the click reports while the app is in front; set by no sender. */
    var pushInstanceId: String? = null
    /**
     * Like pushInstanceId, left out of equality, hashing and the parcel, so a copy read from an
     * intent has both as null.
     */
    var announcementId: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        // Null or another type gives false; past this line other is a PushResponse.
        other as? PushResponse ?: return false

        if (title != other.title) return false
        if (message != other.message) return false
        if (responseType != other.responseType) return false
        if (timestamp != other.timestamp) return false
        if (deeplinkType != other.deeplinkType) return false
        if (deeplinkObjectId != other.deeplinkObjectId) return false

        return true
    }

    override fun hashCode(): Int {
        // Fields mix in equals order with factor 31; a null deeplink field counts as 0.
        var result = title.hashCode()
        result = 31 * result + message.hashCode()
        result = 31 * result + responseType.hashCode()
        result = 31 * result + timestamp.hashCode()
        result = 31 * result + (deeplinkType?.hashCode() ?: 0)
        result = 31 * result + (deeplinkObjectId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "PushResponse(title = $title, description = $message, responseType = $responseType, timestamp = $timestamp, deeplinkType = $deeplinkType, deeplinkObjectId = $deeplinkObjectId)"

    /**
     * Write order must match the read order in PushResponseCreator, or values land in the wrong
     * properties.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(message)
        dest.writeString(responseType)
        dest.writeLong(timestamp)
        dest.writeString(deeplinkType)
        dest.writeString(deeplinkObjectId)
    }

    override fun describeContents(): Int = 0

    companion object {
        const val PUSH_RESPONSE_EXTRA = "PushResponseExtra"
        const val RESPONSE_TYPE_ACTIVATED = "click"
        const val RESPONSE_TYPE_DISMISSED = "dismiss"
        @JvmField val CREATOR: PushResponseCreator = PushResponseCreator()
    }
}
