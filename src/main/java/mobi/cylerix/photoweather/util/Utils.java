/*
 * Reads capture date and location from photos and videos through EXIF tags, MediaStore queries and
 * MediaMetadataRetriever. Each lookup returns null when the data is absent, except
 * getDateFromVideoFile, which falls back to the current time when a date is present but cannot be
 * parsed. The file-based methods pass IOException to the caller, while the Uri queries swallow
 * every exception and return null.
 */
package mobi.cylerix.photoweather.util;

import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {
  private static final String TAG = "Utils";

  static public Date getDateFromExif(String fileName) throws java.io.IOException {
    ExifInterface exifInterface = new ExifInterface(fileName);
    String timeCreated = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);

    // EXIF stores the timestamp as "yyyy:MM:dd HH:mm:ss", with colons in the date part as well.
    java.text.SimpleDateFormat exifDateFormat = new java.text.SimpleDateFormat("yyyy:MM:dd HH:mm:ss", java.util.Locale.US);

    try {
      if (timeCreated != null)
        return exifDateFormat.parse(timeCreated);
    } catch (java.text.ParseException ex) {
      // Exif time not parsable, no time for this one
      ex.printStackTrace();
    }
    return null;
  }

  static public Date getDateFromUri(Context context, Uri imageUri) {
    Cursor cursor = null;
    try {
      String[] proj = { MediaStore.Images.Media.DATE_TAKEN };
      // Only the DATE_TAKEN column is requested; its value is milliseconds since the epoch, which
      // is what Date(long) takes.
      cursor = context.getContentResolver().query(imageUri, proj, null, null, null);
      Date result = null;

      if (cursor != null) {
        cursor.moveToFirst();
        int column = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
        result = new Date(cursor.getLong(column));
      }

      return result;
    } catch (Exception e) {
    } finally {
      if (null != cursor) {
        cursor.close();
      }
    }
    return null;
  }

  static public Date getDateFromVideoFile(String videoFileName) throws java.io.IOException {
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    retriever.setDataSource(videoFileName);

    String date = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
    if (date == null) {
      retriever.release();
      Log.v(TAG, "No date information found in file " + videoFileName);
      return null;
    } else {
      Log.v(TAG, "date: " + date);
    }
    // The retriever is released before parsing, since only the date string is needed from here on.
    retriever.release();

    // A trailing Z, meaning UTC, becomes +0000 so that the Z pattern letter, which expects a
    // numeric offset, can parse it.
    if (date.endsWith("Z")) {
      date = date.substring(0, date.length() - 1) + "+0000";
    }
    DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss.SSSZ", Locale.getDefault());
    try {
      return dateFormat.parse(date);
    } catch (ParseException ex) {
      ex.printStackTrace();
    }
    return new Date();
  }

  static public String getFilePath(Context context, Uri imageUri) {
    Cursor cursor = null;
    try {
      String[] proj = { MediaStore.Images.Media.DATA };
      cursor = context.getContentResolver().query(imageUri, proj, null, null, null);
      String result = null;

      if (cursor != null) {
        cursor.moveToFirst();
        int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        // An empty result makes getString throw, and the catch turns that into a null return.
        result = cursor.getString(column);
      }

      return result;
    } catch (Exception e) {
    } finally {
      if (null != cursor) {
        cursor.close();
      }
    }
    return null;
  }

  static public mobi.cylerix.appdal.common.model.LatLng getLocationFromExif(String fileName) throws java.io.IOException {
    ExifInterface exifInterface = new ExifInterface(fileName);

    float[] latLong = new float[2];
    // getLatLong fills latLong with latitude then longitude and returns false when the GPS tags
    // are missing or unreadable.
    boolean hasLatLong = exifInterface.getLatLong(latLong);

    if (hasLatLong) {
      return new mobi.cylerix.appdal.common.model.LatLng(latLong[0], latLong[1]);
    } else {
      return null;
    }
  }

  static public mobi.cylerix.appdal.common.model.LatLng getLocationFromVideoFile(String videoFileName) throws java.io.IOException {
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      retriever.setDataSource(videoFileName);

      String location = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
      if (location == null) {
        Log.v(TAG, "No location information found in file " + videoFileName);
        return null;
      } else {
        Log.v(TAG, "location: " + location);
      }

      // The location is in ISO 6709 form such as "+12.5-45.25/"; the trailing slash is removed
      // before splitting.
      if (location.endsWith("/")) {
        location = location.substring(0, location.length() - 1);
      }

      // Latitude and longitude are split at the sign of the longitude
      int separatorIndex = Math.max(location.lastIndexOf('-'), location.lastIndexOf('+'));
      // Worked example: for "+12.5-45.25" the last '-' is at 5 and the last '+' at 0, so the split
      // is at 5, giving latitude 12.5 and longitude -45.25; Float.parseFloat accepts the leading
      // sign.
      float latitude = Float.parseFloat(location.substring(0, separatorIndex));
      float longitude = Float.parseFloat(location.substring(separatorIndex));

      return new mobi.cylerix.appdal.common.model.LatLng(latitude, longitude);
    } finally {
      // finally releases the retriever on every exit, including the early null return and a parse
      // failure.
      retriever.release();
    }
  }
}
