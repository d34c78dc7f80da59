/*
 * Builds File locations for captured media in a Weathershot subfolder of the public Pictures or
 * Movies directory. Each new file is named with a prefix and a second-resolution timestamp. The
 * static getters create the File through ExternalStorage and return null if it throws IOException.
 * The photo extension follows the format setting from the application's Settings. The temp-photo
 * getter tries the app-private Pictures directory first, then the public folder.
 */
package mobi.cylerix.photoweather.model;

import android.content.Context;
import android.os.Environment;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mobi.cylerix.commonandroid.util.ExternalStorage;
import mobi.cylerix.photoweather.application.WeatherShotApplication;
import mobi.cylerix.photoweather.data.repository.Settings;

public class Files {

    private static final String APP_NAME = "Weathershot";
    /**
     * Fixed name, so every getPhotoTempFile call resolves to the same file within a given
     * directory.
     */
    private static final String PHOTO_TEMP_FILE = "last_taken_photo.jpg";

    private String lastTakenPicture = "";

    public static File getGifFile() {
        ExternalStorage externalStorage = new ExternalStorage();
        try {
            // Names have one-second resolution, so two calls within the same second produce the
            // same file name.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            String path = externalStorage.getPublicDir(Environment.DIRECTORY_PICTURES).getPath() + File.separator + APP_NAME;
            String fileName = "IMG_" + timeStamp + ".gif";

            return externalStorage.getFile(path, fileName);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static File getPhotoFile(Context context) {

        // The cast requires the application object to be a WeatherShotApplication; any other type
        // throws ClassCastException.
        WeatherShotApplication weatherShotApplication = ((WeatherShotApplication) context.getApplicationContext());
        Settings settings = weatherShotApplication.getSettings();

        ExternalStorage externalStorage = new ExternalStorage();
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            // -1 stands for the PNG format setting
            String extension = settings.getFormatAndQuality() == -1 ? "png" : "jpg";
            String path = externalStorage.getPublicDir(Environment.DIRECTORY_PICTURES).getPath() + File.separator + APP_NAME;
            // Any setting value other than -1 gives a name ending in .jpg.
            String fileName = "IMG_" + timeStamp + "." + extension;

            return externalStorage.getFile(path, fileName);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    public static File getPhotoTempFile(Context context) {
        ExternalStorage externalStorage = new ExternalStorage();
        try {
            return externalStorage.getFile(
                    externalStorage.getPrivateDir(context, Environment.DIRECTORY_PICTURES),
                    PHOTO_TEMP_FILE);
        } catch (IOException e) {
            e.printStackTrace();
            // Falls back to the public Pictures/Weathershot folder when the app-private directory
            // cannot be used.
            try {
                return externalStorage.getFile(externalStorage.getPublicDir(Environment.DIRECTORY_PICTURES).getPath() + File.separator + APP_NAME,
                        PHOTO_TEMP_FILE);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return null;
    }

    public static File getVideoFile() {
        ExternalStorage externalStorage = new ExternalStorage();
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            String path = externalStorage.getPublicDir(Environment.DIRECTORY_MOVIES).getPath() + File.separator + APP_NAME;
            String fileName = "VID_" + timeStamp + ".mp4";

            return externalStorage.getFile(path, fileName);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns Pictures/Weathershot/gif_frames under public external storage for every type,
     * creating missing parent directories first. A null type throws NullPointerException at the
     * switch.
     */
    public File getDirectory(FileTypes type) {
        switch (type) {
            case GIF_FRAME:
                break;
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), APP_NAME + "/gif_frames");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

}
