/*
 * Holds a file's Uri, an optional second Uri, its MIME type and a legacy-storage flag, and carries
 * them across Parcel boundaries. openDescriptor opens uri read-write through the content resolver
 * of the context that MediaStoreHelper returns. writeToParcel and CREATOR must keep the same field
 * order: uri, secureUri, mimeType, then the flag as an int.
 */
package app.media.store

import android.net.Uri
import android.os.Parcel
import android.os.ParcelFileDescriptor
import android.os.Parcelable
import java.io.FileNotFoundException

/**
 * Parcelable container for Storage Descriptor.
 */
class StorageDescriptor : Parcelable {

    /** Location of the stored file. */
    val uri: Uri

    /** Optional alternative [Uri] for the stored file. */
    val secureUri: Uri?

    /**
     * Storage file MIME type.
     */
    val mimeType: String

    /** Whether legacy storage is used. */
    val isLegacyStorage: Boolean

    constructor(
        uri: Uri,
        secureUri: Uri?,
        mimeType: String,
        isLegacyStorage: Boolean
    ) {
        this.uri                = uri
        this.secureUri          = secureUri
        this.mimeType           = mimeType
        this.isLegacyStorage    = isLegacyStorage
    }

    /** Opens a read-write file descriptor for [uri], or returns null on failure. */
    fun openDescriptor(): ParcelFileDescriptor? {
        // Yields null when there is no context, when the resolver returns null, or on
        // FileNotFoundException or SecurityException; any other exception propagates to the
        // caller.
        try {
            return MediaStoreHelper
                .getContext()
                ?.contentResolver
                ?.openFileDescriptor(uri, "rw")
        } catch (ex: FileNotFoundException) {
            ex.printStackTrace()
        } catch (ex: SecurityException) {
            ex.printStackTrace()
        }
        return null
    }

    override fun describeContents(): Int {
        // Zero declares no special objects such as file descriptors in the written data, which
        // holds only Uris, a string and an int.
        return 0
    }

    override fun toString(): String {
        return "StorageDescriptor(uri: $uri, secureUri: $secureUri, mimeType: $mimeType, isLegacyStorage: $isLegacyStorage)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(uri,           flags)
        dest.writeParcelable(secureUri,     flags)
        dest.writeString(mimeType)
        // Stored as 1 or 0; the reader treats any nonzero value as true.
        dest.writeInt(if (isLegacyStorage) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StorageDescriptor> = object : Parcelable.Creator<StorageDescriptor> {
            // The non-null assertions on uri and mimeType make a parcel holding null in either
            // slot throw NullPointerException here.
            override fun createFromParcel(parcel: Parcel): StorageDescriptor = StorageDescriptor(
                uri                 = parcel.readParcelable(Uri::class.java.classLoader)!!,
                secureUri           = parcel.readParcelable(Uri::class.java.classLoader),
                mimeType            = parcel.readString()!!,
                isLegacyStorage     = parcel.readInt() != 0
            )

            override fun newArray(size: Int): Array<StorageDescriptor?> = arrayOfNulls(size)
        }
    }
}
