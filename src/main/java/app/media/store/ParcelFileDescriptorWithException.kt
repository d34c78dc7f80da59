/*
 * Pairs a possibly null file descriptor with a possibly null exception, so one value carries both.
 */
package app.media.store

import android.os.ParcelFileDescriptor

data class ParcelFileDescriptorWithException(
    val pfd: ParcelFileDescriptor?,
    val exception: Exception?
)
