/*
 * Writes a Location's latitude and longitude into a file's EXIF GPS tags as degree/minute/second
 * rational strings plus hemisphere letters.
 */
package mobi.cylerix.photoweather.util;

import android.location.Location;
import android.media.ExifInterface;

import java.io.IOException;

public class ExifGpsLocation {

    private StringBuilder mStringBuilder;

    public ExifGpsLocation() {
        mStringBuilder = new StringBuilder(20);
    }

    /**
     * Drops the sign, then splits the value into whole degrees, whole minutes and seconds in
     * thousandths, each as a rational; e.g. 10.5 gives 10, 30 and 0, so "10/1,30/1,0/1000,". The
     * builder field is cleared and reused on each call.
     */
    public String convert(double coordinate) {
        double mod = Math.abs(coordinate);
        int degree = (int) mod;
        mod = mod * 60 - degree * 60;
        int minute = (int) mod;
        mod = mod * 60 - minute * 60;
        int second = (int) (mod * 1000);

        mStringBuilder.setLength(0);
        mStringBuilder.append(degree);
        mStringBuilder.append("/1,");
        mStringBuilder.append(minute);
        mStringBuilder.append("/1,");
        mStringBuilder.append(second);
        mStringBuilder.append("/1000,");
        return mStringBuilder.toString();
    }

    public String latitudeRef(double latitude) {
        return latitude < 0 ? "S" : "N";
    }

    public String longitudeRef(double longitude) {
        return longitude < 0 ? "W" : "E";
    }

    /**
     * Returns without writing if the file cannot be opened for EXIF or the location is null; the
     * four tags reach the file only through saveAttributes, whose failure is only logged.
     */
    public void write(String filePath, Location location) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filePath);
        } catch (IOException e) {
            Console.exception(getClass(), e);
        }

        if (exif == null || location == null) {
            return;
        }

        double lat = location.getLatitude();
        double lon = location.getLongitude();

        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, convert(lat));
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitudeRef(lat));
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, convert(lon));
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitudeRef(lon));

        try {
            exif.saveAttributes();
        } catch (IOException e) {
            Console.exception(getClass(), e);
        }
    }

}
