/*
 * MediaStoreHelper works only after create has stored the application context and the folder name.
 * Before that, methods return null, false or an empty list, or do nothing. The caller writes an
 * entry from createMediaEntry or getVideoOutput and then passes its Uri to publishMedia.
 * queryImages and queryVideos list the folder's entries newest first, and each row goes through
 * toMediaItem, which also reads the file's EXIF via readGeoTag. getMediaItem falls back to an
 * EXIF-only item when the store gives no row.
 */
package app.media.store

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.FileNotFoundException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The app's gallery in the device's media store. New images go to Pictures/<folder> and videos to
 * Movies/<folder> as pending entries that are published once their bytes are written; before
 * Android 10 they are plain files in the public folders. MyApplication calls [create] once.
 */
object MediaStoreHelper {

    /**
     * Set only by create. Every method that needs a context returns early while this is null.
     */
    private var appContext: Context? = null
    /**
     * The folder name under the public Pictures and Movies directories. newEntry,
     * getLegacyVideoFile and queryFolder all build paths from it, so entries stay findable only
     * while it stays the same.
     */
    var legacyFolder: String = ""
        private set

    @JvmStatic
    fun create(context: Context, appLegacyFolder: String) {
        // The application context is kept, so the object never holds on to an Activity.
        appContext = context.applicationContext
        legacyFolder = appLegacyFolder
    }

    @JvmStatic
    fun getContext(): Context? = appContext

    /** A new pending image entry in the app's folder, or null when none can be made. */
    @JvmStatic
    fun createMediaEntry(format: ImageFormat, name: String?): StorageDescriptor? =
        newEntry(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_PICTURES,
            format.mimeType, format.extension, name ?: "IMG_" + timestamp())

    /** A new pending video entry in the app's folder, or null when none can be made. */
    @JvmStatic
    fun getVideoOutput(format: VideoFormat, name: String?): StorageDescriptor? =
        newEntry(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_MOVIES,
            format.mimeType, format.extension, name ?: "VID_" + timestamp())

