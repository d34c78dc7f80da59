/*
 * Reads the requested EXIF values from the image file at a path into a map keyed by the companion
 * constants. Only keys named in the projection are looked up. A date that is missing or fails to
 * parse leaves its key out of the map.
 */
package mobi.cylerix.photoweather.helpers

import android.media.ExifInterface

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

class ExifInterfaceHelper {

    fun query(path: String, projection: Array<String>): Map<String, Any> {

        val ret = mutableMapOf<String, Any>()

        val exifInterface = ExifInterface(path)

        if (projection.contains(LATITUDE) || projection.contains(LONGITUDE)) {

            val output = FloatArray(2)

            exifInterface.getLatLong(output)

            if (projection.contains(LATITUDE)) {

                ret[LATITUDE] = output[0] // lat
            }

            if (projection.contains(LONGITUDE)) {

                ret[LONGITUDE] = output[1] // lng
            }
        }

        if (projection.contains(DATETIME)) {

            val value = exifInterface.getAttribute(ExifInterface.TAG_DATETIME)

            if (value != null) {

                try {

                    // EXIF date-times separate the date with colons, e.g. "2017:06:21 14:05:00".
                    // Locale.US keeps parsing the same on any device. With no offset in the text,
                    // the time is read in the device's default time zone.
                    val format = SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US)

                    ret[DATETIME] = format.parse(value)
                } catch (ex: ParseException) {

                    ex.printStackTrace()
                }
            }
        }

        return ret
    }

    companion object {

        const val LATITUDE = "latitude"
        const val LONGITUDE = "longitude"
        const val DATETIME = "datetime"
    }
}
