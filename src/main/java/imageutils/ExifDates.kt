package imageutils

import androidx.exifinterface.media.ExifInterface
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Sets [date] as the picture's EXIF date and time (taken, original and digitized), in the device's time zone. */
fun ExifInterface.setDateTime(date: Date) {
    val text = SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(date)
    setAttribute(ExifInterface.TAG_DATETIME, text)
    setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, text)
    setAttribute(ExifInterface.TAG_DATETIME_DIGITIZED, text)
}
