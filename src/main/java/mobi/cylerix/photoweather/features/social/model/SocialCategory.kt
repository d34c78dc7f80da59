/*
 * Describes a social feed category that Android can pass between components as a Parcelable.
 * writeToParcel and the Parcel constructor use one fixed field order, so a change to one must be
 * matched in the other.
 */
package mobi.cylerix.photoweather.features.social.model

import android.os.Parcel
import android.os.Parcelable

class SocialCategory() : Parcelable {
    var id: String = ""
    var name: String = ""
    var type: String = ""
    var customCategoryType: String? = null
    var position: Int = 0
    var visible: Boolean = true

    constructor(parcel: Parcel) : this() {
        // A null string read here becomes empty, so id, name and type are never null, while
        // customCategoryType keeps null.
        id = parcel.readString() ?: ""
        name = parcel.readString() ?: ""
        type = parcel.readString() ?: ""
        customCategoryType = parcel.readString()
        position = parcel.readInt()
        visible = parcel.readInt() == 1
    }

    override fun toString(): String {
        return "SocialCategory(id = $id, name = $name, type = $type, customCategoryType = $customCategoryType)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(type)
        parcel.writeString(customCategoryType)
        parcel.writeInt(position)
        // visible is stored as 1 or 0, and on reading, any value other than 1 gives false.
        parcel.writeInt(if (visible) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up the CREATOR object to rebuild instances, and newArray returns slots that
     * are all null.
     */
    companion object CREATOR : Parcelable.Creator<SocialCategory> {
        override fun createFromParcel(parcel: Parcel): SocialCategory {
            return SocialCategory(parcel)
        }

        override fun newArray(size: Int): Array<SocialCategory?> {
            return arrayOfNulls(size)
        }
    }
}
