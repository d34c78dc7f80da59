package mobi.cylerix.photoweather.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * <p>
 * External storage utils.
 * </p>
 */
public class ExternalStorage {

    /**
     * Remove file.
     *
     * @param file to delete.
     */
    public static void delete(final File file) {
        if (file.exists()) {
            // The result of delete is ignored.
            file.delete();
        }
    }

    /**
     * Delete all files in folder recursively, and deletes also the requested/main folder.
     *
     * @param fileOrDirectory The file or directory to delete.
     */
    public static void deleteRecursive(final File fileOrDirectory) {
        // delete children
        if (fileOrDirectory.isDirectory()) {
            // Children go first because deleting a non-empty directory fails.
            final File[] children = fileOrDirectory.listFiles();
            if (children != null) {
                for (final File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        delete(fileOrDirectory);
    }

    /**
     * Get byte array from File.
     *
     * @param file from where you want to read as byte array.
     * @return byte array, null if reading failed.
     */
    public static byte[] getBytes(final File file) {
        // Define the result and the streams
        byte[] buffer = null;
        InputStream inputStream = null;
        ByteArrayOutputStream byteBuffer = null;
        try {
            // Reads the whole file into memory. On any read error the result stays null.
            inputStream = new FileInputStream(file);
            byteBuffer = new ByteArrayOutputStream();
            final int bufferSize = 8192;
            final byte[] readBuffer = new byte[bufferSize];
            int len = 0;
            while ((len = inputStream.read(readBuffer)) != -1) {
                byteBuffer.write(readBuffer, 0, len);
            }
            buffer = byteBuffer.toByteArray();
        } catch (final IOException e) {
            Console.exception(ExternalStorage.class, e);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (byteBuffer != null) {
                    byteBuffer.close();
                }
            } catch (final IOException e) {
                Console.exception(ExternalStorage.class, e);
            }
        }
        return buffer;
    }

    /**
     * Get file paths from a source.
     *
     * @param path Source path.
     * @return FileList.
     */
    public static ArrayList<String> getFilesPaths(final String path) {
        // Lists direct children only, in the order listFiles returns them. A missing,
        // non-directory or empty path gives an empty list.
        ArrayList<String> pathList = new ArrayList<String>();
        final File externalFile = new File(path);
        File fileArray[];
        if (externalFile != null && externalFile.isDirectory()) {
            fileArray = externalFile.listFiles();
            if (fileArray != null && fileArray.length > 0) {
                for (final File f : fileArray) {
                    pathList.add(f.getPath());
                }
            }
        }
        return pathList;
    }

    /**
     * Get list of files in Pictures folder
     *
     * @param directory to get from your Pictures folder structure
     * @return files into a ArrayList<File>
     */
    public static ArrayList<File> getPictureFiles(final String directory) {
        final ArrayList<File> fileList = new ArrayList<File>();
        // getPictures creates the folder when missing, so the result is an empty list rather than
        // null.
        final File externalFile = getPictures(directory);
        File fileArray[];
        if (externalFile != null && externalFile.isDirectory()) {
            fileArray = externalFile.listFiles();
            if (fileArray != null && fileArray.length > 0) {
                for (final File f : fileArray) {
                    fileList.add(f);
                }
            }
        }
        return fileList;
    }

    /**
     * Get list of files paths in Pictures folder
     *
     * @param directory to get from your Pictures folder structure
     * @return paths of files into a ArrayList<String>
     */
    public static ArrayList<String> getPictureFilesPaths(final String directory) {
        final ArrayList<String> pathList = new ArrayList<String>();
        final File externalFile = getPictures(directory);
        File fileArray[];
        if (externalFile != null && externalFile.isDirectory()) {
            fileArray = externalFile.listFiles();
            if (fileArray != null && fileArray.length > 0) {
                for (final File f : fileArray) {
                    pathList.add(f.getPath());
                }
            }
        }
        return pathList;
    }

    /**
     * Get folder in device storage in Pictures folder.
     *
     * @return File.
     */
    public static File getPictures() {
        // The Pictures directory itself, created if missing. It is null if it cannot be created.
        return getPublicDirectory(Environment.DIRECTORY_PICTURES, "");
    }

    /**
     * Get folder in device storage in Pictures folder.
     *
     * @param folder subfolder in Pictures directory
     * @return File.
     */
    public static File getPictures(final String folder) {
        return getPublicDirectory(Environment.DIRECTORY_PICTURES, folder);
    }

    /**
     * Get file in device storage in Pictures folder.
     *
     * @param folder subfolder in Pictures directory
     * @param fileName to save or check in file system
     * @return File.
     */
    public static File getPictures(final String folder, final String fileName) {
        return getPublicDirectoryFile(Environment.DIRECTORY_PICTURES, folder, fileName);
    }

    /**
     * fileName names a file under Pictures; only its parent folder is created. The result is null
     * if fileName is null or its parent cannot be made.
     */
    public static File getPicturesAndCreateParent(final String fileName) {
        File file = fileName == null ? null : new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fileName);
        if (file == null) {
            return null;
        }
        final File fileFolderParent = file.getParentFile();
        if (fileFolderParent != null && !fileFolderParent.exists()) {
            if (!fileFolderParent.mkdirs())
            {
                Console.info(ExternalStorage.class, "failed to create parent directory");
                return null;
            }
        }
        return file;
    }

    /**
     * Get folder in the device external public storage, creating it if needed
     *
     * @param type one of Environment.DIRECTORY_* or Environment.*
     * @param folderName name of the folder
     * @return File.
     */
    private static File getPublicDirectory(final String type, final String folderName) {
        // A null folder name or an empty type gives null.
        if (Text.isEmpty(type) || folderName == null) {
            return null;
        }
        final File file = new File(Environment.getExternalStoragePublicDirectory(type), folderName);
        // An existing folder is used as is. Otherwise mkdirs must create it along with any missing
        // parents.
        if (!file.exists() && !file.mkdirs()) {
            return null;
        }
        return file;
    }

    /**
     * Get direct file from a directory
     *
     * @param type of public directory
     * @param directory folder to get but create it first
     * @param fileName to save or check in file system
     * @return File
     */
    private static File getPublicDirectoryFile(final String type, final String directory, final String fileName) {
        final File mainDirectory = getPublicDirectory(type, directory);
        if (mainDirectory == null) {
            return null;
        }
        // Only the directory is created here, not the file.
        return new File(mainDirectory.getPath() + File.separator + fileName);
    }

    /**
     *
     * Save file
     *
     * @param file to write
     * @param data to save
     * @return File, null if file not written.
     */
    public static File save(final File file, final byte[] data) {

        // A null file, or null or empty data, returns null without touching the file.
        if (file == null) {
            return null;
        }
        // If there is a byte array available
        if (data != null && data.length != 0) {

            // Define the output stream
            BufferedOutputStream out = null;
            boolean done = true;

            try {
                // Open output
                out = new BufferedOutputStream(new FileOutputStream(file));

                // Write byte array and close
                out.write(data);
            } catch (final IOException e) {
                done = false;
                Console.exception(ExternalStorage.class, e);
            } finally {
                if (out != null) {
                    try {
                        // Flush and close are always tried. Any failure returns null, even though
                        // part of the data may already be in the file.
                        out.flush();
                    } catch (final IOException e) {
                        done = false;
                        Console.exception(ExternalStorage.class, e);
                    }
                    try {
                        out.close();
                    } catch (final IOException e) {
                        done = false;
                        Console.exception(ExternalStorage.class, e);
                    }
                }
            }

            // Return file if okay
            if (!done) {
                return null;
            }
            return file;
        }
        // Otherwise return null
        return null;
    }

    /**
     *
     * Save input stream
     *
     * @param inputStream to write
     * @param path to file
     * @return true if successful
     */
    public static boolean save(final InputStream inputStream, final String path) {

        // The caller's stream is always closed here through the buffered wrapper, even when the
        // copy fails.
        if (Text.isEmpty(path))
        {
            return false;
        }

        // Define the output stream
        BufferedOutputStream bufferedOutputStream;
        try {
            // Open output stream
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(path));
        } catch (FileNotFoundException | SecurityException e) {
            Console.exception(ExternalStorage.class, e);
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (final IOException e1) {
                    Console.exception(ExternalStorage.class, e1);
                }
            }
            return false;
        }

