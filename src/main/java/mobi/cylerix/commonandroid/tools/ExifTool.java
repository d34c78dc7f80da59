/*
 * Queues EXIF metadata changes for one image file and writes them in a single save. edit opens the
 * file with ExifInterface and wraps it in an Editor. The Editor's setters format dates and convert
 * coordinates into EXIF text, add tag/value pairs to a shared set, and return the Editor so calls
 * can chain. Nothing reaches the file until apply writes every queued pair and saves.
 */
package mobi.cylerix.commonandroid.tools;

import android.location.Location;
import android.media.ExifInterface;
import android.os.Build;
import androidx.annotation.RequiresApi;
import androidx.core.util.Pair;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public class ExifTool {
    /**
     * The ExifInterface constructor reads the file now, so an unreadable path fails here with
     * IOException rather than later in apply.
     */
    public Editor edit(String filePath) throws IOException {
        ExifInterface exifInterface = new ExifInterface(filePath);

        return new Editor(exifInterface);
    }

    public class Editor {
        final ExifInterface exifInterface;

        /**
         * Pending writes, keyed by the whole tag/value pair. Repeating an identical pair adds
         * nothing. Setting one tag to two different values keeps both pairs, and HashSet order
         * decides which is applied last.
         */
        Set<Pair<String, String>> attributeSet = new HashSet<>();

        public Editor(ExifInterface exifInterface) {
            this.exifInterface = exifInterface;
        }

        // Converts decimal degrees into the EXIF rational form "deg/1,min/1,sec/1000,"
        private String convert(double decimalDegree) {
            // The sign is dropped here and carried by the N/S or E/W reference instead. For
            // -33.875: degree 33, then 2032.5 - 1980 = 52.5 gives minute 52, then 3150 - 3120 = 30
            // gives second 30000, so the result is "33/1,52/1,30000/1000,".
            double value = Math.abs(decimalDegree);
            int degree = (int) value;
            value *= 60.0;
            value -= (degree * 60.0);
            int minute = (int) value;
            value *= 60.0;
            value -= (minute * 60.0);
            // Seconds are truncated, not rounded, to thousandths to fit the /1000 denominator.
            int second = (int) (value * 1000.0);
            StringBuilder stringBuilder = new StringBuilder(20);
            stringBuilder.setLength(0);
            stringBuilder.append(degree).append("/1,").append(minute).append("/1,").append(second).append("/1000,");

            return stringBuilder.toString();
        }

        private String latitudeRef(double decimalDegree) {
            // Zero and -0.0 both give "N", because -0.0 < 0.0 is false.
            return decimalDegree < 0.0d ? "S" : "N";
        }

        private String longitudeRef(double decimalDegree) {
            return decimalDegree < 0.0d ? "W" : "E";
        }

        /**
         * All pairs are set before one saveAttributes call, which rewrites the file. The set is
         * not cleared, so calling apply again writes the same pairs again.
         */
        public void apply() throws IOException {
            for (Pair<String, String> pair : attributeSet) {
                exifInterface.setAttribute(pair.first, pair.second);
            }

            exifInterface.saveAttributes();
        }

        public Editor setAttribute(String tag, String value) {
            attributeSet.add(Pair.create(tag, value));

            return this;
        }

        public Editor setDateTime(Date dateTime) {
            if (dateTime != null) {
                // Formatted with Latin digits (Locale.US), as EXIF readers expect, in the default time zone.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
                attributeSet.add(Pair.create(ExifInterface.TAG_DATETIME, simpleDateFormat.format(dateTime)));
            }

            return this;
        }

        /**
         * Callers must check for API 23 or later before calling this.
         */
        @RequiresApi(api = Build.VERSION_CODES.M)
        public Editor setDateTimeDigitized(Date dateTimeDigitized) {
            if (dateTimeDigitized != null) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
                attributeSet.add(Pair.create(ExifInterface.TAG_DATETIME_DIGITIZED, simpleDateFormat.format(dateTimeDigitized)));
            }

            return this;
        }

        @RequiresApi(api = Build.VERSION_CODES.N)
        public Editor setDateTimeOriginal(Date dateTimeOriginal) {
            if (dateTimeOriginal != null) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
                attributeSet.add(Pair.create(ExifInterface.TAG_DATETIME_ORIGINAL, simpleDateFormat.format(dateTimeOriginal)));
            }

            return this;
        }

        /**
         * A null date queues nothing, as in the other setters.
         */
        public Editor setGPSDateStamp(Date gpsDateStamp) {
            if (gpsDateStamp != null) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy:MM:dd", Locale.US);
                // GPS stamps are UTC.
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                attributeSet.add(Pair.create(ExifInterface.TAG_GPS_DATESTAMP, simpleDateFormat.format(gpsDateStamp)));
            }

            return this;
        }

        public Editor setGPSTimeStamp(Date gpsTimeStamp) {
            if (gpsTimeStamp != null) {
                // The 24-hour clock is in UTC like the date stamp, so both stamps built from the
                // same Date stay consistent across a local midnight.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                attributeSet.add(Pair.create(ExifInterface.TAG_GPS_TIMESTAMP, simpleDateFormat.format(gpsTimeStamp)));
            }

            return this;
        }

        /**
         * Queues four pairs together, a magnitude and a hemisphere letter for each axis. This
         * keeps each value and its reference in step.
         */
        public Editor setLocation(Location location) {
            if (location != null) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                attributeSet.add(Pair.create(ExifInterface.TAG_GPS_LATITUDE, this.convert(latitude)));
                attributeSet.add(Pair.create(ExifInterface.TAG_GPS_LATITUDE_REF, this.latitudeRef(latitude)));
                attributeSet.add(Pair.create(ExifInterface.TAG_GPS_LONGITUDE, this.convert(longitude)));
                attributeSet.add(Pair.create(ExifInterface.TAG_GPS_LONGITUDE_REF, this.longitudeRef(longitude)));
            }

            return this;
        }
    }
}