    /**
     * Both branches end in a StorageDescriptor whose fourth argument is true for a plain file and
     * false for a media store row.
     */
    private fun newEntry(collection: Uri, directory: String, mimeType: String, extension: String, name: String): StorageDescriptor? {
        val context = appContext ?: return null
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            val folder = File(Environment.getExternalStoragePublicDirectory(directory), legacyFolder)
            // If the folder is missing and mkdirs fails, there is no entry at all.
            if (!folder.isDirectory && !folder.mkdirs()) return null
            // Only a file Uri is built here. The file itself comes into being when the caller
            // writes it, for example "IMG_x" with "jpg" becomes IMG_x.jpg.
            return StorageDescriptor(Uri.fromFile(File(folder, "$name.$extension")), null, mimeType, true)
        }
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, "$name.$extension")
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            // The same "directory/folder" string is the prefix that queryFolder matches on Android
            // 10 and later.
            put(MediaStore.MediaColumns.RELATIVE_PATH, "$directory/$legacyFolder")
            put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis())
            // A pending row stays hidden until publishMedia sets IS_PENDING back to 0.
            put(MediaStore.MediaColumns.IS_PENDING, 1)
        }
        // insert can return null, and then there is no entry.
        val uri = context.contentResolver.insert(collection, values) ?: return null
        return StorageDescriptor(uri, null, mimeType, false)
    }

    /**
     * Images and videos are published the same way.
     */
    @JvmStatic
    fun updateImageUriIsNotPending(uri: Uri) = publishMedia(uri)

    @JvmStatic
    fun updateVideoUriIsNotPending(uri: Uri) = publishMedia(uri)

    /**
     * Makes a written entry visible in the gallery: clears IS_PENDING, or scans a plain file. Another
     * provider's Uri (a FileProvider share) is no gallery entry and is left as it is.
     */
    @JvmStatic
    fun publishMedia(uri: Uri) {
        val context = appContext ?: return
        // A file Uri is scanned by its path, so the scanner adds it to the media store.
        if (isFileUri(uri)) {
            MediaScannerConnection.scanFile(context, arrayOf(uri.path), null, null)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && uri.authority == MediaStore.AUTHORITY) {
            // Clearing the flag is all it takes to publish the row; its other columns stay as they
            // are.
            val values = ContentValues().apply { put(MediaStore.MediaColumns.IS_PENDING, 0) }
            context.contentResolver.update(uri, values, null, null)
        }
    }

    /** A file to record a video into before it is copied to the media store (or kept, before Android 10). */
    @JvmStatic
    fun getLegacyVideoFile(): File? {
        val context = appContext ?: return null
        // Before Android 10 the recording stays in the public Movies folder. Later it goes into
        // cache/videos until it is copied.
        val folder = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), legacyFolder)
        } else {
            tempFolder(context)
        }
        if (!folder.isDirectory && !folder.mkdirs()) return null
        // Only the TMP_VID_ prefix is matched by deleteVideoTempFiles, so public recordings are
        // never deleted there.
        val prefix = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) "VID_" else "TMP_VID_"
        return File(folder, prefix + timestamp() + ".mp4")
    }

    @JvmStatic
    fun deleteVideoTempFiles() {
        val context = appContext ?: return
        // listFiles returns null for a missing folder, and then nothing happens.
        tempFolder(context).listFiles { file -> file.name.startsWith("TMP_VID_") }?.forEach { it.delete() }
    }

    private fun tempFolder(context: Context) = File(context.cacheDir, "videos")

    @JvmStatic
    fun queryImages(): List<MediaItem> = queryFolder(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_PICTURES)

    @JvmStatic
    fun queryVideos(): List<MediaItem> = queryFolder(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_MOVIES)

    private fun queryFolder(collection: Uri, directory: String): List<MediaItem> {
        val resolver = appContext?.contentResolver ?: return emptyList()
        val items = ArrayList<MediaItem>()
        val legacy = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
        // Before Android 10, rows are matched by their absolute DATA path; later, by
        // RELATIVE_PATH.
        val column = if (legacy) MediaStore.MediaColumns.DATA else MediaStore.MediaColumns.RELATIVE_PATH
        val prefix = if (legacy) {
            // The trailing "/" keeps a sibling folder whose name only starts with the app folder's
            // name out of the match.
            File(Environment.getExternalStoragePublicDirectory(directory), legacyFolder).absolutePath + "/"
        } else {
            "$directory/$legacyFolder"
        }
        // A null cursor yields an empty list. DATE_ADDED DESC puts the newest entries first.
        resolver.query(collection, PROJECTION, "$column LIKE ?",
            arrayOf("$prefix%"), "${MediaStore.MediaColumns.DATE_ADDED} DESC")?.use { cursor ->
            while (cursor.moveToNext()) {
                val id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID))
                // Each row's Uri is the collection Uri with the row's _ID appended.
                items.add(toMediaItem(Uri.withAppendedPath(collection, id.toString()), cursor))
            }
        }
        return items
    }

    @JvmStatic
    fun exists(uri: Uri): Boolean {
        // A file Uri with no path counts as missing.
        if (isFileUri(uri)) return File(uri.path ?: return false).exists()
        return try {
            // A content Uri exists if the query returns at least one row. A null cursor, a missing
            // context or any exception gives false.
            appContext?.contentResolver?.query(uri, arrayOf(MediaStore.MediaColumns._ID), null, null, null)
                ?.use { it.moveToFirst() } == true
        } catch (e: Exception) {
            false
        }
    }

    /** Whether [uri] is an image or a video, the media the editor opens. */
    @JvmStatic
    fun isSupported(uri: Uri): Boolean {
        // An unreadable Uri is treated as unsupported.
        val mimeType = getMediaItem(uri)?.mimeType ?: return false
        return mimeType.startsWith("image/") || mimeType.startsWith("video/")
    }

    /** What the media store and the file's EXIF say about [uri], or null when it can't be read. */
    @JvmStatic
    fun getMediaItem(uri: Uri): MediaItem? {
        val resolver = appContext?.contentResolver ?: return null
        // File Uris skip the query and go straight to EXIF. A failed content query is printed and
        // also falls through.
        if (!isFileUri(uri)) {
            try {
                resolver.query(uri, PROJECTION, null, null, null)?.use { cursor ->
                    if (cursor.moveToFirst()) return toMediaItem(uri, cursor)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // This is also reached when the query returns null or no rows.
        return readGeoTag(uri)
    }

    /** The EXIF date and location of [uri]; -1 marks what the file doesn't hold. */
    @JvmStatic
    fun readGeoTag(uri: Uri): MediaItem? {
        val resolver = appContext?.contentResolver ?: return null
        // The type comes from the resolver, then from the lowercased file extension, and only then
        // is image/jpeg assumed. For example, a path ending in ".MP4" is looked up as "mp4".
        val mimeType = resolver.getType(uri) ?: uri.path?.let { path ->
            android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(File(path).extension.lowercase(Locale.ROOT))
        } ?: "image/jpeg"
        val item = MediaItem(uri, if (isFileUri(uri)) uri.path else null, mimeType, 0, 0, -1.0, -1.0, -1L, -1L)
        // A non-image type returns at once with size 0 and the -1 markers, without opening the
        // file.
        if (!mimeType.startsWith("image")) return item
        try {
            // A null stream makes the whole call return null. An exception is printed and returns
            // whatever was filled in before it.
            resolver.openInputStream(uri)?.use { input ->
                val exif = ExifInterface(input)
                exif.latLong?.let {
                    item.latitude = it[0]
                    item.longitude = it[1]
                }
                // TAG_IMAGE_LENGTH holds the height. A missing tag gives 0.
                item.width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0)
                item.height = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0)
                // dateTaken and timestamp change only together, and only when EXIF holds a date.
                exif.dateTime.takeIf { it != -1L }?.let {
                    item.dateTaken = it
                    item.timestamp = it
                }
                item
            } ?: return null
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return item
    }

    private fun toMediaItem(uri: Uri, cursor: Cursor): MediaItem {
        // DATE_TAKEN is in milliseconds and DATE_ADDED is in seconds, so DATE_ADDED is scaled up.
        // For example, 1000 s becomes 1,000,000 ms.
        val taken = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_TAKEN))
        val added = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED)) * 1000L
        // Location comes only from EXIF, which means a second read of the file for each row. A
        // failed read leaves -1.0.
        val geoTag = readGeoTag(uri)
        // A DATE_TAKEN of 0 or less marks dateTaken -1, and timestamp then falls back to the
        // scaled DATE_ADDED.
        return MediaItem(
            uri,
            cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)),
            cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)) ?: "",
            cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.WIDTH)),
            cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.HEIGHT)),
            geoTag?.latitude ?: -1.0,
            geoTag?.longitude ?: -1.0,
            if (taken > 0) taken else -1L,
            if (taken > 0) taken else added
        )
    }

    @JvmStatic
    fun openFileDescriptor(uri: Uri): ParcelFileDescriptor? = try {
        appContext?.contentResolver?.openFileDescriptor(uri, "r")
    } catch (e: FileNotFoundException) {
        e.printStackTrace()
        null
    }

    @JvmStatic
    fun isFileUri(uri: Uri): Boolean = uri.scheme == "file"

    /** Whether [uri] is a document of the system's Downloads provider. */
    @JvmStatic
    fun isDownloadsDocument(uri: Uri): Boolean = uri.authority == "com.android.providers.downloads.documents"

    /** Whether [uri] is a document of the system's media documents provider. */
    @JvmStatic
    fun isMediaDocument(uri: Uri): Boolean = uri.authority == "com.android.providers.media.documents"

    /**
     * The milliseconds in the name keep two entries made in the same second apart. Locale.US keeps
     * the digits ASCII.
     */
    private fun timestamp(): String = SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(Date())

    /**
     * toMediaItem looks up every one of these columns with getColumnIndexOrThrow, so dropping one
     * here makes it throw.
     */
    private val PROJECTION = arrayOf(
        MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE,
        MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT,
        MediaStore.MediaColumns.DATE_TAKEN, MediaStore.MediaColumns.DATE_ADDED
    )
}