        // Copy the stream and close
        final BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
        final byte[] buff = new byte[2048];
        boolean ret = true;
        int b;
        try {
            b = bufferedInputStream.read(buff);
            while (b > 0) {
                bufferedOutputStream.write(buff, 0, b);
                b = bufferedInputStream.read(buff);
            }
        } catch (final IOException e) {
            Console.exception(ExternalStorage.class, e);
            ret = false;
        } finally {
            // Input is closed before output is flushed. Any close or flush failure makes the
            // result false.
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e1) {
                    Console.exception(ExternalStorage.class, e1);
                    ret = false;
                }
            }

            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.flush();
                } catch (IOException e) {
                    Console.exception(ExternalStorage.class, e);
                    ret = false;
                }
                try {
                    bufferedOutputStream.close();
                } catch (IOException e) {
                    Console.exception(ExternalStorage.class, e);
                    ret = false;
                }
            }
        }

        return ret;
    }

    /**
     *
     * Save in Pictures directory folder
     *
     * @param subFolder the subFolder in Pictures folder
     * @param fileName file name set
     * @param data byte array to save
     * @return path if is saves or empty string it is not saved
     */
    public static String saveInPictures(final String subFolder, final String fileName, final byte[] data) {

        // path
        final File file = save(getPictures(subFolder, fileName), data);

        // An empty string signals that nothing was saved.
        return file == null ? "" : file.getPath();
    }

    /**
     * Update data base to a file so gallery can display it.
     *
     * @param context Context object
     * @param file File to scan
     */
    public static void updateFileInDataBase(final Context context, final File file) {
        if (file == null || !file.exists() || context == null) {
            Console.info("File not updated in database: " + (file == null ? null : file.getName()));
            return;
        }

        // Asks the media scanner to index the file so the gallery can show it.
        Uri uri = Uri.fromFile(file);
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        context.sendBroadcast(mediaScanIntent);
    }

}
