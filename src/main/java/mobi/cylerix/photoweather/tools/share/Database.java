/*
 * Removes media files from both the MediaStore index and the file system. A type code chooses the
 * collection: 0 and 1 map to images and 2 and 3 map to videos, and rows are matched on their
 * stored file path. deleteFile handles a single path. deleteFiles lists every path under a
 * directory prefix, drops the index row of each, then removes the whole directory tree.
 */
package mobi.cylerix.photoweather.tools.share;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.cylerix.photoweather.util.ExternalStorage;

public class Database {

    /**
     * Returns the row count the resolver reports. Only types 0 through 3 set a collection uri and
     * a path selection.
     */
    private int deleteFileFromDatabase(final Context context, final int type, final String name) {

        int result = 0;

        Uri uri = null;
        List<String> where = new ArrayList<>();
        String selection = "";
        switch(type) {
            case 0:
            case 1:
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                selection = MediaStore.Images.Media.DATA + " = ?";
                where.add(name);
                break;
            case 2:
            case 3:
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                selection = MediaStore.Video.Media.DATA + " = ?";
                where.add(name);
                break;
        }

        // The selection has exactly one placeholder, so values carries the single path as its
        // argument.
        String[] values = new String[where.size()];
        values = where.toArray(values);

        final ContentResolver contentResolver = context.getContentResolver();

        result = contentResolver.delete(uri, selection, values);

        return result;
    }

    protected void deleteFile(final Context context, final int type, final String fileName) {
        if (context == null || fileName == null || fileName.length() == 0) {
            return;
        }

        // The index row is removed before the file. The file is then deleted only if it still
        // exists, and both results are ignored.
        deleteFileFromDatabase(context, type, fileName);

        File file = new File(fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    protected void deleteFiles(final Context context, final int type, final String prefixName) {
        if (context == null || prefixName == null || prefixName.length() == 0) {
            return;
        }

        List<String> filesName = ExternalStorage.getFilesPaths(prefixName);
        if (filesName == null || filesName.size() == 0) {
            return;
        }

        // Each listed path gets its own delete query with the same type, so every file is looked
        // up in one collection.
        for (String fileName : filesName) {
            deleteFileFromDatabase(context, type, fileName);
        }

        // The prefix itself is treated as a directory path and removed recursively once its index
        // rows are gone.
        File file = new File(prefixName);
        if (file.exists()) {
            ExternalStorage.deleteRecursive(file);
        }
    }
}
